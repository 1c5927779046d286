/* Stand-in for GSYVideoPlayer (com.shuyu:gsyVideoPlayer), not served here: written from the app's calls. */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cytelix.piaoquanvideoplus.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.render.GSYRenderView;
import com.shuyu.gsyvideoplayer.render.glrender.GSYVideoGLViewBaseRender;
import com.shuyu.gsyvideoplayer.render.view.GSYVideoGLView;
import com.shuyu.gsyvideoplayer.render.view.listener.IGSYSurfaceListener;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.MeasureHelper;
import com.shuyu.gsyvideoplayer.utils.NetInfoModule;

import java.io.File;
import java.util.Map;

/**
 * The player's engine: it holds the URL and options, asks its manager (getGSYVideoManager) to
 * prepare, start, pause and seek the media player, walks the states below on the manager's
 * events and tells the VideoAllCallBack. The video is drawn on a TextureView (GSYRenderView) put
 * in mTextureViewContainer once prepared. resolveUIState is where the controls follow the state.
 */
public abstract class GSYVideoView extends FrameLayout implements GSYMediaPlayerListener,
        IGSYSurfaceListener, MeasureHelper.MeasureFormVideoParamsListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** Before any setUp the state is -1. */
    protected int mCurrentState = -1;
    protected int mBackUpPlayingBufferState = -1;
    protected int mPlayPosition = -22;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected int mRotate = 0;
    protected int mMode = 0;
    protected int mBufferPoint;

    protected long mCurrentPosition;
    protected long mSeekOnStart = -1;
    protected long mSaveChangeViewTIme = 0;

    protected float mSpeed = 1;

    protected boolean mCache = false;
    protected boolean mLooping = false;
    protected boolean mHadPlay = false;
    protected boolean mHadPrepared = false;
    /** Public: the app's gesture and sizing helpers beside its players read these. */
    public boolean mIfCurrentIsFullscreen = false;
    protected boolean mPauseBeforePrepared = false;
    protected boolean mReleaseWhenLossAudio = true;
    protected boolean mStartAfterPrepared = true;
    protected boolean mNetChanged = false;
    protected boolean mShowPauseCover = false;

    protected Context mContext;
    protected String mOriginUrl;
    protected String mUrl;
    protected String mTitle;
    protected String mPlayTag = "";
    protected String mNetSate = "NORMAL";
    protected String mOverrideExtension;
    protected File mCachePath;
    protected Map<String, String> mMapHeadData;

    protected AudioManager mAudioManager;
    protected VideoAllCallBack mVideoAllCallBack;
    protected NetInfoModule mNetInfoModule;

    public ViewGroup mTextureViewContainer;
    protected GSYRenderView mTextureView;
    protected Surface mSurface;
    protected GSYVideoGLView.ShaderInterface mEffectFilter;
    protected float[] mMatrixGL;
    protected GSYVideoGLViewBaseRender mRenderer;

    /** Audio focus: gain does nothing, loss releases (or pauses), transient loss pauses. */
    protected AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                onGankAudio();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                onLossAudio();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                onLossTransientAudio();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    };

    /** Checks the state again after a reattach (SimplePlayer posts it). */
    protected Runnable mCheckoutTask = this::checkoutState;

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public abstract int getLayoutId();

    public abstract GSYVideoViewBridge getGSYVideoManager();

    public abstract void startPlayLogic();

    /** Releases what plays through this player's manager. */
    protected abstract void releaseVideos();

    protected void init(Context context) {
        mContext = getActivityContext() != null ? getActivityContext() : context;
        initInflate(mContext);
        mTextureViewContainer = findViewById(R.id.surface_container);
        if (mTextureViewContainer == null) {
            // a layout without a surface container still gets one, under its other views
            mTextureViewContainer = new FrameLayout(mContext);
            addView(mTextureViewContainer, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (isInEditMode()) return;
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        mAudioManager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        GSYVideoManager.instance().initContext(mContext.getApplicationContext());
    }

    protected void initInflate(Context context) {
        View.inflate(context, getLayoutId(), this);
    }

    protected Context getActivityContext() {
        Activity activity = CommonUtil.scanForActivity(getContext());
        return activity != null ? activity : getContext();
    }

    // ---- set up and start ----

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, (File) null, title);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        return setUp(url, cacheWithPlay, cachePath, title, true);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        if (setUp(url, cacheWithPlay, cachePath, title)) {
            mMapHeadData = mapHeadData;
            return true;
        }
        return false;
    }

    /** Takes the URL and goes back to the normal state (which releases what this player played). */
    protected boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title, boolean changeState) {
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mOriginUrl = url;
        // This stub always accepts the new URL and returns true, unlike the library, which returns
        // false and keeps its old state when this player is the manager's listener and setUp comes
        // within a short delay of the last view change (mSaveChangeViewTIme).
        mCurrentState = CURRENT_STATE_NORMAL;
        mUrl = url;
        mTitle = title;
        if (changeState) {
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
        return true;
    }

    protected void prepareVideo() {
        startPrepare();
    }

    /**
     * The player that played before completes, this one becomes the manager's listener, takes the
     * audio focus and keeps the screen on, and the manager prepares the URL.
     */
    protected void startPrepare() {
        if (getGSYVideoManager().listener() != null) {
            getGSYVideoManager().listener().onCompletion();
        }
        if (mVideoAllCallBack != null) {
            Debuger.printfLog("onStartPrepared");
            mVideoAllCallBack.onStartPrepared(mOriginUrl, mTitle, this);
        }
        getGSYVideoManager().setListener(this);
        getGSYVideoManager().setPlayTag(mPlayTag);
        getGSYVideoManager().setPlayPosition(mPlayPosition);
        if (mAudioManager != null) {
            mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        keepScreenOn(true);
        mBackUpPlayingBufferState = -1;
        getGSYVideoManager().prepare(mUrl, mMapHeadData, mLooping, mSpeed, mCache, mCachePath, mOverrideExtension);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }

    protected void keepScreenOn(boolean on) {
        Activity activity = CommonUtil.scanForActivity(mContext);
        if (activity == null) return;
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Starts the prepared media player, seeks to the start position and shows the video. */
    public void startAfterPrepared() {
        if (!mHadPrepared) {
            prepareVideo();
            return;
        }
        try {
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
            if (mSeekOnStart > 0) {
                getGSYVideoManager().seekTo(mSeekOnStart);
                mSeekOnStart = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mTextureViewContainer.getChildCount() > 0) {
            mTextureViewContainer.removeAllViews();
        }
        addTextureView();
        createNetWorkState();
        listenerNetWorkState();
        mHadPlay = true;
        if (mPauseBeforePrepared) {
            onVideoPause();
            mPauseBeforePrepared = false;
        }
    }

    /** Sets the state and lets resolveUIState show it. */
    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if ((state == CURRENT_STATE_NORMAL && isCurrentMediaListener())
                || state == CURRENT_STATE_AUTO_COMPLETE || state == CURRENT_STATE_ERROR) {
            mHadPrepared = false;
        }
        onStateChanged(state);
        resolveUIState(state);
    }

    /** What a state means for the media player and timers, before the UI follows. */
    protected void onStateChanged(int state) {
        if (state == CURRENT_STATE_NORMAL) {
            if (isCurrentMediaListener()) {
                getGSYVideoManager().releaseMediaPlayer();
                mBufferPoint = 0;
                mSaveChangeViewTIme = 0;
            }
            if (mAudioManager != null) {
                mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
            }
            releaseNetWorkState();
        } else if (state == CURRENT_STATE_ERROR) {
            if (isCurrentMediaListener()) {
                getGSYVideoManager().releaseMediaPlayer();
            }
        }
    }

    protected abstract void resolveUIState(int state);

    public boolean isCurrentMediaListener() {
        return getGSYVideoManager().listener() != null && getGSYVideoManager().listener() == this;
    }

    public boolean isInPlayingState() {
        return mCurrentState >= 0 && mCurrentState != CURRENT_STATE_NORMAL
                && mCurrentState != CURRENT_STATE_AUTO_COMPLETE && mCurrentState != CURRENT_STATE_ERROR;
    }

    /** Shows the current state again (after the player was reattached to the manager). */
    protected void checkoutState() {
        removeCallbacks(mCheckoutTask);
        if (isCurrentMediaListener() && getGSYVideoManager().isPlaying() && mCurrentState != CURRENT_STATE_PLAYING) {
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else {
            resolveUIState(mCurrentState);
        }
    }

    // ---- render ----

    /** Puts a new render view for the video in mTextureViewContainer. */
    protected void addTextureView() {
        if (mTextureViewContainer.getChildCount() > 0) {
            mTextureViewContainer.removeAllViews();
        }
        mTextureView = new GSYRenderView();
        mTextureView.addView(getContext(), mTextureViewContainer, mRotate, this, this, mEffectFilter, mMatrixGL, mRenderer, mMode);
    }

    /** Size of the render view in its container: match the container. */
    public int getTextureParams() {
        // This stub always returns MATCH_PARENT, unlike the library, which returns WRAP_CONTENT
        // when a show type other than the default is set.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected void changeTextureViewShowType() {
        if (mTextureView != null) {
            mTextureView.requestLayout();
        }
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        mSurface = surface;
        if (isCurrentMediaListener()) {
            getGSYVideoManager().setDisplay(surface);
        }
    }

    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceDestroyed(Surface surface) {
        getGSYVideoManager().releaseSurface(surface);
        if (surface == mSurface) mSurface = null;
        return true;
    }

    /**
     * Empty in this stub, unlike the library, which drops its pause cover here once a new frame
     * has been drawn.
     */
    @Override
    public void onSurfaceUpdated(Surface surface) {
    }

    @Override
    public int getCurrentVideoWidth() {
        return getGSYVideoManager().getCurrentVideoWidth();
    }

    @Override
    public int getCurrentVideoHeight() {
        return getGSYVideoManager().getCurrentVideoHeight();
    }

    public boolean isVerticalVideo() {
        int w = getCurrentVideoWidth();
        int h = getCurrentVideoHeight();
        if (mRotate == 90 || mRotate == 270) {
            int t = w;
            w = h;
            h = t;
        }
        return h > 0 && w > 0 && h > w;
    }

    // ---- the manager's events ----

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        mHadPrepared = true;
        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            Debuger.printfLog("onPrepared");
            mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
        }
        if (!mStartAfterPrepared) {
            setStateAndUi(CURRENT_STATE_PAUSE);
            return;
        }
        startAfterPrepared();
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        mSaveChangeViewTIme = 0;
        mCurrentPosition = 0;
        if (mTextureViewContainer.getChildCount() > 0) {
            mTextureViewContainer.removeAllViews();
        }
        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setLastListener(null);
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
        keepScreenOn(false);
        releaseNetWorkState();
        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            Debuger.printfLog("onAutoComplete");
            mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
        }
        mHadPlay = false;
    }

    /** This player stops owning playback: back to normal, its video view goes, the manager forgets it. */
    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        mSaveChangeViewTIme = 0;
        mCurrentPosition = 0;
        if (mTextureViewContainer.getChildCount() > 0) {
            mTextureViewContainer.removeAllViews();
        }
        boolean wasListener = isCurrentMediaListener();
        if (!mIfCurrentIsFullscreen) {
            if (wasListener) getGSYVideoManager().setListener(null);
            getGSYVideoManager().setLastListener(null);
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
        keepScreenOn(false);
        releaseNetWorkState();
        if (mVideoAllCallBack != null && wasListener) {
            Debuger.printfLog("onComplete");
            mVideoAllCallBack.onComplete(mOriginUrl, mTitle, this);
        }
        mHadPlay = false;
    }

    @Override
    public void onBufferingUpdate(int percent) {
        mBufferPoint = percent;
    }

    @Override
    public void onSeekComplete() {
        Debuger.printfLog("onSeekComplete");
    }

    @Override
    public void onError(int what, int extra) {
        if (mNetChanged) {
            mNetChanged = false;
            netWorkErrorLogic();
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
            }
            return;
        }
        if (what != 38 && what != -38) {
            setStateAndUi(CURRENT_STATE_ERROR);
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
            }
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        // This stub handles only the buffering start and end codes, unlike the library, which also
        // takes the rotation info code, keeps its extra in mRotate and turns the render view.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mBackUpPlayingBufferState = mCurrentState;
            if (mHadPlay && mCurrentState != CURRENT_STATE_PREPAREING && mCurrentState > 0) {
                setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (mBackUpPlayingBufferState != -1) {
                if (mBackUpPlayingBufferState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                    mBackUpPlayingBufferState = CURRENT_STATE_PLAYING;
                }
                if (mHadPlay && mCurrentState != CURRENT_STATE_PREPAREING && mCurrentState > 0) {
                    setStateAndUi(mBackUpPlayingBufferState);
                }
                mBackUpPlayingBufferState = -1;
            }
        }
    }

    @Override
    public void onVideoSizeChanged() {
        if (getCurrentVideoWidth() != 0 && getCurrentVideoHeight() != 0 && mTextureView != null) {
            mTextureView.requestLayout();
        }
    }

    @Override
    public void onBackFullscreen() {
    }

    /** Pauses (or, while preparing, pauses once prepared) and keeps the position. */
    @Override
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mPauseBeforePrepared = true;
        }
        try {
            if (getGSYVideoManager() != null && getGSYVideoManager().isPlaying()) {
                setStateAndUi(CURRENT_STATE_PAUSE);
                mCurrentPosition = getGSYVideoManager().getCurrentPosition();
                getGSYVideoManager().pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoResume() {
        onVideoResume(true);
    }

    @Override
    public void onVideoResume(boolean seek) {
        mPauseBeforePrepared = false;
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            try {
                if (mCurrentPosition >= 0 && getGSYVideoManager() != null) {
                    if (seek && mCurrentPosition > 0) {
                        getGSYVideoManager().seekTo(mCurrentPosition);
                    }
                    getGSYVideoManager().start();
                    setStateAndUi(CURRENT_STATE_PLAYING);
                    if (mAudioManager != null && !mReleaseWhenLossAudio) {
                        mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    }
                    mCurrentPosition = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void onGankAudio() {
    }

    protected void onLossAudio() {
        post(() -> {
            if (mReleaseWhenLossAudio) {
                releaseVideos();
            } else {
                onVideoPause();
            }
        });
    }

    protected void onLossTransientAudio() {
        try {
            onVideoPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- network ----

    /** After a network change during play, starts again where it stopped. */
    protected void netWorkErrorLogic() {
        final long currentPosition = getCurrentPositionWhenPlaying();
        getGSYVideoManager().releaseMediaPlayer();
        postDelayed(() -> {
            setSeekOnStart(currentPosition);
            startPlayLogic();
        }, 500);
    }

    protected void createNetWorkState() {
        if (mNetInfoModule == null) {
            mNetInfoModule = new NetInfoModule(getContext().getApplicationContext(), state -> {
                if (!mNetSate.equals(state)) {
                    Debuger.printfError("******* change network state ******* " + state);
                    mNetChanged = true;
                }
                mNetSate = state;
            });
            mNetSate = mNetInfoModule.getCurrentConnectionType();
        }
    }

    protected void listenerNetWorkState() {
        if (mNetInfoModule != null) {
            mNetInfoModule.onHostResume();
        }
    }

    protected void releaseNetWorkState() {
        if (mNetInfoModule != null) {
            mNetInfoModule.onHostPause();
            mNetInfoModule = null;
        }
    }

    // ---- position ----

    /** Position in ms while playing or paused; the kept position when the player has none. */
    public int getCurrentPositionWhenPlaying() {
        int position = 0;
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            try {
                position = (int) getGSYVideoManager().getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (position == 0 && mCurrentPosition > 0) {
            return (int) mCurrentPosition;
        }
        return position;
    }

    public int getDuration() {
        try {
            return (int) getGSYVideoManager().getDuration();
        } catch (Exception e) {
            return 0;
        }
    }

    public void seekTo(long position) {
        try {
            if (getGSYVideoManager() != null && position > 0) {
                getGSYVideoManager().seekTo(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        mSaveChangeViewTIme = 0;
        if (isCurrentMediaListener()) {
            releaseVideos();
        }
        mHadPlay = false;
    }

    // ---- options ----

    public int getCurrentState() {
        return mCurrentState;
    }

    public long getSeekOnStart() {
        return mSeekOnStart;
    }

    /** Where the next start begins, in ms. */
    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public int getBuffterPoint() {
        return mBufferPoint;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        mIfCurrentIsFullscreen = ifCurrentIsFullscreen;
    }

    public boolean isLooping() {
        return mLooping;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (isCurrentMediaListener()) getGSYVideoManager().setSpeed(speed, false);
    }

    public Map<String, String> getMapHeadData() {
        return mMapHeadData;
    }

    public void setMapHeadData(Map<String, String> headData) {
        mMapHeadData = headData;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public boolean isStartAfterPrepared() {
        return mStartAfterPrepared;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        mStartAfterPrepared = startAfterPrepared;
    }

    public boolean isReleaseWhenLossAudio() {
        return mReleaseWhenLossAudio;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        mReleaseWhenLossAudio = releaseWhenLossAudio;
    }

    public void setShowPauseCover(boolean showPauseCover) {
        mShowPauseCover = showPauseCover;
    }

    public String getOverrideExtension() {
        return mOverrideExtension;
    }

    public void setOverrideExtension(String overrideExtension) {
        mOverrideExtension = overrideExtension;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getOriginUrl() {
        return mOriginUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getNetSpeedText() {
        // This stub always returns an empty string, unlike the library, which formats the
        // manager's current network speed as text.
        return "";
    }
}
