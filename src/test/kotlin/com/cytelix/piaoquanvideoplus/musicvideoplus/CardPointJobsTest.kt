package com.cytelix.piaoquanvideoplus.musicvideoplus

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.CardPointType
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.TempoConfig
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseMaterialModel
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.mvp.m.AudioMarkContentModel
import com.cytelix.piaoquanvideoplus.view.MusicSerachView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Card point jobs against the API stand-in: rhythm music to beat points, and the music search. */
@RunWith(RobolectricTestRunner::class)
class CardPointJobsTest {
    @get:Rule
    val api = ApiServerRule()

    private fun picture(n: Int) = AlbumMediaItem().apply {
        mimeType = "image/jpeg"
        width = 720
        height = 1280
        duration = 2000
        uri = android.net.Uri.parse("file:///sdcard/p$n.jpg")
    }

    @Test
    fun rhythmDataFromTheServerBecomesTheBeatPointsOfThePictures() {
        var music: Music? = null
        AudioMarkContentModel().getRhythmMusicData(2, "1", object : BaseResponseSubscriber<Music>() {
            override fun responseOnNext(t: Music) { music = t }
        })
        api.waitFor { music != null }
        val pictures = arrayListOf(picture(1), picture(2), picture(3))
        val material = ChooseMaterialModel(RtythmMusicData(music), pictures)

        var result: HandleVideoResult? = null
        CardPointFunManager.handleCardPointVideo(CardPointType.TEMPO, material, true,
            TempoConfig(1.0, 78643.0, 78643.0), { result = it })
        api.waitFor { result != null }

        val tempos = result!!.tempos!!
        // the server's beats come every 500 ms; the beat points run on without gaps
        assertTrue(tempos.isNotEmpty())
        tempos.zipWithNext().forEach { (a, b) -> assertEquals(a.end, b.start) }
        assertEquals(tempos.last().end, result!!.muxterInfo!!.totalAudioPointDuration)
        // every beat is filled with one of the chosen pictures, each at least once
        val filled = result!!.muxterInfo!!.allImageModelData!!
        assertTrue(filled.map { it.uri }.containsAll(pictures.map { it.uri }))
        assertTrue(filled.all { f -> pictures.any { it.uri == f.uri } })
    }

    @Test
    fun musicSearchListsTheServersMatches() {
        val view = MusicSerachView(ApplicationProvider.getApplicationContext())
        view.serach("晨")
        val list = view.findViewById<RecyclerView>(R.id.music_serach_content)
        // the adapter's data (its item count also holds the load-more footer)
        val adapter = { list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>? }
        api.waitFor { adapter()?.data?.isNotEmpty() == true }
        val names = adapter()!!.data.map { (it as VideoChooseMusicBean).musicName }
        assertEquals(listOf("晨光"), names)
        assertEquals(View.GONE, view.findViewById<View>(R.id.cl_empty_layout).visibility)
    }
}
