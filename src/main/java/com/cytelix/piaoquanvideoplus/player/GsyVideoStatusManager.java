/*
 * Keeps two process-wide player flags: whether the player is fullscreen, and whether fullscreen
 * was entered by a tap.
 */
package com.cytelix.piaoquanvideoplus.player;

import com.shuyu.gsyvideoplayer.utils.Debuger;

public class GsyVideoStatusManager {
    private boolean isFullScreen ;
    private static GsyVideoStatusManager gsyVideoStatusManager ;
    private boolean clickToFullScreen;//是否由点击到全屏

    private GsyVideoStatusManager() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share a single instance.
     */
    public static synchronized GsyVideoStatusManager instance(){
        if (gsyVideoStatusManager == null) {
            gsyVideoStatusManager = new GsyVideoStatusManager() ;
        }
        return gsyVideoStatusManager ;
    }

    public boolean isFullScreen() {
        // Logs an empty message on every read.
        Debuger.printfError("");
        return isFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public boolean isClickToFullScreen() {
        return clickToFullScreen;
    }

    public void setClickToFullScreen(boolean clickToFullScreen) {
        this.clickToFullScreen = clickToFullScreen;
    }
}
