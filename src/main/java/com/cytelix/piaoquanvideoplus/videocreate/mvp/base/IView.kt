/*
 * Lets a screen take part in the presenter registry. Every member has a no-op or null default, so
 * implementers override only what they need.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.base

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

interface IView {
    fun getRecyclerView(): RecyclerView? {
       return null;
    }

    fun getViewContext(): Context? {
        return null;
    }

    fun onResponseData(t: IBaseModelEntity?) {
           
    }

    fun onRequestStart() {
        
    }

    fun onRequestEnd() {
        
    }

    fun onRequestError(message: String) {
        
    }

    /**
     * Used for view types the registry does not match. Returning null leaves the view without a
     * presenter.
     */
    fun getPersenter() : IPersenter? {
        return null
    }
}
