package com.cytelix.piaoquanvideoplus.service

/**
 * Posted to have the unread message counts fetched again; the running message service answers
 * with an UnReadInfo event.
 */
class RequestUnReadInfo
