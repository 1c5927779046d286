/*
 * Fragment base that registers itself with MVPModelManagement each time its view is created, and
 * unregisters in onDestroy.
 */
package com.cytelix.piaoquanvideoplus.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cytelix.piaoquanvideoplus.videocreate.mvp.MVPModelManagement
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IView

abstract class BaseMVPFragment: BaseFragment(), IView {

    private var mFragmentView:View ? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // This is the same object as BaseFragment's mRootView, which is reused. Registration
        // repeats each time the view is recreated, but unregistration happens only once, in
        // onDestroy.
        mFragmentView = super.onCreateView(inflater, container, savedInstanceState)
        MVPModelManagement.register(this)
        return mFragmentView
    }

    fun getRootView(): View? {
        return mFragmentView
    }

    override fun onDestroy() {
        super.onDestroy()
        MVPModelManagement.unRegister(this)
    }
}
