package com.cytelix.piaoquanvideoplus

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.EmptyResponseSubscriber
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.CategoryResponseBean
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's services, through HttpService.createApi and the setting pq.api.base, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiStandInTest {
    @get:Rule
    val api = ApiServerRule()

    private class Result<T> : BaseResponseSubscriber<T>() {
        var done = false
        var value: T? = null
        var errorCode: Int? = null
        var error: String? = null
        override fun responseOnNext(result: T) { value = result }
        override fun responseOnErrorCode(errorCode: Int, msg: String?) {
            super.responseOnErrorCode(errorCode, msg)
            this.errorCode = errorCode
        }
        override fun responseOnError(msg: String?) { error = msg }
        override fun requestComplete() { done = true }
    }

    private fun <T> Result<T>.await(): Result<T> = also { api.waitFor { done } }

    @Test
    fun serviceCallsComeBackAsTheAppsBeans() {
        val categories = Result<CategoryResponseBean>()
        RequestService.instance.getVideoCategories().subscribe(categories)
        assertEquals(listOf("生活", "搞笑", "美食"), categories.await().value!!.cateGoryList.map { it.categoryName })

        val detail = Result<VideoBean>()
        RequestService.instance.getVideoDetail(2).subscribe(detail)
        val video = detail.await().value!!
        assertEquals("猫咪打哈欠", video.title)
        assertEquals("阿花", video.user!!.nickName)
        assertEquals("${api.base}/media/sample.mp4", video.videoPath)
        assertEquals("${api.base}/media/cover.png", video.coverImg!!.coverImgPath)
    }

    @Test
    fun aLikeChangesWhatTheNextListReturns() {
        fun category2(): List<VideoBean> = Result<List<VideoBean>>().also {
            RequestService.instance.getCategoryVideoList("{\"categoryId\":2}", 1, 10).subscribe(it)
        }.await().value!!

        val before = category2().first { it.id == 5 }
        assertFalse(before.favorited)

        val like = EmptyResponseSubscriber()
        RequestService.instance.favoriteVideo("shanyinApp-category", 5).subscribe(like)
        api.waitFor { like.isUnsubscribed }

        val after = category2().first { it.id == 5 }
        assertTrue(after.favorited)
        assertEquals(before.favoriteds + 1, after.favoriteds)
    }

    @Test
    fun aServerErrorCodeReachesTheErrorPath() {
        val missing = Result<VideoBean>()
        RequestService.instance.getVideoDetail(999).subscribe(missing)
        missing.await()
        assertEquals(10006, missing.errorCode)
        assertEquals("视频不存在", missing.error)
        assertNull(missing.value)
    }
}
