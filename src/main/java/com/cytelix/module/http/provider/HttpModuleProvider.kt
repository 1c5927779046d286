/*
 * Supplies an application Context and common HTTP parameters, and receives HTTP error codes.
 */
package com.cytelix.module.http.provider

import android.content.Context
import com.cytelix.module.http.bean.HttpCommonParams

public interface HttpModuleProvider {
    fun getApplicationContext(): Context
    fun onHttpErrorCode(errorCode: Int)
    fun injectHttpCommonParams(): HttpCommonParams
}
