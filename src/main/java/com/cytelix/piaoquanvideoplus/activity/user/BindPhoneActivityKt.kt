/*
 * Click modes for BindPhoneActivity's main button, stored in its status field.
 */
@file:JvmName("BindPhoneActivityKt")

package com.cytelix.piaoquanvideoplus.activity.user

const val BUTTON_STATUS_DEFAULT = 1

const val BUTTON_STATUS_VERIFY_CODE = 2 // 点击验证码验证

const val BUTTON_STATUS_GET_CODE = 3 // 点击获取验证码
