/*
 * Callback that CommunityTopicFragment forwards to its current child page on re-click.
 */
package com.cytelix.piaoquanvideoplus.community.fragment

interface TabReClickListener {

    fun onTabReClick()
}
