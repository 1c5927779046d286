/*
 * Event with a login flag that defaults to false.
 */
package com.cytelix.piaoquanvideoplus.common

data class LogoutEvent(var login: Boolean = false)
