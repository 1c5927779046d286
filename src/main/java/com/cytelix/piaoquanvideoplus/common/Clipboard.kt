/*
 * Reads the system clipboard for text wrapped in one of two marker pairs and turns it into actions
 * or report data. Text in the older pair holds a Base64ZipUtils-compressed VideoBean JSON. Text in
 * the newer pair holds ClipBoardData JSON: its data part may carry a VideoBean and its reportData
 * part carries launch-report fields, and either part may be LZString-compressed. doClipboardAction
 * opens MainActivity with a decoded video through insertVideo, which then clears the clipboard,
 * while the getClipboard functions only pass parsed parts to callbacks. getAppLaunchReportParams
 * merges launch type, channel, clipboard report fields and caller parameters into one JSON string.
 */
package com.cytelix.piaoquanvideoplus.common

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.activity.SplashActivity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.util.Base64ZipUtils
import com.cytelix.piaoquanvideoplus.util.LZString

/**
 * Returns true whenever the text matches either marker pair, even if no video is decoded or type
 * is not 1. It returns false for an empty or unmatched clipboard, when isPiaoquan is false, or
 * when decoding throws.
 */
fun doClipboardAction(context: Context, currentActivity: Activity): Boolean {
    if (!AppConstants.isPiaoquan()) return false
    try {
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var clipData: ClipData? = null
        var text: String? = null
        // A failed read is logged and leaves text as it was, so the checks below return false
        // instead of leaving the function.
        try {
            clipData = cmb.primaryClip
            text = clipData?.getItemAt(0)?.text.toString()
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        Log.e("clipboard", text.toString())
        if (!TextUtils.isEmpty(text) && text!!.startsWith(CLIP_FLAG_PREFIX) && text.endsWith(CLIP_FLAG_SUFFIX)) {
            // replace removes every occurrence of the markers, not only the ones at the ends,
            // before decompressing.
            val data = Base64ZipUtils.decompressData(text.replace(CLIP_FLAG_PREFIX, "").replace(CLIP_FLAG_SUFFIX, ""))
            Log.e("clipboard", data.toString())
            if (!TextUtils.isEmpty(data)) {
                // An empty decompression result skips the launch, but the function still returns
                // true because the marker matched.
                val videoBean = Gson().fromJson<VideoBean>(data, VideoBean::class.java)
                insertVideo(currentActivity, videoBean)
            }
            return true
        } else {
            if (TextUtils.isEmpty(text)) return false
            if (!(text!!.startsWith(CLIP_FLAG_PREFIX_NEW) && text.endsWith(
                    CLIP_FLAG_SUFFIX_NEW
                ))
            ) return false
            Log.e("clipboard", text.toString())
            val clipBoardData = Gson().fromJson<ClipBoardData>(
                text.replace(CLIP_FLAG_PREFIX_NEW, "")
                    .replace(CLIP_FLAG_SUFFIX_NEW, ""), ClipBoardData::class.java
            )
            val d = clipBoardData.data.content
            // Content that Gson parsed as a JSON object or number is not a String, so the safe
            // cast yields null and no video is inserted.
            var content = d as? String
            if (clipBoardData.type == 1) {
                if(content != null){
                    // The content is decompressed only when isEncoded is exactly 1; otherwise the
                    // string is parsed as plain VideoBean JSON.
                    if (clipBoardData.data.isEncoded == 1) {
                        content = LZString.decompressFromBase64(content)
                    }
                    Log.e("clipboard", " decodeContent = $content");
                    if (!TextUtils.isEmpty(content)) {
                        val videoBean = Gson().fromJson<VideoBean>(content, VideoBean::class.java)
                        insertVideo(currentActivity, videoBean)
                    }
                }

            }
            return true
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}

/**
 * The callback runs only for new-format text with non-null reportData content. An empty clipboard
 * makes the !! throw, and the catch means the callback is then never called.
 */
fun getClipboardReportData(context: Context, callback: (JsonObject) -> Unit) {
    val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    try {
        var text = cmb.primaryClip!!.getItemAt(0).text.toString()
        if (!TextUtils.isEmpty(text) && text.startsWith(CLIP_FLAG_PREFIX_NEW) && text.endsWith(
                CLIP_FLAG_SUFFIX_NEW
            )
        ) {
            val clipBoardData = Gson().fromJson<ClipBoardData>(
                text.replace(CLIP_FLAG_PREFIX_NEW, "")
                    .replace(CLIP_FLAG_SUFFIX_NEW, ""), ClipBoardData::class.java
            )
            var className = clipBoardData.reportData.content;
            if (className != null) {
                // Any non-zero flag triggers decompression, but only a flag of 1 re-parses the
                // result as JSON below.
                if (clipBoardData.reportData.isEncoded != 0) {
                    className = LZString.decompressFromBase64(className.toString())
                }
                // With flag 1, the decompressed string is parsed into maps and lists and then
                // turned into a tree. With flag 0, Gson has already read the JSON object into a
                // map, which is turned straight into a tree. If the tree is not an object,
                // asJsonObject throws and the catch absorbs it.
                var element = if (clipBoardData.reportData.isEncoded == 1) {
                    val obj = Gson().fromJson<Any>(className.toString(), Any::class.java)
                    Gson().toJsonTree(obj)
                } else {
                    Gson().toJsonTree(className)
                }
                val jsonObject = element.asJsonObject;
                callback(jsonObject)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Follows the same new-format video path as doClipboardAction but hands the VideoBean to the
 * callback instead of opening MainActivity. The callback is skipped for old-format text, type
 * other than 1, or empty decoded content.
 */
fun getClipboardVideoBean(context: Context, callback: (VideoBean) -> Unit) {
    val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    try {
        var text = cmb.primaryClip!!.getItemAt(0).text.toString()
        if (TextUtils.isEmpty(text)) return
        if (text.startsWith(CLIP_FLAG_PREFIX_NEW) && text.endsWith(CLIP_FLAG_SUFFIX_NEW)) {
            val clipBoardData = Gson().fromJson<ClipBoardData>(
                text.replace(CLIP_FLAG_PREFIX_NEW, "")
                    .replace(CLIP_FLAG_SUFFIX_NEW, ""), ClipBoardData::class.java
            )
            val d = clipBoardData.data.content
            var content = d as? String
            if (clipBoardData.type == 1) {
                if(content != null){
                    if (clipBoardData.data.isEncoded == 1) {
                        content = LZString.decompressFromBase64(content)
                    }
                    Log.e("clipboard", " decodeContent = $content");
                    if (!TextUtils.isEmpty(content)) {
                        val videoBean = Gson().fromJson<VideoBean>(content, VideoBean::class.java)
                        callback(videoBean);
                    }
                }

            }
            return
        } else {
            return
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return
}

/**
 * For any new-format text, calls back with data.cutBoardInfo, or "" when that field is absent.
 * Unmatched or unreadable clipboard text gives no callback.
 */
fun getClipboardCutBoardInfo(context: Context, callback: (String) -> Unit) {
    val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    try {
        var text = cmb.primaryClip!!.getItemAt(0).text.toString()
        if (TextUtils.isEmpty(text)) return
        if (text.startsWith(CLIP_FLAG_PREFIX_NEW) && text.endsWith(CLIP_FLAG_SUFFIX_NEW)) {
            val clipBoardData = Gson().fromJson<ClipBoardData>(
                text.replace(CLIP_FLAG_PREFIX_NEW, "")
                    .replace(CLIP_FLAG_SUFFIX_NEW, ""), ClipBoardData::class.java
            )
            val d = clipBoardData.data.cutBoardInfo
            callback(d ?: "");
            return
        } else {
            return
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return
}

/**
 * Does nothing while SplashActivity is current, compared by simple class name.
 * FLAG_ACTIVITY_NEW_TASK lets the start go through even when the given activity is not in a normal
 * task state.
 */
private fun insertVideo(currentActivity: Activity,videoBean: VideoBean) {
    if (currentActivity.javaClass.simpleName != SplashActivity::class.java.simpleName) {
        val intent = Intent(currentActivity, MainActivity::class.java)
        intent.putExtra("fromRouter", true)
        intent.putExtra("insertVideo", videoBean)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        currentActivity.startActivity(intent)
        // Clearing after the launch means the same clipboard text cannot trigger a second insert
        // on a later doClipboardAction call.
        clearClipBoardContent(currentActivity)
    }
}

/**
 * The old pair wraps compressed VideoBean JSON and the new pair wraps raw ClipBoardData JSON;
 * every parser here matches both startsWith and endsWith.
 */
const val CLIP_FLAG_PREFIX = "【&PQ&]"
const val CLIP_FLAG_SUFFIX = "[&PQ&】"
const val CLIP_FLAG_PREFIX_NEW = "【&PQSPD&]"
const val CLIP_FLAG_SUFFIX_NEW = "[&PQSPD&】"

/**
 * Replaces the clip with empty plain text, so every reader in this file sees empty text and
 * returns early.
 */
fun clearClipBoardContent(activity: Activity) {
    val mClipData: ClipData = ClipData.newPlainText("", "")
    val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(mClipData)
}

/**
 * On Android 10 and later, clipboard reads are restricted to the focused foreground app, so the
 * action is posted to the decor view's message queue instead of running at once. Older versions
 * run it synchronously.
 */
fun safeGetClipboardContent(activity: Activity, action: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        activity.window.decorView.post(action)
    } else {
        action()
    }
}

/**
 * Example: a cold launch with an empty clipboard and no extras gives coldLaunchType
 * "userActiveOpen", isFirstLaunch 0 or 1, and downloadChannel. Old- or new-format clipboard text
 * adds launchParams and replaces the launch type with "appRecall".
 */
fun getAppLaunchReportParams(
    context: Context,
    isColdLaunch: Boolean = true,
    extraParams: Map<String, String> = emptyMap()
): String {
    var text: String? = null;
    val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    try {
        text = cmb.primaryClip!!.getItemAt(0).text.toString()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // If the caller supplies either launch-type key, no default launch type is written, so the
    // caller's value is the only one.
    val hasCustomParams: Int =
        if (extraParams.containsKey("coldLaunchType") || extraParams.containsKey("hotLaunchType")) 1 else 0
    val jsonObject = JsonObject();
    try {
        if(hasCustomParams == 0){
            if(isColdLaunch){
                jsonObject.addProperty("coldLaunchType", "userActiveOpen")

                // isFirstLaunch is written only for cold launches without custom launch-type keys.
                jsonObject.addProperty(
                    "isFirstLaunch",
                    if (App.get().isFirstLaunch()) 1 else 0
                )
            }else{
                jsonObject.addProperty("hotLaunchType", "userActiveOpen")
            }
        }

        jsonObject.addProperty(
            "downloadChannel",
            App.get().channel
        )
        if (!TextUtils.isEmpty(text) && text!!.startsWith(CLIP_FLAG_PREFIX) && text.endsWith(
                CLIP_FLAG_SUFFIX
            )
        ) {

            jsonObject.addProperty("launchParams", text)
            if(hasCustomParams == 0){
                if (isColdLaunch) {
                    jsonObject.addProperty("coldLaunchType", "appRecall");
                } else {
                    jsonObject.addProperty("hotLaunchType", "appRecall");
                }
            }
        } else {

            if (!TextUtils.isEmpty(text) && text!!.startsWith(CLIP_FLAG_PREFIX_NEW) && text.endsWith(
                    CLIP_FLAG_SUFFIX_NEW
                )
            ) {
                jsonObject.addProperty("launchParams", text)
                if(hasCustomParams == 0){
                    if (isColdLaunch) {
                        jsonObject.addProperty("coldLaunchType", "appRecall");
                    } else {
                        jsonObject.addProperty("hotLaunchType", "appRecall");
                    }
                }

                // Report fields are merged only for new-format text; old-format text contributes
                // just launchParams.
                val clipBoardData = Gson().fromJson<ClipBoardData>(
                    text.replace(CLIP_FLAG_PREFIX_NEW, "")
                        .replace(CLIP_FLAG_SUFFIX_NEW, ""), ClipBoardData::class.java
                )
                var reportDataContent = clipBoardData.reportData.content;
                if (reportDataContent != null) {
                    Log.e("appLaunchReportParams", "reportDataContent = $reportDataContent");
                    if (clipBoardData.reportData.isEncoded != 0) {
                        reportDataContent = LZString.decompressFromBase64(reportDataContent.toString())
                    }
                    Log.e("appLaunchReportParams", "decodeContent = $reportDataContent");
                    var jsonElement: JsonElement

                    // The flags work as in getClipboardReportData: any non-zero flag decompresses,
                    // and only 1 re-parses the result as JSON.
                    if (clipBoardData.reportData.isEncoded == 1) {
                        val obj =
                            Gson().fromJson<Any>(
                                reportDataContent.toString(),
                                Any::class.java
                            )
                        jsonElement = Gson().toJsonTree(obj)
                    } else {
                        jsonElement = Gson().toJsonTree(reportDataContent);
                    }
                    Log.e("appLaunchReportParams", "jsonElement $jsonElement")
                    val jsonObj = jsonElement.asJsonObject;
                    Log.e("appLaunchReportParams", "jsonObject $jsonObj")
                    val set = jsonObj.entrySet()
                    // Each value is stored as a string with all double quotes stripped. For
                    // example, {"a":"x","b":2} adds a = x and b = 2. Nested objects and arrays
                    // become their JSON text without quotes.
                    for (entry in set) {
                        val value = entry.value.toString()
                            .replace("\"", "");
                        jsonObject.addProperty(entry.key.toString(), value);
                    }


                }

            }
        }
    } catch (e: Exception) {
        // A failure partway keeps every property added before it, so the result may lack the
        // report fields but still holds launch type and channel.
        Log.e("appLaunchReportParams", "err $e");
        e.printStackTrace();
    }
    // Extras are added last, so they overwrite any same-named property set above, including
    // launchParams or report fields.
    extraParams.keys.forEach { key ->
        val value = extraParams[key];
        jsonObject.addProperty(key, value);
    }

    val result = jsonObject.toString()
    Log.e("appLaunchReportParams", result)
    return result
}


fun forTest() {

}
