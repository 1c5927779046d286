package com.cytelix.piaoquanvideoplus.service

/**
 * The periodic job that fetches the unread message counts.
 */
class MessageJobService : BaseJobService() {
    override fun doJob() {
        UnReadInfoRequester.request()
    }
}
