/*
 * Routes each result request through a single shared ForResultFragment, which is moved onto the
 * calling activity before it starts the intent with the listener.
 */
package com.cytelix.piaoquanvideoplus.activity.manage

import android.app.Activity
import android.content.Intent

/**
 * Starts an activity for a result through the shared ForResultFragment, which is moved onto the
 * given activity first; the listener gets the result the fragment forwards.
 */
class StartActivityForResultManager(private val activity: Activity) {
    fun startActivityForResult(intent: Intent, listener: OnResultListener<Intent>) {
        val fragment = ForResultFragment.getInstance()
        // A fragment belongs to one manager at a time. When it sits on another activity, it is
        // removed there first; fragmentManager is null when it sits on none.
        if (fragment.activity !== activity) {
            fragment.fragmentManager?.let {
                it.beginTransaction().remove(fragment).commitAllowingStateLoss()
                it.executePendingTransactions()
            }
            val manager = activity.fragmentManager
            manager.beginTransaction().add(fragment, "ForResultFragment").commitAllowingStateLoss()
            // Runs the add now rather than later, so the fragment is attached by the time
            // startActivityForResult is called on it below.
            manager.executePendingTransactions()
        }
        fragment.startActivityForResult(intent, listener)
    }
}
