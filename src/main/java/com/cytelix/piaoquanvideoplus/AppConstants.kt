/*
 * Fixes the running flavour when the object is first used and exposes per-flavour settings;
 * appType gives the flavour's number, which App sends as the app type in every request's common
 * params.
 */
package com.cytelix.piaoquanvideoplus

import com.cytelix.module.http.http.HttpService

/**
 * The flavour this build runs as, and its per-flavour settings. The build's choice is the setting
 * "pq.flavour" (system property: piaoquan, duoshan, happy_planet or community; unset, piaoquan);
 * SplashActivity routes the other flavours. A test may set [flavour].
 */
object AppConstants {

    /**
     * appType is the number each flavour reports; for example COMMUNITY gives 3.
     */
    enum class Flavour(val appType: Int) {
        PIAOQUAN(0),
        DUOSHAN(1),
        HAPPY_PLANET(2),
        COMMUNITY(3)
    }

    /**
     * The property is upper-cased before valueOf, so "happy_planet" gives HAPPY_PLANET; a value
     * matching no constant throws IllegalArgumentException when the object is initialised.
     */
    @JvmStatic
    var flavour: Flavour = System.getProperty("pq.flavour")?.let { Flavour.valueOf(it.uppercase()) } ?: Flavour.PIAOQUAN

    /**
     * Keys and secrets are not in the code: they stay empty until the build supplies them. The
     * agreement pages are named on the API host (through HttpService.apiUrl, as the API URLs).
     */
    class FlavourConfig(
        val appType: Int,
        val wxAppId: String = "",
        val wxAppSecret: String = "",
        val phoneNumberAuthSecret: String = "",
        val softAgreement: String = "",
        val userAgreement: String = "",
        /** bizType to the download URL of its video tail. */
        val videoTailRes: Map<String, String> = emptyMap()
    )

    /**
     * Builds a new config on each call; only appType and the two agreement pages are set, and the
     * rest keep their defaults.
     */
    fun get(): FlavourConfig = FlavourConfig(
        appType = flavour.appType,
        softAgreement = HttpService.apiUrl("https://api.example/agreement/software.html"),
        userAgreement = HttpService.apiUrl("https://api.example/agreement/user.html")
    )

    fun appType(): Int = flavour.appType

    fun isPiaoquan(): Boolean = flavour == Flavour.PIAOQUAN

    fun isDuoShan(): Boolean = flavour == Flavour.DUOSHAN

    fun isHappyPlanet(): Boolean = flavour == Flavour.HAPPY_PLANET

    fun isCommunity(): Boolean = flavour == Flavour.COMMUNITY

    /**
     * JvmName keeps this property getter from clashing with the isPiaoquan() function of the same
     * JVM name; the other three properties do the same.
     */
    @get:JvmName("isPiaoquanFlavour")
    val isPiaoquan: Boolean
        get() = isPiaoquan()

    @get:JvmName("isDuoShanFlavour")
    val isDuoShan: Boolean
        get() = isDuoShan()

    @get:JvmName("isHappyPlanetFlavour")
    val isHappyPlanet: Boolean
        get() = isHappyPlanet()

    @get:JvmName("isCommunityFlavour")
    val isCommunity: Boolean
        get() = isCommunity()
}
