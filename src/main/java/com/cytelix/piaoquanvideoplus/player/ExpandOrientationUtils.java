/*
 * Switches the attached activity between portrait, landscape and reverse landscape for a video
 * player, driven both by device orientation readings and by taps. attach binds an activity and
 * player into the one shared instance and starts a fresh OrientationEventListener, whose callback
 * drops a reading unless rotation is enabled, debounced, allowed by the system setting, and the
 * player is visible, playing and in the foreground activity. resolveByClick and backToProtVideo
 * request an orientation directly and set mClick, which makes the sensor path hold that
 * orientation until the device is physically turned to match. The fullscreen button icon is
 * updated alongside each orientation request.
 */
package com.cytelix.piaoquanvideoplus.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.cytelix.piaoquanvideoplus.App;
import com.cytelix.piaoquanvideoplus.MainActivity;
import com.cytelix.piaoquanvideoplus.base.BaseActivity;
import com.cytelix.piaoquanvideoplus.common.GuideKt;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class ExpandOrientationUtils {
    /**
     * Written whenever an orientation is requested by the sensor or resolveByClick, but read only
     * through getScreenType.
     */
    private int screenType = 1; //1：竖屏。0：横屏。
    /**
     * True after a tap forced the orientation; while set, the sensor callback requests nothing and
     * only watches for the device reaching a matching pose.
     */
    private boolean mClick = false;
    private boolean mClickLand = false; //是否点击过横屏（物理）
    private boolean mClickPort = false; //是否点击过竖屏（物理）
    private boolean mEnable = true;
    private int mIsLand = 0; //0竖屏，1横屏，2反向横屏
    private boolean mRotateWithSystem = false; //是否跟随系统旋转
    private Activity activity;
    private GSYBaseVideoPlayer gsyVideoPlayer;
    private OrientationEventListener orientationEventListener;
    /**
     * One instance shared by every caller, so orientation state carries over between attach calls
     * for different activities.
     */
    private static ExpandOrientationUtils sExpandOrientationUtils;
    /**
     * Minimum gap in milliseconds between two sensor-driven requests; lastRottime moves only when
     * a request is actually made.
     */
    private static final long ROT_TIME_DI = 1000;
    private long lastRottime = 0;

    public static ExpandOrientationUtils getInstance() {
        if (sExpandOrientationUtils == null)
            sExpandOrientationUtils = new ExpandOrientationUtils();
        return sExpandOrientationUtils;
    }

    /**
     * Rebinding replaces the activity and player used by every later call, including
     * resolveByClick and backToProtVideo.
     */
    public void attach(Activity activity, GSYBaseVideoPlayer gsyVideoPlayer) {
        this.gsyVideoPlayer = gsyVideoPlayer;
        this.activity = activity;
        init();
    }

    private void init() {
        try {
            // Stop the listener from an earlier attach so only the newest one keeps delivering
            // readings.
            if (orientationEventListener != null) {
                orientationEventListener.disable();
            }
            orientationEventListener = new OrientationEventListener(this.activity) {
                @Override
                public void onOrientationChanged(int rotation) {

                    if (rotation == -1) { //手机平放时，会返回-1，这个时候应该是不需要旋转
                        return;
                    }

                    if (!mEnable) {
                        return;
                    }

                    // Debounce example: a rotation requested at t=5000 makes a reading at 5600
                    // return here, while one at 6000 passes (6000 - 5000 is not below 1000).
                    long curRottime = System.currentTimeMillis();
                    if (curRottime - lastRottime < ROT_TIME_DI) {
                        return;
                    }
                    // The 0 default treats a missing setting as auto-rotate off. The early return
                    // applies only when mRotateWithSystem is true, so with it false the sensor can
                    // rotate the screen under a system rotation lock.
                    int canRotate = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    //系统旋转总开关未打开 或仅竖屏
                    if ((canRotate != 1) && mRotateWithSystem) {
                        return;
                    }
                    // A player reporting vertical-full video is never rotated by the sensor.
                    if (gsyVideoPlayer != null && gsyVideoPlayer.isVerticalFullByVideoSize()) {
                        return;
                    }
                    if (App.get().getIsBackground()) {
                        return;
                    }
                    Activity currentActivity = App.get().getCurrentActivity();
                    if (null == currentActivity) {
                        return;
                    }
                    // Reacts only when the activity hosting the player view is the foreground one,
                    // so a player in a covered activity cannot rotate the visible screen.
                    boolean isCurrentActivity = (CommonUtil.scanForActivity(gsyVideoPlayer.getContext()) == currentActivity);
                    if (!isCurrentActivity) {
                        return;
                    }
                    // Only MainActivity and BaseActivity can report a video page; any other
                    // activity leaves isShowVideo false, which blocks rotation.
                    boolean isShowVideo = false;
                    if (currentActivity instanceof MainActivity) {
                        MainActivity activity = (MainActivity) currentActivity;
                        isShowVideo = activity.pageHasVideo();
                    } else if (currentActivity instanceof BaseActivity) {
                        BaseActivity baseActivity = (BaseActivity) currentActivity;
                        isShowVideo = baseActivity.pageHasVideo();
                    }

                    if (gsyVideoPlayer != null && isShowVideo) {
                        if (gsyVideoPlayer.isInPlayingState() && !App.get().getIsBackground()) {
                            // Each band spans 20 degrees around 0, 270 and 90; a reading between
                            // bands, such as 45 or 300, matches no branch and leaves the
                            // orientation unchanged.
                            if (rotation > 350 || rotation < 10) {//屏幕下，正的角度
                                // After a tap, an upright reading ends the hold only if the screen
                                // is already portrait or the device has since been in landscape.
                                // Example: a tap from portrait sets mIsLand to 1 and clears
                                // mClickLand, so upright readings return here until the device
                                // reaches 260-280.
                                if (mClick) {
                                    if ((mIsLand <= 0 || mClickLand)) {
                                        mClickPort = true;
                                        mClick = false;
                                        mIsLand = 0;//物理竖屏
                                    } else {
                                        return;
                                    }

                                } else {
                                    if (mIsLand > 0) {
                                        lastRottime = curRottime;
                                        screenType = 1;
                                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        // In portrait the icon follows the player's own fullscreen
                                        // state, because the player can be fullscreen while
                                        // upright.
                                        if (gsyVideoPlayer.getFullscreenButton() != null) {
                                            if (gsyVideoPlayer.isIfCurrentIsFullscreen()) {
                                                gsyVideoPlayer.getFullscreenButton().setImageResource(gsyVideoPlayer.getShrinkImageRes());
                                            } else {
                                                gsyVideoPlayer.getFullscreenButton().setImageResource(gsyVideoPlayer.getEnlargeImageRes());
                                            }
                                        }
                                        mIsLand = 0;
                                        mClick = false;
                                    }
                                }

                            } else if (rotation > 260 && rotation < 280) {//右横屏
                                if (mClick) {
                                    // The tapped landscape is confirmed once the device reaches
                                    // this side, or when it was held upright after the tap;
                                    // setting mClickLand lets a later upright reading end the
                                    // hold.
                                    if ((mIsLand == 1 || mClickPort)) {
                                        mClickLand = true;
                                        mClick = false;
                                        mIsLand = 1;//物理横屏
                                    } else {
                                        return;
                                    }
                                } else {
                                    //切换到横屏
                                    if (mIsLand != 1) {
                                        lastRottime = curRottime;
                                        screenType = 0;
                                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//切换到横向的时候的旋转
                                        GuideKt.setRotateGuide(activity);
                                        if (gsyVideoPlayer.getFullscreenButton() != null) {
                                            gsyVideoPlayer.getFullscreenButton().setImageResource(gsyVideoPlayer.getShrinkImageRes());
                                        }
                                        mIsLand = 1;
                                        mClick = false;
                                    }
                                }

                            } else if (rotation > 80 && rotation < 100) {//左横屏线
                                if (mClick) {
                                    if ((mIsLand == 2 || mClickPort)) {
                                        mClickLand = true;
                                        mClick = false;
                                        mIsLand = 2;//物理横屏
                                    } else {
                                        return;
                                    }
                                } else {
                                    if (mIsLand != 2) {
                                        lastRottime = curRottime;
                                        screenType = 0;
                                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);//切换到横向的时候
                                        GuideKt.setRotateGuide(activity);
                                        if (gsyVideoPlayer.getFullscreenButton() != null) {
                                            gsyVideoPlayer.getFullscreenButton().setImageResource(gsyVideoPlayer.getShrinkImageRes());
                                        }
                                        mIsLand = 2;
                                        mClick = false;
                                    }
                                }
                            }
                        }
                    }
                }
            };
            // A new listener always starts enabled, overriding an earlier setEnable(false) or
            // releaseListener.
            mEnable = true;
            orientationEventListener.enable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理点击切换横竖屏
     */
    public void resolveByClick() {
        // A tap never turns vertical-full video from portrait to landscape, though a tap from
        // landscape still returns to portrait.
        if (mIsLand == 0 && gsyVideoPlayer != null && gsyVideoPlayer.isVerticalFullByVideoSize()) {
            return;
        }
        // Set before the request so the sensor callback keeps the tapped orientation instead of
        // snapping back to the device's current pose.
        mClick = true;
        //切换到全屏
        if (mIsLand == 0) {
            screenType = 0;
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if (gsyVideoPlayer != null) {
                if (gsyVideoPlayer.getFullscreenButton() != null) {
                    gsyVideoPlayer.getFullscreenButton().setImageResource(gsyVideoPlayer.getShrinkImageRes());
                }
            }
            mIsLand = 1;
            // With mClickLand cleared, an upright reading cannot end the hold until the device has
            // reached landscape side 1, unless mClickPort is already set.
            mClickLand = false;
        } else {
            screenType = 1;
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (gsyVideoPlayer != null) {
                if (gsyVideoPlayer.getFullscreenButton() != null) {
                    if (gsyVideoPlayer.isIfCurrentIsFullscreen()) {
                        gsyVideoPlayer.getFullscreenButton().setImageResource(gsyVideoPlayer.getShrinkImageRes());
                    } else {
                        gsyVideoPlayer.getFullscreenButton().setImageResource(gsyVideoPlayer.getEnlargeImageRes());
                    }
                }
            }
            mIsLand = 0;
            // Clearing mClickPort means a landscape reading cannot end the hold until the device
            // has been upright.
            mClickPort = false;
        }
    }

    /**
     * 当横屏时，直接返回到竖屏
     *
     * @return 返回到竖屏的延迟时间，0即无需返回
     */
    public int backToProtVideo() {
        // Example: in landscape with an activity bound, it requests portrait, sets mClick so a
        // sideways device is not turned back, and returns 500 for the caller to wait. In portrait,
        // or with no activity bound, nothing changes and it returns 0.
        if (mIsLand > 0) {
            if (activity != null) {
                mClick = true;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                return 0;
            }
            if (gsyVideoPlayer != null) {
                if (gsyVideoPlayer.getFullscreenButton() != null) {
                    gsyVideoPlayer.getFullscreenButton().setImageResource(gsyVideoPlayer.getEnlargeImageRes());
                }
            }
            mIsLand = 0;
            mClickPort = false;
            return 500;
        }
        return 0;
    }


    public boolean isEnable() {
        return mEnable;
    }

    /**
     * 设置是否启用方位监听
     */
    public void setEnable(boolean enable) {
        // Logs every call with the instance's default string form.
        Debuger.printfError(this + "enable = " + enable);
        try {
            // The flag is stored even before any listener exists, but a later attach sets it back
            // to true.
            mEnable = enable;
            if (orientationEventListener != null) {
                if (enable) {
                    orientationEventListener.enable();
                } else {
                    orientationEventListener.disable();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放方位监听
     */
    public void releaseListener() {
        try {
            // The listener object is kept, so setEnable(true) can restart it.
            mEnable = false;
            if (orientationEventListener != null) {
                orientationEventListener.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isClick() {
        return mClick;
    }

    public void setClick(boolean click) {
        mClick = click;
    }

    public boolean isClickLand() {
        return mClickLand;
    }

    public void setClickLand(boolean clickLand) {
        mClickLand = clickLand;
    }

    public int getIsLand() {
        return mIsLand;
    }

    /**
     * Records the value without requesting any orientation; the sensor and tap logic will then
     * treat it as the current screen.
     */
    public void setIsLand(int isLand) {
        mIsLand = isLand;
    }

    public boolean isClickPort() {
        return mClickPort;
    }

    public void setClickPort(boolean clickPort) {
        mClickPort = clickPort;
    }

    public int getScreenType() {
        return screenType;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    /**
     * 旋转是否跟随系统
     */
    public boolean isRotateWithSystem() {
        return mRotateWithSystem;
    }

    /**
     * Affects only the sensor path: when true, a system auto-rotate value other than 1 stops all
     * sensor-driven rotation.
     */
    public void setRotateWithSystem(boolean mRotateWithSystem) {
        this.mRotateWithSystem = mRotateWithSystem;
    }
}
