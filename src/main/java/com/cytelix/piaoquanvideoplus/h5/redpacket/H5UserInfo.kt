package com.cytelix.piaoquanvideoplus.h5.redpacket

/*协议中传输的用户信息*/
data class H5UserInfo(
        val uid          : Int,
        val accessToken  : String,
        val avatarUrl    : String,
        val nickName     : String,
        val machineCode  : String

)
