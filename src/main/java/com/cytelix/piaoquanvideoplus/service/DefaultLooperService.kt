package com.cytelix.piaoquanvideoplus.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper

/**
 * Where JobScheduler is not available: a started service that fetches the unread message counts
 * every period and on each RequestUnReadInfo.
 */
class DefaultLooperService : Service() {

    companion object {
        private const val EXTRA_PERIOD = "period"

        @JvmStatic
        fun startService(context: Context, periodMs: Long) {
            context.startService(Intent(context, DefaultLooperService::class.java).putExtra(EXTRA_PERIOD, periodMs))
        }

        @JvmStatic
        fun stopService(context: Context) {
            context.stopService(Intent(context, DefaultLooperService::class.java))
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private var periodMs = 0L
    private val loop = object : Runnable {
        override fun run() {
            UnReadInfoRequester.request()
            handler.postDelayed(this, periodMs)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        UnReadInfoRequester.register()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        periodMs = intent?.getLongExtra(EXTRA_PERIOD, 600000L) ?: 600000L
        handler.removeCallbacks(loop)
        handler.post(loop)
        return START_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(loop)
        UnReadInfoRequester.unregister()
        super.onDestroy()
    }
}
