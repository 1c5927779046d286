/*
 * Stand-in for the app's API server: the endpoints of CommonApi (pq/api/CommonApi.kt), base path /commonapi/.
 * Add your part's endpoints under its marker.
 */
package com.cytelix.stub.apiserver

object CommonApiRoutes {

    /** The age brackets by decade of birth, newest first (itemId 1 is 00后). */
    private val ages = listOf("00后", "90后", "80后", "70后", "60后", "50后")

    /** The bracket (itemId) of someone [age] years old this year; born after the 00s or before the 50s, the nearest one. */
    fun ageRegionCode(age: Int): Int {
        val decade = (java.time.Year.now().value - age) / 10 * 10
        return ((2000 - decade) / 10).coerceIn(0, ages.lastIndex) + 1
    }

    fun register(r: Routes): Unit = with(r) {
        // -- common report --
        on(listOf(COMMON + "statistics/uploadLogFromFrontend", COMMON + "statistics/uploadClickInfo")) { c ->
            RequestApiRoutes.report(c)
        }

        // -- user --
        // The profile page's age brackets (CommonDataConfig), item "user_age".
        on(COMMON + "common/loadCommonDataConfig") { c ->
            ok(if (c.str("itemBelong") == "user_age") ages.mapIndexed { i, name -> mapOf("itemId" to i + 1, "nameZhCn" to name) } else emptyList())
        }

        // -- upload --

        // -- push, ads, reports --

    }
}
