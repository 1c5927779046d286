/*
 * Callback that receives an activity's result codes and its non-null returned Intent.
 */
package com.cytelix.piaoquanvideoplus.activity.manage

import android.content.Intent

interface OnResultListener<T : Intent> {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: T)
}
