// Stand-in for anko's view properties (org.jetbrains.anko): textColor, textColorResource,
// setTextColorResource, backgroundColor and backgroundDrawable, as the app reads and writes them.
package org.jetbrains.anko

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

var TextView.textColorResource: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("textColorResource is write-only")
    set(colorId) = setTextColor(ContextCompat.getColor(context, colorId))

@JvmName("applyTextColorResource")
fun TextView.setTextColorResource(colorId: Int) = setTextColor(ContextCompat.getColor(context, colorId))

/**
 * This stub lets backgroundColor be read, giving the ColorDrawable's colour or 0; in anko, reading
 * it is a compile error.
 */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(v) = setBackgroundColor(v)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }
