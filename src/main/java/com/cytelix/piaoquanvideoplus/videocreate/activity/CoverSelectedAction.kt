/*
 * Deferred action that, when invoked, passes the stored video path and output width and height to
 * toChooseCover on the listener's activity.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

internal class CoverSelectedAction(private val listener: VideoMuxerListener, private val path: String,
	private val outputWidth: Int,
	private val outputHeight: Int) : Function0<Unit> {

	override fun invoke() {
		listener.activity.toChooseCover(path, outputWidth, outputHeight)
	}
}
