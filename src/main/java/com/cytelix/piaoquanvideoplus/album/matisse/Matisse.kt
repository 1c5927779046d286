/*
 * Holds the caller weakly and collects picker options into the global SelectionSpec through a
 * SelectionCreator builder. It then starts MatisseActivity for a result, from the fragment if one
 * was given and otherwise from the activity. Calls must run in order: from, choose, any option
 * setters, then forResult. choose resets the spec, so options set before it are lost. obtainResult
 * reads the chosen uris back from the result intent.
 */
package com.cytelix.piaoquanvideoplus.album.matisse

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import androidx.fragment.app.Fragment
import com.cytelix.piaoquanvideoplus.album.matisse.filter.Filter
import com.cytelix.piaoquanvideoplus.album.matisse.ui.MatisseActivity
import java.lang.ref.WeakReference

/**
 * Entry of the album picker: `Matisse.from(activity).choose(types)...forResult(code)` opens MatisseActivity;
 * the picked uris come back in onActivityResult and are read with obtainResult.
 */
class Matisse private constructor(activity: Activity?, fragment: Fragment?) {

    /**
     * Weak references stop a pending picker call from keeping a finished activity or fragment in
     * memory; forResult checks for a cleared reference.
     */
    private val mActivity = WeakReference(activity)
    private val mFragment = WeakReference(fragment)

    val activity: Activity? get() = mActivity.get()
    val fragment: Fragment? get() = mFragment.get()

    fun choose(mimeTypes: Set<MimeType>): SelectionCreator = SelectionCreator(this, mimeTypes)

    /** What the picker is asked for; one spec for the one picker screen open at a time. */
    object SelectionSpec {
        var mimeTypes: Set<MimeType> = MimeType.ofImage() + MimeType.ofVideo()
        var countable = false
        var maxSelectable = 1
        var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        var filters: MutableList<Filter> = mutableListOf()
        var thumbnailScale = 0.5f
        var showSingleMediaType = false
        var themeId = 0
        var cropXAspectRatio = 0
        var cropYAspectRatio = 0

        // True only when showSingleMediaType is on and every chosen type passes MimeType.isVideo.
        fun onlyShowVideos(): Boolean = showSingleMediaType && mimeTypes.all { MimeType.isVideo(it.toString()) }

        // Must set the same values as the declarations above, since each new SelectionCreator
        // relies on it for a clean start.
        fun reset() {
            mimeTypes = MimeType.ofImage() + MimeType.ofVideo(); countable = false; maxSelectable = 1
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED; filters = mutableListOf(); thumbnailScale = 0.5f
            showSingleMediaType = false; themeId = 0; cropXAspectRatio = 0; cropYAspectRatio = 0
        }
    }

    class SelectionCreator(private val matisse: Matisse, mimeTypes: Set<MimeType>) {
        /**
         * spec is the SelectionSpec object itself, not a copy. reset runs first, so only this
         * chain's options apply.
         */
        private val spec = SelectionSpec.apply { reset(); this.mimeTypes = mimeTypes }

        /**
         * Each setter returns this creator, so the calls chain up to forResult.
         */
        fun countable(countable: Boolean) = apply { spec.countable = countable }
        fun maxSelectable(max: Int) = apply { spec.maxSelectable = max }
        fun restrictOrientation(orientation: Int) = apply { spec.orientation = orientation }
        fun addFilter(filter: Filter) = apply { spec.filters.add(filter) }
        fun thumbnailScale(scale: Float) = apply { spec.thumbnailScale = scale }
        fun showSingleMediaType(single: Boolean) = apply { spec.showSingleMediaType = single }
        fun theme(themeId: Int) = apply { spec.themeId = themeId }
        fun cropXAspectRatio(x: Int) = apply { spec.cropXAspectRatio = x }
        fun cropYAspectRatio(y: Int) = apply { spec.cropYAspectRatio = y }

        /**
         * Does nothing once the activity is gone. When a fragment was given, the result comes to
         * the fragment's onActivityResult; otherwise it goes to the activity's.
         */
        fun forResult(requestCode: Int) {
            val activity = matisse.activity ?: return
            val intent = Intent(activity, MatisseActivity::class.java)
            val fragment = matisse.fragment
            if (fragment != null) fragment.startActivityForResult(intent, requestCode)
            else activity.startActivityForResult(intent, requestCode)
        }
    }

    companion object {
        const val EXTRA_RESULT_SELECTION = "extra_result_selection"

        @JvmStatic
        fun from(activity: Activity): Matisse = Matisse(activity, null)

        /**
         * fragment.activity is null for a detached fragment, and then forResult does nothing.
         */
        @JvmStatic
        fun from(fragment: Fragment): Matisse = Matisse(fragment.activity, fragment)

        /**
         * A null intent, or one without the extra, gives an empty list, never null.
         */
        @JvmStatic
        fun obtainResult(data: Intent?): List<Uri> =
            data?.getParcelableArrayListExtra<Uri>(EXTRA_RESULT_SELECTION) ?: emptyList()
    }
}
