/*
 * Tracks connectivity through one NetInfoModule and passes each change to the listeners in a
 * shared map. registerNetModule builds and resumes the module. Its callback reads the type through
 * getStatus. unRegisterNetModule pauses the module and drops it.
 */
package com.cytelix.piaoquanvideoplus.common

import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.NetworkUtil
import com.cytelix.piaoquanvideoplus.App
import com.shuyu.gsyvideoplayer.utils.NetInfoModule
import java.util.concurrent.ConcurrentHashMap

/**
 * 网络状态分发
 */
object NetDispatchModule {
    var mNetInfoModule: NetInfoModule? = null
    /**
     * Listeners are keyed by their class name string, so the map holds at most one listener per
     * class. It stays null until registerNetModule first runs.
     */
    var mRegisterMap: ConcurrentHashMap<Any, OnNetListener>? = null

    enum class NetStatus {
        NETWORK_2G,
        NETWORK_3G,
        NETWORK_4G,
        NETWORK_WIFI,
        NETWORK_NO,
        NETWORK_UNKNOWN,
    }

    fun registerNetModule() {
        // Builds and starts the module when none is active; the listener map is built only once.
        if (mNetInfoModule == null) {
            mNetInfoModule = NetInfoModule(
                App.get()
            ) {
                // getStatus is called again for each listener, so each one gets the type that is
                // current when it is notified.
                mRegisterMap?.forEach { _, v ->
                    v.onChange(getStatus())
                }
            }
            if (mRegisterMap == null) mRegisterMap = ConcurrentHashMap()
            mNetInfoModule?.onHostResume()
        }
    }

    fun unRegisterNetModule() {
        mNetInfoModule?.onHostPause()
        // The listener map is kept, so earlier listeners are notified again after a later
        // registerNetModule.
        mNetInfoModule = null
    }

    fun setNetListener(listener: OnNetListener) {
        LogUtils.d("NetDispatchModule", "setNetListener-${listener.javaClass.toString()}")
        // Both branches store the listener under its class name, replacing any listener of the
        // same class. While the map is still null, nothing is stored.
        if (mRegisterMap?.contains(listener.javaClass.classes) == false) {
            mRegisterMap?.put(listener.javaClass.toString(), listener)
        } else {
            mRegisterMap?.put(listener.javaClass.toString(), listener)
        }
    }

    fun removeNetListener(listener: OnNetListener) {
        LogUtils.d("NetDispatchModule", "removeNetListener-${listener.javaClass.toString()}")
        // Removal goes by class name, so it drops whichever instance of that class is stored.
        mRegisterMap?.remove(listener.javaClass.toString())
    }

    private fun getStatus(): NetStatus {
        val networkType = NetworkUtil.getNetworkType(App.get())
        // Codes 1 to 4 map to Wi-Fi, 2G, 3G and 4G. Any other value, such as 0 or 5, yields
        // NETWORK_UNKNOWN.
        return when (networkType) {
            1 -> {
                NetStatus.NETWORK_WIFI
            }

            2 -> {
                NetStatus.NETWORK_2G
            }

            3 -> {
                NetStatus.NETWORK_3G
            }

            4 -> {
                NetStatus.NETWORK_4G
            }

            else -> {
                NetStatus.NETWORK_UNKNOWN
            }
        }
    }

    interface OnNetListener {
        fun onChange(status: NetStatus)
    }
}
