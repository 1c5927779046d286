/*
 * Checks that calling thirdSDKInit on the application installs BlockCanary with the app's own
 * AppBlockCanaryContext, read back through BlockCanaryContext.get().
 */
package com.cytelix.piaoquanvideoplus.apm

import com.cytelix.piaoquanvideoplus.App
import com.github.moduth.blockcanary.BlockCanaryContext
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThirdSdkInitTest {
    @Test
    fun acceptingTheProtocolInstallsBlockCanaryWithTheAppsContext() {
        App.get().thirdSDKInit()
        assertTrue(BlockCanaryContext.get() is AppBlockCanaryContext)
    }
}
