/*
 * Groups one user's activity counts, unread tallies, user code and settings into a single
 * immutable value; with no default arguments, every field must be supplied at construction.
 */
package com.cytelix.piaoquanvideoplus.bean

data class UserInfoExt(val favoriteCount: Int,
                       val recordCount: Int,
                       val shareCount: Int,
                       val uid: Int,
                       val unReadFansCount: Int,
                       val unReadMoney: Int,
                       val unReadMsg: Int,
                       val unReadVideoCount: Int,
                       val userCode: String,
                       val userSetting: UserSetting,
                       val videoCount: Int,
                       val yesterdayPlayCount: Int
)
