/*
 * Fills the sex and age section of the settings screen from the user header response. It copies
 * sex and age region code into the activity and applies the sex. It then loads the "user_age"
 * config list and binds it to the age grid as an adapter with spacing and three columns. Tapping
 * an age stores its item id as the activity's age region code and redraws the grid to move the
 * highlight.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CommonService
import com.cytelix.piaoquanvideoplus.bean.CommonDataConfig
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.shuyu.gsyvideoplayer.utils.CommonUtil

class UserHeaderSubscriber(private val activity: MineInfoSettingActivity) : BaseResponseSubscriber<UserMainHeaderBean>() {

    override fun responseOnNext(userInfo: UserMainHeaderBean) {
            activity.mSex = userInfo.userExtInfoVO.sex
            // Stored before the config request so the adapter built in the callback starts with
            // the current selection.
            activity.mAgeRegionCode = userInfo.userExtInfoVO.ageRegionCode
            activity.setSex(userInfo.userExtInfoVO.sex)

            activity.mRxManager.add(
                CommonService.getInstance().loadCommonDataConfig("user_age")
                    .subscribe(object : BaseResponseSubscriber<List<CommonDataConfig>>() {
                        override fun responseOnNext(it: List<CommonDataConfig>) {
                            val mAgeAdapter = MineInfoSettingActivity.AgeAdapter(R.layout.layout_item_age, it.toMutableList()).apply {
                                selectedAge = activity.mAgeRegionCode
                            }

                            activity.findViewById<RecyclerView>(R.id.age_list).adapter = mAgeAdapter
                            activity.findViewById<RecyclerView>(R.id.age_list).addItemDecoration(
                                MineInfoSettingActivity.AgeItemItemDecoration(
                                    CommonUtil.dip2px(
                                        activity,
                                        6f
                                    )
                                )
                            )

                            activity.findViewById<RecyclerView>(R.id.age_list).layoutManager = GridLayoutManager(activity, 3)

                            mAgeAdapter.setOnItemClickListener { adapter, view, position ->
                                val item = mAgeAdapter.getItem(position)
                                activity.mAgeRegionCode = item!!.itemId

                                mAgeAdapter.selectedAge = activity.mAgeRegionCode
                                // A full refresh redraws both the previously selected cell and the
                                // newly selected one.
                                mAgeAdapter.notifyDataSetChanged()
                            }
                        }
                    })
            )
    }
}
