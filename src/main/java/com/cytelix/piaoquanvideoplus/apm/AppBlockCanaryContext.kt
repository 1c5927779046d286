package com.cytelix.piaoquanvideoplus.apm

import com.github.moduth.blockcanary.BlockCanaryContext

/**
 * BlockCanary's settings for the app; its defaults stand.
 */
class AppBlockCanaryContext : BlockCanaryContext()
