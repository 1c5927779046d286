/*
 * Base class for the checks run when an item is tapped. needFiltering tells whether the item's
 * exact MIME type is among the subclass's constraint types. Only then does MatisseActivity call
 * filter, which returns the cause to show or null.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.filter

import android.content.Context
import com.cytelix.piaoquanvideoplus.album.matisse.MimeType
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.IncapableCause
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Item

/**
 * A rule an item must pass before it can be picked; items whose type is not in constraintTypes pass.
 */
abstract class Filter {

    protected abstract fun constraintTypes(): Set<MimeType>

    /** null when the item may be picked, else the cause shown to the user. */
    abstract fun filter(context: Context, item: Item): IncapableCause?

    fun needFiltering(item: Item): Boolean = constraintTypes().any { it.toString() == item.mimeType }
}
