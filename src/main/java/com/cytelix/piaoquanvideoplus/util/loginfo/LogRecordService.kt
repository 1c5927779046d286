package com.cytelix.piaoquanvideoplus.util.loginfo

import android.util.Log

object LogRecordService {

    const val TAG = "LogRecordService"

    //ijk player log
    const val IJK_PLAYER_TAG = "IJKMEDIA"
    /**
     * Recent player error lines, shared by the listener and getPlayerErrorLog; once more than 100
     * are held, each add first drops the oldest.
     */
    private val mCachedPlayerErrorLogs = LimitList<LogLine>(100)

    fun getPlayerErrorLog(): String {
        val stringBuffer = StringBuilder()
        runCatching {
            if (mCachedPlayerErrorLogs.isNotEmpty()) {
                // Copies the buffer before reversing, so the result lists newest lines first and
                // the stored order is left as it is.
                ArrayList<LogLine>().let {
                    it.addAll(mCachedPlayerErrorLogs)
                    it.reverse()
                    it.forEach { log ->
                        val de = log.logOutput.trimEnd()
                        stringBuffer.append(log.timestamp)
                            .append("-->")
                            .append(de)
                            .append("\n")
                    }
                }
            } else {
                stringBuffer.append("cached player error log is empty! why ...")
            }

        }.onFailure {
            // On failure, the error message is appended after whatever lines were already written.
            stringBuffer.append(it.localizedMessage)
        }

        Log.e("errorLog","=============>>> "+Thread.currentThread().name +" \n "+stringBuffer)

        return stringBuffer.toString()
    }

    fun startRecordLog() {
        // The listener is registered before start so that the first batch is not missed; it keeps
        // only ERROR-level lines tagged IJKMEDIA.
        LogInfoManager.getInstance().registerListener { lines ->
            runCatching {
               lines.forEach {
                   if (it.tag == IJK_PLAYER_TAG) {
                       if (it.logLevel == Log.ERROR) {
                           mCachedPlayerErrorLogs.add(it)
                       }
                   }
               }
            }
        }
        LogInfoManager.getInstance().start()
    }

    fun stopRecordLog() {
        LogInfoManager.getInstance().stop()
    }

    class LimitList<T>(private val maxCount: Int) : ArrayList<T>() {
        override val size: Int
            get() = super.size

        override fun add(element: T): Boolean {
            // With maxCount 100, an add at size 101 removes index 0 and then appends.
            if (this.size > this.maxCount) {
                this.removeAt(0)
            }
            return super.add(element)
        }
    }
}
