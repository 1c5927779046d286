/*
 * A grab bag of app helpers, mostly stateless, covering count, money and time formatting,
 * RecyclerView position lookups, HTML text, notifications, hashing, file checks and video encoder
 * bitrate tuning. Two pieces of state live in the singleton: a per-path cache of GIF durations and
 * a scratch span array reused by the staggered-grid position lookups. Most helpers stand alone,
 * but the count and money formatters route through one shared formatter each, the ID generators
 * all build on getGUID, and configVideoBitrateVBR combines getBitrate with setVideoBitrateVbr.
 */
package com.cytelix.piaoquanvideoplus.util

import android.app.Activity
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Movie
import android.graphics.Rect
import android.media.MediaCodec
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.lxj.xpopup.core.BasePopupView
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.database.model.VideoCacheModel
import com.cytelix.piaoquanvideoplus.view.popwindow.NetResourceTipsWindow

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Formatter
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import kotlin.jvm.JvmStatic

object Utils {
    /**
     * Uppercase hex digit table indexed by a 4-bit value; bytesToHex reads from it.
     */
    internal val hexArray = "0123456789ABCDEF".toCharArray()
    /**
     * Maps a GIF file path to its decoded duration in milliseconds; entries are never removed, so
     * a file changed on disk keeps its first value.
     */
    private val gifDurationCache = HashMap<String, Int>()
    /**
     * Scratch array reallocated to the span count on every staggered-grid lookup, so its contents
     * only mean something right after the call that filled it.
     */
    private var mInto: IntArray? = null

    /**
     * Notification channel created on first use by buildNotification on Android O and later.
     */
    private const val NOTIFICATION_CHANNEL_ID = "leakcanary"

    private const val BITMAP_SCALE = 0.2f

    /**
     * Returns the items of newVideo whose id matches no VideoBean already in listData; entries of
     * other types in listData are ignored, and two new items sharing an id are both kept.
     */
    fun filterDuplicateVideo(listData: MutableList<Any>, newVideo: MutableList<VideoBean>): MutableList<VideoBean> {
        val filterList = mutableListOf<VideoBean>()
        newVideo.forEach { videoBean ->
            var exist: Any? = null
            // return@forEach acts like continue here, so the scan runs to the end of listData, but
            // exist stays set once a match is found.
            listData.forEach {
                if (it is VideoBean && it.id == videoBean.id) {
                    exist = it
                    return@forEach
                }
            }
            if (exist == null) {
                filterList.add(videoBean)
            }
        }
        return filterList
    }

    @JvmStatic
    fun isListEmpty(list: List<*>?) = list == null || list.size == 0

    @JvmStatic
    fun listNotEmpty(list: List<*>?) = list != null && list.size > 0

    /**
     * Shows the net score, praises minus step-ons, formatted by formatCount; it returns an empty
     * string only when both counts are zero, so 5 and 5 gives "0".
     */
    fun formatPraiseCount(praiseCount: Int, steponCount: Int): String {
        if (praiseCount == 0 && steponCount == 0) {
            return ""
        }
        // A negative difference is below 10000, so it comes back as plain digits, for example 3 -
        // 8 gives "-5".
        return formatCount(praiseCount - steponCount)
    }

    /**
     * Zero becomes an empty string so the label can hide; any other value goes through
     * formatCount.
     */
    fun formatCountDisplaying(count: Int): String {
        if (count == 0) {
            return ""
        }
        return formatCount(count)
    }

    /**
     * Non-positive timestamps give an empty string; otherwise the date is rendered in the device
     * time zone and default locale.
     */
    fun formatTime(mills: Long): String {
        if (mills <= 0) {
            return ""
        }
        val date = Date(mills)
        val format = "yyyy-MM-dd HH:mm:ss"
        val dateFormat = SimpleDateFormat(format)
        return dateFormat.format(date)
    }

    /**
     * Counts below 10000 print as is; from 10000 they are divided by 10000 and suffixed with flag,
     * for example 12345 gives "1.2" + flag and 99999 rounds HALF_UP to "10" + flag.
     */
    fun formatCountFor(count: Int, flag: String): String {
        val nf = NumberFormat.getNumberInstance()
        nf.roundingMode = RoundingMode.HALF_UP
        return when {
            count < 10000 -> count.toString()
            // The 5-digit and 6-digit ranges share one rule, dividing by 10000 with at most one
            // decimal, so 456789 gives "45.7" + flag.
            count in 10000..99999 -> {
                nf.maximumFractionDigits = 1
                nf.format(count / 10000.0) + flag
            }
            count in 100000..999999 -> {
                nf.maximumFractionDigits = 1
                nf.format(count / 10000.0) + flag
            }
            // From one million up the division is integer, so the fraction is dropped: 1234567
            // gives "123" + flag.
            count >= 1000000 -> Formatter().format("%d%s", count / 10000, flag).toString()
            else -> count.toString()
        }
    }

    fun formatCount(count: Int): String {
        return formatCountFor(count, "万")
    }

    /**
     * Falls back to defaultDesc only when the formatted text is exactly "0", which happens for a
     * count of 0.
     */
    @JvmStatic
    fun formatCount(count: Int, defaultDesc: String): String {
        val desc = formatCountFor(count, "万")
        return if ("0" != desc) desc else defaultDesc
    }

    /**
     * Reads the orientation column for a content URI: the stored value when exactly one row
     * matches, -1 when zero or several rows match, and 0 when the query returns no cursor.
     */
    fun getOrientation(context: Context, photoUri: Uri?): Int {
        val cursor = context.contentResolver.query(
                photoUri,
                arrayOf(MediaStore.Images.ImageColumns.ORIENTATION),
                null,
                null,
                null
        )
        if (cursor != null) {
            if (cursor.count != 1) {
                return -1
            }
            cursor.moveToFirst()
            val orientation = cursor.getInt(0)
            cursor.close()
            return orientation
        }
        return 0
    }

    /**
     * Decodes only the image header, so no pixel memory is allocated; the pair is the width and
     * height BitmapFactory reports for the file.
     */
    fun getImageWidthHeight(path: String?): IntArray {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return intArrayOf(options.outWidth, options.outHeight)
    }

    /**
     * Pads with leading zeros or keeps only the rightmost digits to reach length, for example
     * toHex(255, 4) gives "00FF" and toHex(0x12345, 4) gives "2345"; negative values use their
     * 8-digit two's-complement form before trimming.
     */
    fun toHex(value: Int, length: Int): String {
        var data = Integer.toHexString(value).toUpperCase()
        if (data.length < length) {
            while (data.length < length) {
                data = "0$data"
            }
        } else if (data.length > length) {
            data = data.substring(data.length - length)
        }
        return data
    }

    /**
     * Copies the stream into memory in 1 KB chunks until read returns -1, then closes the stream;
     * read errors propagate, while an error on close is only logged.
     */
    @Throws(IOException::class, OutOfMemoryError::class)
    fun streamToBytes(stream: InputStream): ByteArray {
        val buff = ByteArray(1024)
        var rc = 0
        val swapStream = ByteArrayOutputStream()
        run {
            rc = stream.read(buff)
            while (rc != -1) {
                swapStream.write(buff, 0, rc)
                rc = stream.read(buff)
            }
        }
        try {
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return swapStream.toByteArray()
    }

    /**
     * Launches the system crop activity for selectUri with the given aspect ratio and output size;
     * because return-data is false the cropped JPEG is written to outputUri, and the result
     * arrives in the activity's onActivityResult under requestCode.
     */
    fun startPhotoZoom(activity: Activity, selectUri: Uri?, outputUri: Uri?, requestCode: Int, width: Int, height: Int, scaleX: Int, scaleY: Int) {

        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(selectUri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", scaleX)
        intent.putExtra("aspectY", scaleY)
        intent.putExtra("outputX", width)
        intent.putExtra("outputY", height)
        intent.putExtra("scale", true)
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Deep-copies through a serialize/deserialize round trip, so every object reachable from the
     * argument must be Serializable; on an IOException or ClassNotFoundException it logs and
     * returns null.
     */
    fun <T : Serializable> clone(`object`: T): T? {
        var bi: ByteArrayInputStream? = null
        var oi: ObjectInputStream? = null
        var bo: ByteArrayOutputStream? = null
        var ot: ObjectOutputStream? = null
        var t: T? = null
        try {
            // 写入字节流
            bo = ByteArrayOutputStream()
            ot = ObjectOutputStream(bo)
            ot.writeObject(`object`)
            ot.close()
            // 分配内存，写入原始对象，生成新对象

            bi = ByteArrayInputStream(bo.toByteArray())
            oi = ObjectInputStream(bi)
            // 返回生成的新对象

            t = oi.readObject() as T
            oi.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }

        return t
    }

    /**
     * Turns off change animations so item updates redraw in place; a null view is ignored, but the
     * view's item animator must be a SimpleItemAnimator.
     */
    fun disableRecyclerViewChangeAnimations(recyclerView: RecyclerView?) {
        if (recyclerView == null) {
            return
        }
        val animator = recyclerView.itemAnimator as SimpleItemAnimator?
        animator!!.supportsChangeAnimations = false
    }

    fun copyText(context: Context, content: String?) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.text = content
        ToastUtil.showToast("复制成功")
    }

    /**
     * Cuts s to at most maxLength characters with no ellipsis; empty input is returned unchanged.
     */
    fun subStr(s: String, maxLength: Int): String {
        if (TextUtils.isEmpty(s)) {
            return s
        }
        var ret = s
        if (ret.length > maxLength) {
            ret = ret.substring(0, maxLength)
        }
        return ret
    }

    /**
     * True only when the text parses as a number comparing equal to zero, for example "0.00"; text
     * that fails to parse is logged and treated as non-zero.
     */
    fun doubleStrIsZero(doubleStr: String): Boolean {
        var flag = false
        try {
            val v = doubleStr.toDouble()
            val tem = v.compareTo(0.0)
            if (tem == 0) {
                flag = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return flag
    }

    /**
     * Parses a decimal string and renders it with exactly two fraction digits, for example "5"
     * gives "5.00"; empty or unparseable input gives "0.00".
     */
    fun formatMoneyDisplay(s: String): String {
        if (TextUtils.isEmpty(s)) {
            return "0.00"
        }
        try {
            val moneyNum = s.toDouble()
            return DecimalFormat("0.00").format(moneyNum)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        return "0.00"
    }

    /**
     * 金额以分为单位，格式化为前端需要显示的形式
     */
    fun formatMoneyDisplay(money: Long): String {
        // Divides the cent amount by 100 as a float and reuses the string overload, for example
        // 12345 gives "123.45".
        return if (money == 0L) {
            "0.00"
        } else formatMoneyDisplay((money / 100f).toString())
    }

    /**
     * Converts cents to a decimal with up to two fraction digits and no grouping, trailing zeros
     * dropped: 12300 gives "123", 12350 gives "123.5" and 12345 gives "123.45".
     */
    fun formatMoneyDisplayWithPointIfNecessary(money: Long): String {
        val nf = NumberFormat.getNumberInstance()
        nf.maximumFractionDigits = 2
        nf.roundingMode = RoundingMode.HALF_UP
        nf.isGroupingUsed = false
        return nf.format(money.toDouble() / 100f)
    }

    /**
     * Parses the query part of a URL into a map: for "x=1&y&=z", x maps to "1", y to "", and the
     * empty key to "z"; for "a=b=c" only "b" is kept, and later duplicate keys overwrite earlier
     * ones.
     */
    fun URLRequest(URL: String): Map<String, String> {
        val mapRequest = mutableMapOf<String, String>()
        val arrSplit: Array<String>?
        val strUrlParam = TruncateUrlPage(URL)
        if (strUrlParam == null) {
            return mapRequest
        }
        //每个键值为一组
        arrSplit = strUrlParam.split("[&]".toRegex()).toTypedArray()
        for (i in arrSplit.indices) {
            // The split keeps empty fields, so "=z" yields an empty key and "y" yields a single
            // element.
            val arrSplitEqual = arrSplit[i].split("[=]".toRegex())

            //解析出键值
            if (arrSplitEqual.size > 1) {
                //正确解析
                mapRequest[arrSplitEqual[0]] = arrSplitEqual[1]

            } else {
                if (arrSplitEqual[0] != "")
                //只有参数没有值，值记为空串
                    mapRequest[arrSplitEqual[0]] = ""
            }
        }
        return mapRequest
    }

    /**
     * Returns the text between the first and second '?' of the trimmed URL, or null when there is
     * no '?'; for "p?a=1?b=2" it returns "a=1".
     */
    private fun TruncateUrlPage(strURL: String): String? {
        var strAllParam: String? = null
        val arrSplit: Array<String>?
        val strUrlPath = strURL.trim { it <= ' ' }
        arrSplit = strUrlPath.split("[?]".toRegex()).toTypedArray()
        if (strUrlPath.length > 1 && arrSplit.size > 1) {
            if (arrSplit[1] != null) {
                strAllParam = arrSplit[1]
            }
        }
        return strAllParam
    }

    /**
     * Normalises the first visible adapter position across layout manager types; any other
     * manager, or null, gives 0.
     */
    fun findFirstVisibleItemPosition(layoutManager: RecyclerView.LayoutManager?): Int {
        var firstPosition = 0
        // GridLayoutManager extends LinearLayoutManager, so both branches call the same lookup.
        if (layoutManager is GridLayoutManager) {
            firstPosition = layoutManager.findFirstVisibleItemPosition()
        } else if (layoutManager is LinearLayoutManager) {
            firstPosition = layoutManager.findFirstVisibleItemPosition()
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val mStaggeredGridLayoutManager = layoutManager
            mInto = IntArray(mStaggeredGridLayoutManager.spanCount)
            mStaggeredGridLayoutManager.findFirstVisibleItemPositions(mInto)
            // Each span reports its own first item, and the smallest across spans is the first
            // item on screen.
            firstPosition = Integer.MAX_VALUE
            for (element in mInto!!) {
                firstPosition = Math.min(element, firstPosition)
            }
        }
        return firstPosition
    }

    /**
     * Same dispatch as findFirstVisibleItemPosition, but only items fully inside the viewport
     * count.
     */
    fun findFirstCompletelyVisibleItemPosition(layoutManager: RecyclerView.LayoutManager?): Int {
        var firstPosition = 0
        if (layoutManager is GridLayoutManager) {
            firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
        } else if (layoutManager is LinearLayoutManager) {
            firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val mStaggeredGridLayoutManager = layoutManager
            mInto = IntArray(mStaggeredGridLayoutManager.spanCount)
            mStaggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(mInto)
            firstPosition = Integer.MAX_VALUE
            for (element in mInto!!) {
                firstPosition = Math.min(element, firstPosition)
            }
        }
        return firstPosition
    }

    /**
     * Normalises the last visible adapter position across layout manager types; any other manager,
     * or null, gives 0.
     */
    fun findLastVisibleItemPosition(layoutManager: RecyclerView.LayoutManager?): Int {
        var lastVisiblePosition: Int = 0
        if (layoutManager is GridLayoutManager) {
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        } else if (layoutManager is LinearLayoutManager) {
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val mStaggeredGridLayoutManager = layoutManager
            mInto = IntArray(mStaggeredGridLayoutManager.spanCount)
            mStaggeredGridLayoutManager.findLastVisibleItemPositions(mInto)
            // The largest per-span last position is the last item on screen.
            lastVisiblePosition = Integer.MIN_VALUE
            for (element in mInto!!) {
                lastVisiblePosition = Math.max(element, lastVisiblePosition)
            }
        }
        return lastVisiblePosition
    }

    /**
     * Last fully visible position, taking the maximum across spans for staggered grids; other
     * managers give 0.
     */
    fun findLastCompletelyVisibleItemPosition(layoutManager: RecyclerView.LayoutManager?): Int {
        var lastVisiblePosition = 0
        if (layoutManager is GridLayoutManager) {
            lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
        } else if (layoutManager is LinearLayoutManager) {
            lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val mStaggeredGridLayoutManager = layoutManager
            mInto = IntArray(mStaggeredGridLayoutManager.spanCount)
            mStaggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(mInto)
            lastVisiblePosition = Integer.MIN_VALUE
            for (element in mInto!!) {
                lastVisiblePosition = Math.max(element, lastVisiblePosition)
            }
        }
        return lastVisiblePosition
    }

    /**
     * 设置TextView文字加粗效果
     *
     * @param textView
     * @param bold
     */
    fun setTextViewBold(textView: TextView, bold: Boolean) {
        // Fake bold strokes the text thicker on the view's own Paint, so it works with any font
        // without needing a bold typeface.
        val tp = textView.paint
        tp.isFakeBoldText = bold

    }

    /**
     * Serializes and deserializes the whole list, so the list and its elements must be
     * Serializable; unlike clone, failures propagate to the caller.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun <T> deepCopy(src: List<T>?): List<T> {
        val bos = ByteArrayOutputStream()
        val out = ObjectOutputStream(bos)
        out.writeObject(src)

        val bis = ByteArrayInputStream(bos.toByteArray())
        val obis = ObjectInputStream(bis)
        return obis.readObject() as List<T>
    }

    /**
     * Builds a 16-character ID where each character is, chosen by SecureRandom, a digit, an
     * uppercase letter or a lowercase letter; uniqueness is probabilistic only.
     */
    fun getGUID(): String {
        val uid = StringBuilder()
        //产生16位的强随机数
        val rd = SecureRandom()
        for (i in 0..15) {
            //产生0-2的3位随机数
            val type = rd.nextInt(3)
            when (type) {
                0 ->
                    //0-9的随机数
                    uid.append(rd.nextInt(10))
                1 ->
                    //ASCII在65-90之间為大写,产生一个随机的大写字母
                    uid.append((65 + (rd.nextInt(25))).toChar())
                2 ->
                    //ASCII在97-122之间为小写，产生一个随机的小写字母
                    uid.append((97 + (rd.nextInt(25))).toChar())
            }
        }
        return uid.toString()
    }

    /**
     * Adds a fixed prefix to a fresh getGUID value, so session, play and share IDs are
     * distinguishable by their prefix.
     */
    @JvmStatic
    fun sessionGuid(): String {
        return "session_${Utils.getGUID()}"
    }

    @JvmStatic
    fun generatePlayId(): String {
        return "playId_${Utils.getGUID()}"
    }

    fun generateShareId(): String {
        return "app_share_id_${Utils.getGUID()}"
    }

    /**
     * Joins the fifteenth component of each VideoBean with " , " and leaves a trailing separator
     * after the last one; an empty list gives "".
     */
    fun getVideoIds(videoBeans: List<VideoBean>): String {
        val sb = StringBuilder()
        if (listNotEmpty(videoBeans)) {
            for (videoBean in videoBeans) {
                sb.append(videoBean.component15()).append(" , ")
            }
        }
        return sb.toString()
    }

    /**
     * Joins cached video ids with "," placed only between items, for example three ids give
     * "a,b,c".
     */
    fun getVideoIdsFromCache(videoBeans: List<VideoCacheModel>): String {
        val sb = StringBuilder()
        if (listNotEmpty(videoBeans)) {
            for (i in videoBeans.indices) {
                sb.append(videoBeans[i].videoId)
                if (i != videoBeans.size - 1) {
                    sb.append(",")
                }
            }
        }
        return sb.toString()
    }

    /**
     * 关闭所有弹窗
     */
    @JvmStatic
    fun closeAllXPopWindow() {
        // Looks only at direct children of each tracked activity's decor view, which is where
        // popup views are attached.
        val instance = App.get()

        for (activity in instance.activities) {
            val decorView = activity.window.decorView
            val container = decorView as ViewGroup

            val count = container.childCount

            for (i in 0 until count) {
                val childAt = container.getChildAt(i)
                // NetResourceTipsWindow is tested first, so it receives onChange instead of a
                // plain dismiss.
                if (childAt is NetResourceTipsWindow) {
                    childAt.onChange()
                } else {
                    if (childAt is BasePopupView) {
                        childAt.dismiss()
                    }
                }
            }
        }
    }

    /**
     * 当前所有activity中是否存在弹窗
     */
    @JvmStatic
    fun hasXPopWindowShow(): Boolean {
        // True as soon as any direct child of any tracked activity's decor view is a popup that
        // reports itself shown.
        val instance = App.get()
        for (activity in instance.activities) {
            val decorView = activity.window.decorView
            val container = decorView as ViewGroup
            val count = container.childCount
            for (i in 0 until count) {
                val basePopupView = container.getChildAt(i)
                if (basePopupView is BasePopupView && basePopupView.isShow()) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * Keeps the first maxLength characters and appends "..." when cut, for example "abcdef" with 3
     * gives "abc..."; null or empty gives "".
     */
    fun getEllipsizeText(s: String? = "", maxLength: Int): String {
        if (TextUtils.isEmpty(s)) {
            return ""
        }
        var ret = s!!
        if (ret.length > maxLength) {
            ret = ret.substring(0, maxLength) + "..."
        }
        return ret
    }

    /**
     * Returns true when any char falls outside the ranges isEmojiCharacter accepts; surrogate
     * halves (0xD800 to 0xDFFF), which encode characters beyond the basic plane such as most
     * emoji, are outside those ranges.
     */
    fun containsEmoji(source: String): Boolean {
        val len = source.length
        for (i in 0 until len) {
            val codePoint = source[i]
            if (!isEmojiCharacter(codePoint)) {
                //判断到了这里表明，确认有表情字符
                return true
            }
        }
        return false
    }

    /**
     * True for NUL, tab, newline, carriage return and the listed character ranges; a Char holds at
     * most 0xFFFF, so in practice it accepts everything except other control characters,
     * surrogates and 0xFFFE to 0xFFFF.
     */
    fun isEmojiCharacter(codePoint: Char): Boolean {
        return codePoint.toInt() == 0x0 || codePoint.toInt() == 0x9 || codePoint.toInt() == 0xA || codePoint.toInt() == 0xD || codePoint.toInt() in 0x20..0xD7FF || codePoint.toInt() in 0xE000..0xFFFD || codePoint.toInt() in 0x10000..0x10FFFF
    }

    /**
     * Builds an auto-cancelling notification that opens pendingIntent when tapped, and posts it
     * under notificationId, so posting the same id again replaces the earlier one.
     */
    fun showNotification(
            context: Context,
            contentTitle: CharSequence?,
            contentText: CharSequence?,
            pendingIntent: PendingIntent?,
            notificationId: Int
    ) {
        val notificationBuilder = Notification.Builder(context)
                .setContentText(contentText)
                .setContentTitle(contentTitle)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
        val notification = buildNotification(context, notificationBuilder)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationId, notification)
    }

    /**
     * Adds the launcher icon, the current time and alert-once behaviour; on Android O and later it
     * also creates the channel if missing and assigns it, because the system will not show a
     * notification without a channel there.
     */
    fun buildNotification(
            context: Context,
            builder: Notification.Builder
    ): Notification {
        builder.setSmallIcon(
                R.mipmap.ic_launcher
        )
                .setWhen(System.currentTimeMillis())
                .setOnlyAlertOnce(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The lookup avoids recreating a channel that already exists.
            if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(
                        NotificationChannel(
                                NOTIFICATION_CHANNEL_ID,
                                "leak_canary_notification_channel",
                                NotificationManager.IMPORTANCE_DEFAULT
                        )
                )
            }
            builder.setChannelId(NOTIFICATION_CHANNEL_ID)
        }
        // Builders before Jelly Bean only offer the deprecated notification getter.
        val notification = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            @Suppress("DEPRECATION")
            builder.notification
        } else {
            builder.build()
        }
        return notification
    }


    /**
     * Streams the file through MD5 in 1 KB blocks and returns the digest as lowercase hex; a path
     * that is not a regular file, or any read or digest error, gives null.
     */
    fun getFileMD5(file: File): String? {
        if (!file.isFile) {
            return null
        }
        var digest: MessageDigest? = null
        val `in`: FileInputStream
        val buffer = ByteArray(1024)
        var len: Int
        try {
            digest = MessageDigest.getInstance("MD5")
            `in` = FileInputStream(file)
            len = `in`.read(buffer, 0, 1024)
            while (len != -1) {
                digest!!.update(buffer, 0, len)
                len = `in`.read(buffer, 0, 1024)
            }
            `in`.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return bytesToHexString(digest!!.digest())
    }

    /**
     * Lowercase hex with two characters per byte, for example byte 0x0A gives "0a"; null or empty
     * input gives null rather than "".
     */
    fun bytesToHexString(src: ByteArray?): String? {
        val stringBuilder = StringBuilder("")
        if (src == null || src.size <= 0) {
            return null
        }
        for (i in src.indices) {
            val v = src[i].toInt() and 0xFF
            val hv = Integer.toHexString(v)
            // Integer.toHexString drops leading zeros, so single-digit values get a '0' prepended
            // to keep two characters per byte.
            if (hv.length < 2) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hv)
        }
        return stringBuilder.toString()
    }

    /**
     * Enables the activity component first so the intent can resolve, then wraps it with a fixed
     * request code of 1; FLAG_UPDATE_CURRENT means later calls replace the extras of an existing
     * PendingIntent rather than adding a new one.
     */
    fun createPendingIntent(context: Context, activity: Class<out Any?>): PendingIntent {
        setEnabledBlocking(context, activity, true)
        val mainIntent = Intent(context, activity)
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return PendingIntent.getActivity(context, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Enables or disables the component without killing the app process; componentClass must not
     * be null.
     */
    fun setEnabledBlocking(appContext: Context, componentClass: Class<*>?, enabled: Boolean) {
        val component = ComponentName(appContext, componentClass!!)
        val packageManager = appContext.packageManager
        val newState =
                if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        // Blocks on IPC.
        packageManager.setComponentEnabledSetting(component, newState, PackageManager.DONT_KILL_APP)
    }


    /**
     * 保持屏幕亮屏
     *
     * @param on
     */
    fun keepScreenOn(activity: Activity, on: Boolean) {
        // Sets or clears the window flag that stops the screen from dimming while this activity's
        // window is visible; any exception is only logged.
        try {
            if (on) {
                activity.window
                        .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity.window
                        .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a GIF's total duration in milliseconds, defaulting to 1000 for an empty path, a
     * decode failure or a non-positive duration; results, fallbacks included, are cached per path.
     */
    fun getGifDuration(path: String): Int {
        if (TextUtils.isEmpty(path)) {
            return 1000
        }
        // A cache hit skips reading and decoding the file entirely.
        if (gifDurationCache.containsKey(path)) {
            return gifDurationCache[path]!!
        }
        val timeStart = System.currentTimeMillis()
        var inputStream: InputStream? = null
        var duration = 1000
        try {
            val file = File(path)
            inputStream = FileInputStream(file)
            val size = inputStream!!.available()
            val array = ByteArray(size)
            inputStream!!.read(array)
            val movie = Movie.decodeByteArray(array, 0, size)
            duration = movie.duration()
            // A zero duration, as reported for a still image, would make a zero-length animation,
            // so it is raised to 1000.
            if (duration <= 0) {
                duration = 1000
            }
        } catch (e: Exception) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream!!.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        // The timing log measures only the uncached read and decode, since cache hits return
        // earlier.
        gifDurationCache[path] = duration
        Log.e("gifDuration", "cost = ${System.currentTimeMillis() - timeStart}")
        return duration
    }

    /**
     * Asks the media scanner to index this file so it appears in gallery apps.
     */
    fun refreshAlbum(context: Context, filePath: String?) {
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(File(filePath))
        context.sendBroadcast(intent)
    }

    fun refreshAlbum(context: Context) {
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        context.sendBroadcast(intent)
    }

    /**
     * Formats with the given DecimalFormat pattern, rounding toward negative infinity: with the
     * default "0.##", 1.239 gives "1.23" and -1.231 gives "-1.24".
     */
    fun getNoMoreThanNDigits(number: Double, n: String? = "0.##"): String {
        val df = DecimalFormat(n)
        df.roundingMode = RoundingMode.FLOOR
        return df.format(number)
    }

    /**
     * Same pattern handling but rounding half up, so 1.236 gives "1.24".
     */
    fun getNoMoreThanNDigitsHalfUp(number: Double, n: String? = "0.##"): String {
        val df = DecimalFormat(n)
        df.roundingMode = RoundingMode.HALF_UP
        return df.format(number)
    }

    /**
     * Renders seconds as mm:ss below an hour and hh:mm:ss from an hour on, for example 75 gives
     * "01:15" and 3725 gives "01:02:05"; zero or negative gives "00:00".
     */
    fun formatSeconds(seconds: Long): String {
        return when {
            seconds <= 0 -> "00:00"
            seconds < 60 -> String.format(Locale.getDefault(), "00:%02d", seconds % 60)
            seconds < 3600 -> String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)
            else -> String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
        }
    }

    /**
     * Always shows hours once positive, for example 75 gives "00:01:15"; zero or negative still
     * gives the short "00:00".
     */
    fun formatSecondsToHms(seconds: Long): String {
        return when {
            seconds <= 0 -> "00:00"
            seconds < 60 -> String.format(Locale.getDefault(), "00:00:%02d", seconds % 60)
            seconds < 3600 -> String.format(Locale.getDefault(), "00:%02d:%02d", seconds / 60, seconds % 60)
            else -> String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
        }
    }

    /**
     * Treats timeMs as a duration rather than a date by formatting in UTC, so 3725000 gives
     * "01:02:05"; the hour field wraps every 24 hours.
     */
    fun toDataFormat(timeMs: Long): String {
        val dateFormat = SimpleDateFormat("HH:mm:ss")
        dateFormat.timeZone = TimeZone.getTimeZone("GMT+00:00")
        return dateFormat.format(timeMs)
    }

    fun getVerticalLinearLayoutManager(context: Context?): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    fun getHorizontalLinearLayoutManager(context: Context?): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    /**
     * Without arguments Kotlin picks this zero-parameter overload over the one with a default, so
     * the result includes an AM/PM marker.
     */
    fun getCurDate(): String {
        return getCurDate("yyyy-MM-dd HH:mm:ss a")
    }

    /**
     * Formats the current time with the given pattern in the default locale and time zone.
     */
    fun getCurDate(formart: String? = "yyyy-MM-dd HH:mm:ss"): String {
        val sDateFormat = SimpleDateFormat()
        sDateFormat.applyPattern(formart)
        return sDateFormat.format(Date())
    }


    /**
     * Matches ServiceName against the fully qualified class names of the running services the
     * system reports; a null or empty name gives false.
     */
    fun isServiceRunning(context: Context, ServiceName: String?): Boolean {

        if ("" != ServiceName && ServiceName != null) {
            val myManager = context
                    .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // At most 30 running services are returned, so a match beyond that list is not seen.
            val runningService = myManager
                    .getRunningServices(30)

            val size = runningService.size

            for (i in 0 until size) {

                if (runningService[i].service.className == ServiceName) {

                    return true

                }

            }

        }

        return false

    }



    /**
     * Formats the epoch-millisecond timestamp with the given pattern in the device time zone.
     */
    fun getDateByTimestamp(format: String?, timestamp: Long): String {
        val sDateFormat = SimpleDateFormat(format)
        return sDateFormat.format(timestamp)
    }

    /**
     * Compares the device manufacturer to a fixed name, ignoring case.
     */
    fun isMIUI(): Boolean {
        return "xiaomi".equals(Build.MANUFACTURER, true)
    }

    /**
     * Below 1000 the count prints as is; otherwise it is shown in thousands with one decimal
     * rounded half up, for example 1500 gives "1.5k" and 1049 gives "1k".
     */
    fun formatCountWithK(count: Int): String {
        val nf = NumberFormat.getNumberInstance()
        nf.roundingMode = RoundingMode.HALF_UP
        return if (count < 1000) {
            count.toString()
        } else {
            nf.maximumFractionDigits = 1
            nf.format(count / 1000.0) + "k"
        }
    }

    /**
     * 获取 Activity 的截屏
     */
    fun takeScreenShot(activity: Activity): Bitmap {
        // Captures the decor view's drawing cache, then crops off the status bar strip at the top;
        // the drawing cache is destroyed after the crop.
        val view = activity.window.decorView
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val bitmap = view.drawingCache
        // 状态栏部分
        val frame = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(frame)
        // The visible frame's top edge equals the status bar height, which becomes the crop
        // offset.
        val statusBarHeight = frame.top
        // 根据状态栏高度，裁剪掉状态栏部分
        val b = Bitmap.createBitmap(bitmap, 0, statusBarHeight, activity.windowManager.defaultDisplay.width, activity.windowManager.defaultDisplay.height - statusBarHeight)
        view.destroyDrawingCache()
        return b
    }

    /**
     * Opens a connection with the same limit for connecting and reading, and reports true only for
     * an HTTP 200 response; any exception, including a timeout, gives false.
     */
    fun checkUrlAvailable(address: String, waitMilliSecond: Int): Boolean {
        var result = false
        var connection: HttpURLConnection? = null
        try {
            val url = URL(address)
            connection = url.openConnection() as HttpURLConnection
            connection.useCaches = false
            // Redirects are not followed, so a 3xx response counts as unavailable.
            connection.instanceFollowRedirects = false
            connection.connectTimeout = waitMilliSecond
            connection.readTimeout = waitMilliSecond
            connection.connect()

            val code = connection.responseCode
            LogUtils.d("checkUrlAvailable", "address=$address code=$code")
            result = code == HttpURLConnection.HTTP_OK
        } catch (error: Exception) {
            LogUtils.d("checkUrlAvailable", "address=$address error=${error.message}")
        }
        return result
    }

    /**
     * Treats a null, finishing or, on API 17 and later, destroyed activity as gone, so callers can
     * skip UI work on it.
     */
    fun isDestroy(activity: Activity?): Boolean {
        return activity == null || activity.isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed
    }

    /**
     * Writes the buffer's remaining bytes to the file, replacing any existing content; I/O errors
     * propagate.
     */
    @Throws(IOException::class)
    fun saveByteBuffer(file: File?, byteBuffer: ByteBuffer?) {
        val outputChannel = FileOutputStream(file).channel
        outputChannel.write(byteBuffer)
        outputChannel.close()
    }

    @Throws(IOException::class)
    fun getByteBuffer() {
        val inChannel = FileInputStream("").channel
        val bufferSize = inChannel.size()
    }

    /**
     * Uppercase hex with two characters per byte, for example 0x0A gives "0A".
     */
    fun bytesToHex(bytes: ByteArray): String {
        val hexChars = CharArray(bytes.size * 2)
        for (j in bytes.indices) {
            val v = bytes[j].toInt() and 0xFF
            // The high nibble (v >>> 4) goes first and the low nibble second.
            hexChars[j * 2] = hexArray[v.ushr(4)]
            hexChars[j * 2 + 1] = hexArray[v and 0x0F]
        }
        return String(hexChars)
    }

    /**
     * Wraps txt in a font tag, for example genTextColor("#FF0000", "hi") gives "<font color
     * ='#FF0000'>hi</font>"; txt is placed between the tags unchanged.
     */
    fun genTextColor(color: String = "#FFFFFF", txt: String): String {
        return "<font color ='$color'>$txt</font>"
    }

    fun genTextColorBr(color: String = "#FFFFFF", txt: String): String {
        return "<font color ='$color'>$txt</font><br>"
    }

    /**
     * 支持富文本
     */
    fun setTextHtmlContent(textView: TextView, color: String = "#FFFFFF", txt: String) {
        // API 24 and later need an explicit mode flag; the legacy mode renders the same way as the
        // older single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.text = Html.fromHtml(genTextColor(color, txt), Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            textView.text = Html.fromHtml(genTextColor(color, txt))
        }
    }

    fun setTextHtmlContent(textView: TextView, str1: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.text = Html.fromHtml(str1, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            textView.text = Html.fromHtml(str1)
        }
    }

    /**
     * applyDimension with the DIP unit multiplies by the system display density and the result is
     * truncated, so 10 at density 3.0 gives 30.
     */
    fun px2dp(px: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, Resources.getSystem().displayMetrics).toInt()
    }

    /**
     * Shows or hides the view; only showing animates, sliding it up from one view-height below
     * into place, while hiding is immediate.
     */
    fun glideYSmoothly(view: ViewGroup, visibility: Boolean) {
        // Skipping an already visible view avoids restarting the slide-in.
        if (view.visibility == View.VISIBLE && visibility) {
            return
        }
        view.visibility = if (visibility) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Posting defers the animation until after layout, when height holds the real measured
        // value needed for the start offset.
        view.post(object : Runnable {
            override fun run() {
                // 布局完成后从自身高度处平滑滑入
                if (view.visibility == View.VISIBLE) {
                    view.translationY = view.height.toFloat()
                    view.animate().translationY(0f).start()
                }
            }
        })
    }

    /**
     * 动态设置编码码率
     *
     */
    fun configVideoBitrateVBR(tempPath: String, mOutputWidth: Int, mOutputHeight: Int, rationFactor: Float, mEncodeCodec: MediaCodec) {
        // Leaves the source bitrate when the output is not much smaller than the input, otherwise
        // uses a size-based rate; if the metadata bitrate is missing nothing is changed.
        val inputVideo = VideoUitls.getVideoInfo(tempPath)
        if (!TextUtils.isEmpty(inputVideo.bitrate)) {
            try {
                val originalBitrate = inputVideo.bitrate!!.toInt()
                run {
                    val in_w = inputVideo.videoWidth
                    val in_h  = inputVideo.videoHeight
                    if (!TextUtils.isEmpty(in_w) && !TextUtils.isEmpty(in_h)) {
                        // When either output dimension is at most rationFactor of the input, for
                        // example 960/1920 = 0.5 with a factor of 0.5, the source bitrate is
                        // applied unchanged.
                        if (mOutputWidth / in_w!!.toFloat() <= rationFactor) {
                            setVideoBitrateVbr(originalBitrate, mEncodeCodec)
                            return@run
                        } else if (mOutputHeight / in_h!!.toFloat() <= rationFactor) {
                            setVideoBitrateVbr(originalBitrate, mEncodeCodec)
                            return@run
                        }
                    }
                    // For 1280x720 getBitrate gives 2764800; whether or not the source bitrate
                    // exceeds that, the encoder receives this size-derived rate.
                    val outBitrate = getBitrate(mOutputWidth, mOutputHeight).toInt()
                    if (originalBitrate > outBitrate) {
                        setVideoBitrateVbr(outBitrate, mEncodeCodec)
                    } else {
                        setVideoBitrateVbr(getBitrate(mOutputWidth, mOutputHeight).toInt(), mEncodeCodec)
                    }
                }
                LogUtils.d("configVideoBitrateVBR", "动态设置码率：" + "originalBitrate=" + originalBitrate + " " + tempPath
                        + " in_w=" + inputVideo.videoWidth + " in_h=" + inputVideo.videoHeight + " out_w=" + mOutputWidth + " in_h=" + mOutputHeight + " \n")
            } catch (throwable: Exception) {
                throwable.printStackTrace()
                // If parsing fails, the size-based rate is computed from the input dimensions
                // instead, provided both are present.
                if (inputVideo.videoHeight?.isNotBlank() == true && inputVideo.videoWidth?.isNotBlank() == true) {
                    setVideoBitrateVbr(getBitrate(inputVideo.videoWidth!!.toInt(), inputVideo.videoHeight!!.toInt()).toInt(), mEncodeCodec)
                }
            }
        }
    }

    /**
     * Changes the bitrate of an already running encoder through setParameters, so no reconfigure
     * is needed.
     */
    fun setVideoBitrateVbr(bitrate: Int, mEncodeCodec: MediaCodec) {
        val nowBitrate = Bundle()
        nowBitrate.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate)
        mEncodeCodec.setParameters(nowBitrate)
        LogUtils.d("configVideoBitrateVBR setVideoBitrateVbr", "bitrate =$bitrate")
    }

    /**
     * 获取Bitmap所占内存
     */
    fun getBitmapSize(bitmap: Bitmap): Int {
        // From KitKat, allocationByteCount includes any unused capacity of a reused bitmap;
        // earlier versions fall back to byteCount or row bytes times height.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bitmap.allocationByteCount
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            bitmap.byteCount
        } else bitmap.rowBytes * bitmap.height
    }

    /**
     * Returns false only for a video at 20 Mbps or more that is also larger than 100 MB; missing
     * or unparseable metadata throws inside the try and the file counts as available.
     */
    fun checkBigFileAvailable(path: String): Boolean {
        try {
            // 码率不低于 20Mbps 且文件大于 100MB 时不可用
            val inputVideo = VideoUitls.getVideoInfo(path)
            val inputVideoWidth = inputVideo.videoWidth!!.toLong()
            val inputVideoHeight = inputVideo.videoHeight!!.toLong()
            // Integer division truncates to whole Mbps, so 25600000 bps gives 25 and 19999999 bps
            // gives 19.
            val originalBitrate = inputVideo.bitrate!!.toLong() / 1000000
            LogUtils.e("checkBigFileAvailable","videoInfo=$inputVideo")
            if (originalBitrate >= 20) {
                // 100 * 1024 * 1024 is 104857600 bytes.
                if (FileUtils.getFileSize(path) > 100 * 1024 * 1024) {
                    return false
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        return true
    }

    /**
     * Accepts a path only for an existing file larger than 0 bytes and at most 500 MB, that is
     * 524288000 bytes.
     */
    fun checkFileAvailable(path: String) : Boolean {
        return checkFileAvailable(File(path))
    }

    private fun checkFileAvailable(file: File): Boolean {
        return file.exists() && FileUtils.getFileSize(file.absolutePath) <= 500 * 1024 * 1024 && FileUtils.getFileSize(file.absolutePath) > 0
    }

    /**
     * Scales only the alpha channel and keeps the RGB channels.
     */
    fun changeAlpha(color: Int, fraction: Float): Int {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        val originalAlpha = Color.alpha(color)
        // The product is truncated, for example alpha 128 with fraction 0.5 gives 64 and alpha 255
        // with 0.3 gives 76.
        val newAlpha = (originalAlpha * fraction).toInt()
        return Color.argb(newAlpha, red, green, blue)
    }

    /**
     * 根据宽高计算码率
     */
    fun getBitrate(width: Int, height: Int): Double {
        // The constants reduce to width * height * 3, for example 1920x1080 gives 6220800.
        return (width * height) * 1.5 * 8 * 0.25 * 100 / 100f
    }

    /**
     * 计算 v 在 start 到 end 之间所占的百分比
     */
    fun percentage(start: Float, end: Float, v: Float): Float {
        // For start 10, end 20 and v 15 this gives 50; v outside the range gives a value below 0
        // or above 100, and start equal to end divides by zero, giving infinity or NaN rather than
        // an exception.
        return (v - start) * 100 / (end - start)
    }

    /**
     * Inverse of percentage: 50 percent of 10 to 20 gives 15.
     */
    fun range(percentage: Int, start: Float, end: Float): Float {
        return (end - start) * percentage / 100f + start
    }
}
