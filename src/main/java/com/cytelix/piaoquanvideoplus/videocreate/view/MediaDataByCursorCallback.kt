/*
 * Holds a media list and hands it to the stored callback each time the object is invoked.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

internal class MediaDataByCursorCallback(
    private val callback: (List<Any?>) -> Unit,
    private val mediaList: List<Any?>
) : () -> Unit {
    override fun invoke() {
        callback(mediaList)
    }
}
