/*
 * Stand-in for the app's API server: the endpoints of CommonApi (pq/api/CommonApi.kt), base path /commonapi/.
 * Add your part's endpoints under its marker.
 */
package com.cytelix.stub.apiserver

object CommonApiRoutes {

    fun register(r: Routes): Unit = with(r) {
        // -- common report (issue 5) --
        on(listOf(COMMON + "statistics/uploadLogFromFrontend", COMMON + "statistics/uploadClickInfo")) { c ->
            RequestApiRoutes.report(c)
        }

        // -- user (issue 8) --

        // -- upload (issue 11) --

        // -- push, ads, reports (issue 17) --

    }
}
