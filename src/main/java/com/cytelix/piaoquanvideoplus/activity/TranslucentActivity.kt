/*
 * Base for activities with no layout of their own (layout id 0); right after base setup, each
 * subclass builds its window in showWindow.
 */
package com.cytelix.piaoquanvideoplus.activity

import android.os.Bundle
import com.cytelix.piaoquanvideoplus.base.BaseActivity

abstract class TranslucentActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showWindow(this)
    }

    override fun getLayoutId(): Int {
        return 0
    }

    abstract fun showWindow(activity: TranslucentActivity)

}
