/*
 * Process-wide LRU cache of media item lists keyed by string, holding at most 100 lists.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import android.util.LruCache

object LruNetResource {
    var mCache = LruCache<String, ArrayList<NetResourceTipsWindow.MediaItem>>(100)

}
