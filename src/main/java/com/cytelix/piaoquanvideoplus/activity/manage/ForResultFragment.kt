/*
 * Launches an activity from a fragment and passes its returned Intent to one stored listener.
 * Callers take the shared instance and call startActivityForResult with a listener. The platform's
 * onActivityResult callback then forwards only a matching, non-null result to that listener.
 */
package com.cytelix.piaoquanvideoplus.activity.manage

import android.app.Fragment
import android.content.Intent

class ForResultFragment : Fragment() {
    private var mListener: OnResultListener<Intent>? = null
    private var REQUEST_CODE: Int = 1
    private var RESULT_CODE = 2

    companion object {
        var mFragment: ForResultFragment? = null
        /**
         * Creates the fragment on the first call and returns that same instance on every later
         * call.
         */
        fun getInstance(): ForResultFragment {
            if (mFragment == null) {
                mFragment = ForResultFragment()
            }
            return mFragment as ForResultFragment
        }
    }

    fun startActivityForResult(intent: Intent, listener: OnResultListener<Intent>) {
        // The listener is stored before launching so it is in place when the result arrives. A
        // later call replaces it.
        mListener = listener
        startActivityForResult(intent, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with result code 2 is forwarded.
        if (resultCode == RESULT_CODE && requestCode == REQUEST_CODE) {
            if (data != null) {
                if (mListener != null) {
                    mListener!!.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }
}
