/*
 * Extends BaseAction with one callback for toggling the page.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

interface LinearAction : BaseAction {
    fun onPageToggle()
}
