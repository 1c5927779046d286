/*
 * Event with a login flag that defaults to true.
 */
package com.cytelix.piaoquanvideoplus.common

data class LoginEvent(var login: Boolean = true)
