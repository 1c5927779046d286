/*
 * Being an object, one instance serves every view it is set on, and it holds no state.
 */
package com.cytelix.piaoquanvideoplus.activity

import android.view.View

object SerachWindowNoOpClickListener : View.OnClickListener {
  /**
   * The handler is empty. Setting it still makes a view clickable, so taps stop there.
   */
  override fun onClick(v: View) {}
}
