/*
 * A Runnable that calls restartApp on the App instance each time it runs.
 */
package com.cytelix.piaoquanvideoplus.util

import com.cytelix.piaoquanvideoplus.App

val RestartAppRunnable = Runnable { App.get().restartApp() }
