/*
 * Extends the GSY standard player into a feed-style video view that overlays author info, share,
 * comment and favorite counts, follow controls, rolling comment captions, a recommendation strip
 * and remix entry points on top of playback. A host calls loadCover with a VideoBean and its
 * display size to bind every overlay, then startPlay or resumePlay, which load recommendations and
 * hand the URL, proxied in startPrepare, to the shared GSYVideoManager. State changes arrive in
 * resolveUIState, which drives the loading spinner, the completion panel and the seek-report
 * flags. mVideoBean holds per-video progress such as comment paging, cached recommendations and
 * the one-shot retry flag, and cloneParams copies it into the fullscreen clone.
 */
package com.cytelix.piaoquanvideoplus.player;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytesflow.musicvideoplus.duoshan.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.cytelix.core.utils.LogUtils;
import com.cytelix.module.common.NetworkUtil;
import com.cytelix.module.http.http.BaseResponseSubscriber;
import com.cytelix.module.http.http.RxManager;
import com.cytelix.piaoquanvideoplus.App;
import com.cytelix.piaoquanvideoplus.activity.upload.VideoPublishActivity;
import com.cytelix.piaoquanvideoplus.activity.user.UserMainPageActivity;
import com.cytelix.piaoquanvideoplus.adapter.VideoFloatRecommendAdapter;
import com.cytelix.piaoquanvideoplus.adapter.decoration.MarginItemDecoration;
import com.cytelix.piaoquanvideoplus.album.matisse.LaunchKt;
import com.cytelix.piaoquanvideoplus.api.CreateService;
import com.cytelix.piaoquanvideoplus.api.RequestService;
import com.cytelix.piaoquanvideoplus.bean.ActivityInfo;
import com.cytelix.piaoquanvideoplus.bean.CommentBean;
import com.cytelix.piaoquanvideoplus.bean.CommentBeanWrapper;
import com.cytelix.piaoquanvideoplus.bean.ProduceProjectData;
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData;
import com.cytelix.piaoquanvideoplus.bean.VideoBean;
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType;
import com.cytelix.piaoquanvideoplus.common.ConstantsKt;
import com.cytelix.piaoquanvideoplus.common.FavoriteKt;
import com.cytelix.piaoquanvideoplus.common.FollowKt;
import com.cytelix.piaoquanvideoplus.common.FollowedEvent;
import com.cytelix.piaoquanvideoplus.common.GuideKt;
import com.cytelix.piaoquanvideoplus.common.ReportKt;
import com.cytelix.piaoquanvideoplus.common.ShareKt;
import com.cytelix.piaoquanvideoplus.common.VideoUnInterestEvent;
import com.cytelix.piaoquanvideoplus.common.video.DeleteKt;
import com.cytelix.piaoquanvideoplus.database.model.UserModel;
import com.cytelix.piaoquanvideoplus.h5.redpacket.ActionKt;
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader;
import com.cytelix.piaoquanvideoplus.util.LoginUtilKt;
import com.cytelix.piaoquanvideoplus.util.ToastUtil;
import com.cytelix.piaoquanvideoplus.util.Utils;
import com.cytelix.piaoquanvideoplus.util.loginfo.LogRecordService;
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseVisualMaterialActivity;
import com.cytelix.piaoquanvideoplus.videocreate.activity.VideoCreateCaseActivity;
import com.cytelix.piaoquanvideoplus.videocreate.bean.BeanKt;
import com.cytelix.piaoquanvideoplus.videocreate.view.ScrollTextView;
import com.cytelix.piaoquanvideoplus.videoproxy.VideoProxyKt;
import com.cytelix.piaoquanvideoplus.view.AnimationListenerAdapter;
import com.cytelix.piaoquanvideoplus.view.comment.CommentWindow;
import com.cytelix.piaoquanvideoplus.view.comment.FollowCardWindow;
import com.cytelix.piaoquanvideoplus.view.popwindow.VideoMoreWindow;
import com.cytelix.piaoquanvideoplus.view.widget.floatheart.VideoFloatingHeartView;
import com.cytelix.piaoquanvideoplus.view.widget.follow.FollowAnimationButton;
import com.cytelix.piaoquanvideoplus.view.widget.rclayout.RCRelativeLayout;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * When fullscreen is used, a second CommonPlayer serves the window, and cloneParams,
 * resolveFullVideoShow and resolveNormalVideoShow move state and overlay visibility between the
 * two instances. Most overlay methods assume init has bound every view id from
 * layout_common_video, so they use the fields without null checks.
 */
public class CommonPlayer extends StandardGSYVideoPlayer {

    /**
     * The view references below are filled once in init from layout_common_video; later methods
     * only change their visibility, text and listeners.
     */
    private ImageView mCoverImageView;
    private RelativeLayout mRootView;
    private ImageView mMomentImageView;
    private TextView mMomentCountText;
    private TextView mWechatCountText;
    private ImageView mWechatImageView;
    private ImageView mAuthorAvatarImage;
    private TextView mAuthorText;
    private TextView mDescText;
    private TextView mCommentTextView;
    private TextView mVideoTitleTextViewAbove;
    private RelativeLayout mVideoTitleContainerAbove;
    private ImageView mVideoPlayingCoverImage;
    private TextView mVideoPlayingDurationText;
    private TextView mVideoPlayingSingleDurationText;
    private RCRelativeLayout mVideoPlayingCoverImageContainer;
    private RelativeLayout mVideoPlayingCoverDurationContainer;
    private LinearLayout mRecommendVideosContainer;
    private TextView mCommentCountTextView;
    private TextView mPlayCountText;
    private ImageView mLoadingImage;
    private ImageView mVipImage;

    private ImageView mVideoMoreImage;
    private RecyclerView mRecommendVideosList;
    private LinearLayout mVideoPlayCompleteContainer;
    private TextView mCountDownText;
    private ImageView mReplaybutton;
    private ImageView mCompleteShareMomentImage;
    private ImageView mCompleteShareWechatImage;
    private LinearLayout mCountDownContainer;
    private LinearLayout mCommentLayout;
    private LinearLayout mWechatCountLayout;
    private LinearLayout mMomentCountLayout;
    private FollowAnimationButton mFollowAnimationButton;
    private RelativeLayout mFollowContainerLayout;
    private TextView mFollowTextView;
    private ImageView mCompleteAvatar;
    private TextView mCompleteNickName;
    private LinearLayout mCompleteFollowContainer;
    private VideoFloatingHeartView mVideoFloatingHeartView;
    private RelativeLayout mForwardContainer;
    private TextView mFavoriteTextView;
    private LinearLayout mFavoriteLayout;
    private TextView mLightDialogText;
    protected ProgressBar mDialogLightProgressBar;
    private ImageView mVolumeDialogIcon;
    private TextView mVolumeDialogText;

    /**
     * Holds the delayed slide-out of the duration badge. dismissPlayingCover clears its pending
     * work before posting again, and onCompletion clears it too, so at most one slide-out is
     * queued.
     */
    private Handler playingCoverDismissHandler = new Handler();
    /**
     * Starting value for the next-video countdown. At 0, startNextVideoCountDown never shows the
     * countdown row, and the handler calls countDownComplete on its first message.
     */
    private final int COUNT_DOWN_TOTAL = 0;
    /**
     * Remaining countdown seconds. startNextVideoCountDown resets it, and countDownTextHandler
     * shows it and decrements it once per message.
     */
    private int countDownNum = COUNT_DOWN_TOTAL;

    /**
     * True once a non-empty recommendation list is bound for the current video.
     * setRecommendContainerState and the countdown progress calls do nothing while it is false,
     * and loadCover clears it for each new video.
     */
    private Boolean mRecommendVideosLoaded = false;
    /**
     * Makes comeVideoEndRecommend act only once per playback; onCompletion clears it.
     */
    private Boolean mVideoComeEndShow = false;
    /**
     * Ensures the recommendation batch-view report goes out only on the first VISIBLE request per
     * playback; onCompletion clears it.
     */
    private Boolean mHasReportRecommendView = false;
    private TextView mVideoTitleTextViewTop;
    private RelativeLayout mVideoTitleContainerTop;
    /**
     * Host callback receiver. Every call site checks it for null, so the player runs without one.
     */
    private ExtraLister mExtraLister = null;
    /**
     * The video bound by loadCover or updateEditInfo, or copied in by cloneParams. Many listeners
     * read this field when the event fires, not the bean captured when the listener was set, so
     * they follow later rebinds.
     */
    private VideoBean mVideoBean = null;
    /**
     * Display size given to loadCover. The height feeds title placement in setVideoTitle and
     * duration-badge placement when startPlay calls loadPlayingCover.
     */
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    /**
     * Comment popup reused across opens for the same video. loadCover sets it to null so that the
     * next open builds a popup for the new bean.
     */
    private CommentWindow mCommentWindow = null;

    /**
     * onTouch feeds this detector every event on the root and surface views, so single and double
     * taps are recognised here and not through plain click listeners.
     */
    protected GestureDetector gestureDetector = new GestureDetector(getContext().getApplicationContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // A double tap favorites the video through onTouchDoubleUp. The single-tap
                    // callback below fires only once a double tap has been ruled out.
                    onTouchDoubleUp(e);
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // A touch that has already become a seek, volume or brightness drag must not
                    // also toggle the controls.
                    if (!mChangePosition && !mChangeVolume && !mBrightness) {
                        onClickUiToggle();
                    }
                    return super.onSingleTapConfirmed(e);
                }
            });


    /**
     * The form with a fullscreen flag forwards that flag to the base constructor; the other two
     * are the usual view constructors.
     */
    public CommonPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public CommonPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonPlayer(Context context) {
        super(context);
    }

    /**
     * The base init inflates this layout, so every id looked up in init must exist in it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.layout_common_video;
    }

    @Override
    public int getEnlargeImageRes() {
        return R.mipmap.icon_video_zoom_enlarge;
    }

    @Override
    public int getShrinkImageRes() {
        return R.mipmap.icon_video_zoom;
    }

    /**
     * Returning false makes the thumb-click branch of onClick start playback directly, without the
     * network confirmation dialog.
     */
    @Override
    protected boolean isShowNetConfirm() {
        return false;
    }

    /**
     * Runs the base init first so the layout is inflated. It then binds this class's overlays and
     * reassigns the base player's view fields and listeners from the same layout.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        mCoverImageView = findViewById(R.id.cover_image);
        mRootView = findViewById(R.id.root_view);
        mProgressStartButton = findViewById(R.id.icon_play_progress);
        mAuthorAvatarImage = findViewById(R.id.author_avatar_image);
        mMomentCountText = findViewById(R.id.moment_count_text);
        mMomentCountLayout = findViewById(R.id.moment_count_layout);
        mMomentImageView = findViewById(R.id.moment_icon_image);
        mWechatCountText = findViewById(R.id.wechat_count_text);
        mWechatCountLayout = findViewById(R.id.wechat_count_layout);
        mWechatImageView = findViewById(R.id.wechat_icon_image);
        mPlayCountText = findViewById(R.id.play_count_text);
        mAuthorText = findViewById(R.id.author_text);
        mDescText = findViewById(R.id.desc_text);
        videoInfoFloatLayout = findViewById(R.id.include_video_float_info);
        mVideoTitleTextViewAbove = findViewById(R.id.video_title_text_above);
        mVideoTitleContainerAbove = findViewById(R.id.video_title_layout_above);
        mVideoTitleTextViewTop = findViewById(R.id.video_title_text_top);
        mVideoTitleContainerTop = findViewById(R.id.video_title_layout_top);
        mVideoPlayingCoverImage = findViewById(R.id.video_playing_cover_image);
        mVideoPlayingDurationText = findViewById(R.id.video_playing_cover_duration_text);
        mVideoPlayingSingleDurationText = findViewById(R.id.video_playing_duration_text);
        mVideoPlayingCoverImageContainer = findViewById(R.id.video_playing_cover_image_container);
        mVideoPlayingCoverDurationContainer = findViewById(R.id.video_playing_cover_duration_container);
        mRecommendVideosContainer = findViewById(R.id.video_recommend_container);
        mLoadingImage = findViewById(R.id.loading_image);
        mVideoMoreImage = findViewById(R.id.video_more_icon);
        mRecommendVideosList = findViewById(R.id.video_recommend_list);
        mVideoPlayCompleteContainer = findViewById(R.id.video_complete_container);
        mCountDownText = findViewById(R.id.next_count_down_text);
        mReplaybutton = findViewById(R.id.complete_replay);
        mCompleteShareMomentImage = findViewById(R.id.complete_share_moment);
        mCompleteShareWechatImage = findViewById(R.id.complete_share_wechat);
        mCountDownContainer = findViewById(R.id.count_down_container);
        mVipImage = findViewById(R.id.vip_icon);
        mFollowContainerLayout = findViewById(R.id.follow_animation_button_layout);
        mFollowAnimationButton = findViewById(R.id.follow_animation_button);
        mFollowTextView = findViewById(R.id.follow_text_view);
        mCompleteAvatar = findViewById(R.id.complete_avatar);
        mCompleteNickName = findViewById(R.id.complete_nick);
        mCompleteFollowContainer = findViewById(R.id.complete_follow_container);
        mVideoFloatingHeartView = findViewById(R.id.video_favorite_heart);
        mForwardContainer = findViewById(R.id.forward_container);
        mFavoriteTextView = findViewById(R.id.favorite_count_text);
        mFavoriteLayout = findViewById(R.id.favorite_layout);
        mCommentLayout = findViewById(R.id.comment_count_layout);
        mCommentCountTextView = findViewById(R.id.comment_count_text);
        mCommentTextView = findViewById(R.id.video_comment_text);
        mScrollGuideImageView = findViewById(R.id.top_video_scroll_icon);
        mSubscribeLayout = findViewById(R.id.subscribe_button_layout);
        videoOperationLayout = findViewById(R.id.operation_layout);

        // Remix views: the re_create float bar, the count button, the parent-source entry and the
        // rhythm-music card. setReProduceView decides which of them are visible.
        mReProductCountLayout = findViewById(R.id.create_count_layout);
        mFloatReProduceLayout = findViewById(R.id.re_create_container);
        mFloatReProduceCountText = findViewById(R.id.re_create_text);
        mReProductParentLayout = findViewById(R.id.re_create_parent_container);
        mCarPointParentLayout = findViewById(R.id.card_point_music);
        mCardMusicIcon = findViewById(R.id.card_music_icon);
        mCardMusicName = findViewById(R.id.card_music_name);


        // Sending the root view's touches and clicks to this player lets onTouch drive gestures,
        // and onClick handle blank taps, over the whole overlay and not only the video surface.
        if (mRootView != null) {
            mRootView.setOnTouchListener(this);
            mRootView.setOnClickListener(this);
        }

        mStartButton = findViewById(R.id.start);
        mBackButton = findViewById(R.id.back);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mProgressBar = findViewById(R.id.progress);
        mCurrentTimeTextView = findViewById(R.id.current);
        mTotalTimeTextView = findViewById(R.id.total);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mTopContainer = findViewById(R.id.layout_top);
        mBottomProgressBar = findViewById(R.id.bottom_progressbar);
        mThumbImageViewLayout = findViewById(R.id.thumb);
        mLockScreen = findViewById(R.id.lock_screen);
        mLoadingProgressBar = findViewById(R.id.loading);
        // These three ids are handled by the re_create branches at the end of onClick.
        // findViewById is not null-checked here, so the layout must contain them.
        findViewById(R.id.re_create_container).setOnClickListener(this);
        findViewById(R.id.create_count_layout).setOnClickListener(this);
        findViewById(R.id.re_create_parent_container).setOnClickListener(this);

        // Passed to the base class, which divides the drag-based seek offset by this ratio when
        // turning horizontal drag distance into a seek position.
        setSeekRatio(1.5f);

        // In the layout editor only the views are bound; all listeners and the forward-button
        // logic are skipped.
        if (isInEditMode())
            return;

        if (mStartButton != null) {
            mStartButton.setOnClickListener(this);
        }
        if (mReplaybutton != null) {
            // Replay reuses the start button's click path and then refreshes what a fresh start
            // needs: recommendations are bound again from the cache or the network, and the
            // parent-source entry is reported again.
            mReplaybutton.setOnClickListener(view -> {
                mStartButton.performClick();
                showComment();
                getRecommendVideos(mVideoBean);
                reportReproduceParentView();
            });
        }
        if (mFullscreenButton != null) {
            mFullscreenButton.setOnClickListener(this);
            mFullscreenButton.setOnTouchListener(this);
        }
        if (mProgressBar != null) {
            mProgressBar.setOnSeekBarChangeListener(this);
        }
        if (mBottomContainer != null) {
            mBottomContainer.setOnClickListener(this);
        }

        if (mProgressBar != null) {
            mProgressBar.setOnTouchListener(this);
        }
        if (mTextureViewContainer != null) {
            mTextureViewContainer.setOnClickListener(this);
            mTextureViewContainer.setOnTouchListener(this);
        }
        if (mThumbImageViewLayout != null) {
            // The thumb starts hidden. setVideoSize shows it once sizes are known, and
            // setViewShowState below refuses requests to hide it.
            mThumbImageViewLayout.setVisibility(GONE);
            mThumbImageViewLayout.setOnClickListener(this);
        }
        if (mThumbImageView != null && !mIfCurrentIsFullscreen) {
            if (mThumbImageViewLayout != null) {
                mThumbImageViewLayout.removeAllViews();
                resolveThumbImage(mThumbImageView);
            }
        }
        if (mBackButton != null) {
            mBackButton.setOnClickListener(this);
        }
        if (mLockScreen != null) {
            mLockScreen.setVisibility(GONE);
            mLockScreen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locking is ignored in the error and completed states.
                    if (mCurrentState != CURRENT_STATE_ERROR && mCurrentState != CURRENT_STATE_AUTO_COMPLETE) {
                        lockTouchLogic();
                        if (mLockClickListener != null) {
                            mLockClickListener.onClick(v, mLockCurScreen);
                        }
                    }
                }
            });
        }

        mSeekEndOffset = CommonUtil.dip2px(getActivityContext(), 50);

        //方块按钮点击逻辑
        if (mProgressStartButton != null) {
            mProgressStartButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While playing inline, a tap first requests activity info and passes the
                    // result to showCurrentActivityFinish. It then toggles playback through the
                    // start button; in other states it only toggles.
                    if (mCurrentState == CURRENT_STATE_PLAYING && !mIfCurrentIsFullscreen) {
                        ActionKt.doAfterGetActivityInfo(false, new Function1<ActivityInfo, Unit>() {
                            @Override
                            public Unit invoke(ActivityInfo activityInfo) {
                                ActionKt.showCurrentActivityFinish(mContext, activityInfo);
                                return null;
                            }
                        });
                    }
                    mStartButton.performClick();
                }
            });
        }

        if (mForwardContainer != null) {
            // Skips 15 s ahead. Example: at 100,000 ms of a 110,000 ms video, the target 115,000
            // is not below the total, so the player is released and treated as finished instead of
            // seeking past the end. The hide timer is cancelled first and restarted afterwards.
            mForwardContainer.setOnClickListener(view -> {
                cancelDismissControlViewTimer();
                long targetPosition = getCurrentPositionWhenPlaying() + 15 * 1000;
                long total = getDuration();
                Log.e("onSeekComplete", "targetPosition:" + targetPosition + ", total:" + getDuration());
                if (targetPosition < total) {
                    seekTo(targetPosition);
                } else {
                    Log.e("onSeekComplete", "end");
                    GSYVideoManager.instance().releaseMediaPlayer();
                    onAutoCompletion();
                }
                startDismissControlViewTimer();
            });
        }
    }

    /**
     * 如果有需要，可外部调用修改view的输出size，可扩充
     */
    public int[] setVideoSize(int videoWidth, int videoHeight) {
        // Fits the video to the screen width, then shrinks it to the view height if the fitted
        // height is taller. Example: screen width 1080, video 1080x1920, view height 1600: newH =
        // 1080*1920/1080 = 1920 > 1600, so newH = 1600 and newW = 1600*1080/1920 = 900. Integer
        // division truncates. The view height falls back to the screen height before layout, and a
        // zero width or height leaves all layouts untouched and returns {0, 0}.
        int viewHeight = getHeight() > 0 ? getHeight() : App.get().getScreenHeight();

        if (mTextureViewContainer != null && videoWidth != 0 && videoHeight != 0) {
            int newW = App.get().getScreenWidth();
            int newH = newW * videoHeight / videoWidth;
            if (newH > viewHeight) {
                newH = viewHeight;
                newW = newH * videoWidth / videoHeight;
            }
            // The surface container's params are cast to RelativeLayout params, so its parent must
            // be a RelativeLayout. The thumb gets the same size so the cover lines up with the
            // video, and it is then shown.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTextureViewContainer.getLayoutParams();
            lp.width = newW;
            lp.height = newH;
            mTextureViewContainer.setLayoutParams(lp);
            ViewGroup.LayoutParams lp2 = mThumbImageViewLayout.getLayoutParams();
            lp2.width = newW;
            lp2.height = newH;
            mThumbImageViewLayout.setLayoutParams(lp2);
            mThumbImageViewLayout.setVisibility(View.VISIBLE);
            return new int[]{newW, newH};
        } else {
            return new int[]{0, 0};
        }


    }

    /**
     * Picks which share icon to animate from the payload key; an unknown key keeps the
     * mWechatImageView icon. Both count texts are rewritten only when the animation's end callback
     * runs, using the bean's counts at that time.
     */
    public void setShareCountText(VideoBean videoBean, String payloadKey) {
        ImageView shareCountView = mWechatImageView;
        switch (payloadKey) {
            case "payload_moment_share":
                shareCountView = mMomentImageView;
                break;
            case "payload_wechat_share":
                shareCountView = mWechatImageView;
                break;
            case "payload_complete_moment_share":
                shareCountView = mCompleteShareMomentImage;
                break;
            case "payload_complete_wechat_share":
                shareCountView = mCompleteShareWechatImage;
                break;
        }
        LikeHelperKt.startShareCountAnimation(this, shareCountView, mContext, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                mMomentCountText.setText(Utils.formatCount(videoBean.getShareCount(), "朋友圈"));
                mWechatCountText.setText(Utils.formatCount(videoBean.getShareCountFriend(), "分享"));
                return null;
            }
        });
    }

    /**
     * Shows the nickname's follow marker only on page sources containing "category", and only when
     * the author is already followed; elsewhere it stays gone. The page source must be non-null
     * here.
     */
    private void setNickFollowText(VideoBean videoBean) {
        if (videoBean != null && videoBean.getUser() != null) {
            boolean isCategoryVideo = videoBean.getBelongPageSource().contains("category");
            if (isCategoryVideo) {
                mFollowTextView.setVisibility(videoBean.getUser().getFollowed() ? VISIBLE : GONE);
            } else {
                mFollowTextView.setVisibility(GONE);
            }
        }
    }

    public void setCommentCount(VideoBean videoBean) {
        mCommentCountTextView.setText(Utils.formatCount(videoBean.getCommentCount(), "评论"));
    }

    public void setFollowView(VideoBean videoBean) {
        // Returns early without a bean or author, which leaves the controls and listeners from the
        // previous video in place.
        if (videoBean == null || videoBean.getUser() == null) {
            return;
        }
        // On the viewer's own video, every follow and subscribe control is hidden and the
        // completion nickname may grow to 190dp. The uid comparison reads mVideoBean, which
        // loadCover assigns before calling this method.
        UserModel userModel = LoginUtilKt.getCurrentUser();
        if (userModel != null && LoginUtilKt.getCurrentUser().getUid() == mVideoBean.getUser().getUid()) {
            mCompleteFollowContainer.setVisibility(GONE);
            mFollowTextView.setVisibility(GONE);
            mFollowContainerLayout.setVisibility(GONE);
            mSubscribeLayout.setVisibility(GONE);
            mCompleteNickName.setMaxWidth(CommonUtil.dip2px(mContext, 190));
        } else {
            // For other authors, the completion follow button and the follow button show only
            // while the author is unfollowed. The subscribe button shows only when the author is
            // followed and the subscribe status is 0. The nickname gets 190dp when followed and
            // 120dp otherwise, leaving room for the button.
            mCompleteFollowContainer.setVisibility(videoBean.getUser().getFollowed() ? GONE : VISIBLE);
            mFollowAnimationButton.reset();
            setNickFollowText(videoBean);
            mFollowContainerLayout.setVisibility(mVideoBean.getUser().getFollowed() ? GONE : VISIBLE);
            mSubscribeLayout.setVisibility(mVideoBean.getUser().getFollowed() && mVideoBean.getUser().getSubscribeStatus() == 0 ? VISIBLE : GONE);
            mCompleteNickName.setMaxWidth(CommonUtil.dip2px(mContext, videoBean.getUser().getFollowed() ? 190 : 120));
        }
        // After login, the tap sends the follow request and plays the button animation unless one
        // is already running. When the animation ends, the button is hidden, the nickname marker
        // is refreshed and a FollowedEvent is posted. onCompletion performs the same steps if
        // playback ends mid-animation.
        mFollowContainerLayout.setOnClickListener(view -> {
            LoginUtilKt.doAfterLogin(mContext, "登录后即可关注", () -> {
                FollowKt.follow(mContext, mVideoBean.getUser().getUid(), false,
                        mVideoBean.getBelongPageSource(), true,
                        "followButton", 0, mVideoBean.getId());
                if (!mFollowAnimationButton.isAnimating()) {
                    mFollowAnimationButton.startFollowAnimation(() -> {
                        mFollowContainerLayout.setVisibility(GONE);
                        setNickFollowText(videoBean);
                        EventBus.getDefault().post(new FollowedEvent(mVideoBean.getUser().getUid(), true));
                        return null;
                    });
                }
                return null;
            });
        });
        mSubscribeLayout.setOnClickListener(view -> {
            FollowKt.subscribeUser(mContext, mVideoBean.getUser().getUid(), mVideoBean.getUser().getSubscribeStatus(), mVideoBean.getBelongPageSource(), mVideoBean.getId());
        });
        // On follow-feed sources, the completion button follows directly; elsewhere it opens the
        // follow card after login. Either way the next-video countdown is cancelled, so the
        // completion panel stays.
        mCompleteFollowContainer.setOnClickListener(view -> {
            if (mVideoBean.getBelongPageSource().contains("follow")) {
                FollowKt.follow(mContext, mVideoBean.getUser().getUid(), false,
                        mVideoBean.getBelongPageSource(), false,
                        "followButton", 0, mVideoBean.getId());
            } else {
                LoginUtilKt.doAfterLogin(getContext(), "登录后即可关注", () -> {
                    showFollowWindow();
                    return null;
                });
            }
            cancelCountDown();
        });
    }

    /**
     * Binds a new video: it stores the bean and display size, drops the old comment popup and
     * resets the per-video UI. The snapshot path is used when it is non-empty, otherwise the cover
     * image path. The path is read before any null check, so videoBean must be non-null.
     */
    public void loadCover(VideoBean videoBean, int videoWidth, int videoHeight) {
        int win_h = App.get().getScreenHeight();
        mVideoBean = videoBean;
        mDisplayWidth = videoWidth;
        mDisplayHeight = videoHeight;
        mCommentWindow = null;
        String coverImgUrl;
        if (TextUtils.isEmpty(videoBean.getVideoCoverSnapshotPath())) {
            coverImgUrl = videoBean.getCoverImg().getCoverImgPath();
        } else {
            coverImgUrl = videoBean.getVideoCoverSnapshotPath();
        }
        // A missing share-count view means the overlay views are unavailable, so nothing else is
        // bound.
        if (mMomentCountText == null) {
            return;
        }
        ImageLoader.with(mContext).url(coverImgUrl).into(mCoverImageView);
        if (mMomentCountText != null && videoBean != null) {
            mMomentCountText.setText(Utils.formatCount(videoBean.getShareCount(), "朋友圈"));
        }
        mWechatCountText.setText(Utils.formatCount(videoBean.getShareCountFriend(), "分享"));
        // Share and comment taps cancel the countdown first, so an auto-advance cannot start while
        // the user acts on the finished video.
        mWechatCountLayout.setOnClickListener(view -> {
            cancelCountDown();
            ShareKt.shareVideo2Wechat(videoBean, mContext, "payload_wechat_share", videoBean.getBelongPageSource());
        });
        mMomentCountLayout.setOnClickListener(view -> {
            cancelCountDown();
            ShareKt.shareVideo2Moment(videoBean, mContext, "payload_moment_share", videoBean.getBelongPageSource());
        });
        mCommentCountTextView.setText(Utils.formatCount(videoBean.getCommentCount(), "评论"));
        mCommentLayout.setOnClickListener(view -> {
            cancelCountDown();
            showCommentWindow();
        });
        setFavoriteTextView(videoBean);
        mPlayCountText.setText(videoBean.getPlayCount() + "人观看");
        if (videoBean.getUser() != null) {
            mAuthorText.setText(videoBean.getUser().getRealNickName());
            // Tapping the author name requires a network connection; the avatar tap below opens
            // the homepage without that check.
            mAuthorText.setOnClickListener(view -> {
                if (!NetworkUtil.isConnected(App.get())) {
                    ToastUtil.showXMToast("没有网络连接");
                    return;
                }
                ReportKt.videoActionReport(videoBean, "videoEnterUserHomepage", "", null);
                UserMainPageActivity.Companion.launchActivity(mContext, videoBean.getUser().getUid(), videoBean.getId());
            });
            com.cytelix.piaoquanvideoplus.imageloader.ImageLoader.getInstance().displayImage(videoBean.getUser().getRealAvatar(), R.mipmap.pic_personage, mAuthorAvatarImage);
            mAuthorAvatarImage.setOnClickListener(view -> {
                ReportKt.videoActionReport(videoBean, "videoEnterUserHomepage", "", null);
                UserMainPageActivity.Companion.launchActivity(mContext, videoBean.getUser().getUid(), videoBean.getId());
            });
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            mVipImage.setVisibility(videoBean.getUser().getVipStatus() == 1 ? View.VISIBLE : View.INVISIBLE);

            com.cytelix.piaoquanvideoplus.imageloader.ImageLoader.getInstance().displayImage(videoBean.getUser().getRealAvatar(), R.mipmap.pic_personage, mCompleteAvatar);
            // The completion-panel avatar and nickname open the author's homepage without sending
            // the homepage report that the top avatar and name send.
            mCompleteAvatar.setOnClickListener(view -> {
                UserMainPageActivity.Companion.launchActivity(mContext, mVideoBean.getUser().getUid(), mVideoBean.getId());
            });
            mCompleteNickName.setText(videoBean.getUser().getRealNickName());
            mCompleteNickName.setOnClickListener(view -> {
                UserMainPageActivity.Companion.launchActivity(mContext, videoBean.getUser().getUid(), mVideoBean.getId());
            });
        }
        setDescText();
        // The comment caption starts hidden; commentHandler makes it visible when it shows a
        // comment.
        mCommentTextView.setVisibility(GONE);
        setFollowView(videoBean);
        mCountDownContainer.setVisibility(GONE);
        // Title placement uses the display height passed to this call; updateEditInfo later reuses
        // the stored mDisplayHeight.
        setVideoTitle(videoBean, win_h, mDisplayHeight);
        // The duration badge stays hidden until loadPlayingCover shows it at play start.
        setViewShowState(mVideoPlayingCoverDurationContainer, INVISIBLE);
        // The menu flags are computed at tap time from mVideoBean. hasReport is true for category
        // sources, and selfAndUploadSource needs both the viewer's own video and the upload-detail
        // source.
        mVideoMoreImage.setOnClickListener(view -> {
            boolean hasReport = !TextUtils.isEmpty(mVideoBean.getBelongPageSource()) &&
                    mVideoBean.getBelongPageSource().contains("shanyinApp-category");
            boolean selfPlayer = LoginUtilKt.isLogin() &&
                    LoginUtilKt.getCurrentUser() != null && LoginUtilKt.getCurrentUser().getUid() == mVideoBean.getUser().getUid();
            boolean belongFlag = !TextUtils.isEmpty(mVideoBean.getBelongPageSource()) &&
                    mVideoBean.getBelongPageSource().contains("shanyinApp-videoDetail_upload");
            boolean selfAndUploadSource = belongFlag && selfPlayer;
            // The window returns the chosen row as an index: 1 report, 2 favorite toggle, 3 not
            // interested, 4 follow toggle, 5 subscribe, 6 edit, 7 delete. Any other value does
            // nothing.
            VideoMoreWindow window = new VideoMoreWindow(mContext, mVideoBean, hasReport, selfAndUploadSource, position -> {
                if (position == 1) {
                    LoginUtilKt.doAfterLogin(mContext, "登录后即可举报", () -> {
                        // Two callbacks are passed: the first pauses through the start button when
                        // playing, the second resumes when paused.
                        ReportKt.showReportWindow(mContext, mVideoBean.getId(), () -> {
                            if (mCurrentState == CURRENT_STATE_PLAYING) {
                                mStartButton.performClick();
                            }
                            return null;
                        }, () -> {
                            if (mCurrentState == CURRENT_STATE_PAUSE) {
                                mStartButton.performClick();
                            }
                            return null;
                        });
                        return null;
                    });
                } else if (position == 2) {
                    LoginUtilKt.doAfterLogin(mContext, "登录后即可喜欢", () -> {
                        // The count is adjusted locally before the request so the label updates at
                        // once. Unfavoriting stops the floating hearts; favoriting starts them and
                        // adds a heart at the view centre.
                        if (mVideoBean.getFavorited()) {
                            mVideoBean.setFavoriteds(mVideoBean.getFavoriteds() - 1);
                            setFavoriteTextView(mVideoBean);
                            mVideoFloatingHeartView.stopAuto();
                            FavoriteKt.unFavoriteVideo(mContext, mVideoBean, true);
                        } else {
                            if (!mVideoBean.getFavorited()) {
                                mVideoBean.setFavoriteds(mVideoBean.getFavoriteds() + 1);
                                setFavoriteTextView(mVideoBean);
                            }
                            FavoriteKt.favoriteVideo(mContext, mVideoBean, true);
                            mVideoFloatingHeartView.startAuto();
                            LikeHelperKt.addHeartView(this, mContext, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
                        }
                        return null;
                    });
                } else if (position == 3) {
                    LoginUtilKt.doAfterLogin(mContext, "登录即可不感兴趣", () -> {
                        // After the request is sent, a VideoUnInterestEvent carrying the video id
                        // is posted on the EventBus.
                        ReportKt.unInterestVideo(mVideoBean.getId(), mVideoBean.getBelongPageSource());
                        EventBus.getDefault().post(new VideoUnInterestEvent(mVideoBean.getId()));
                        ToastUtil.showToast("操作成功，将减少此类视频的推荐");
                        return null;
                    });
                } else if (position == 4) {
                    LoginUtilKt.doAfterLogin(mContext, "登录后即可关注", () -> {
                        // The toast is chosen from the followed state before the request, and the
                        // same state is passed to follow as the current follow flag.
                        ToastUtil.showToast(mVideoBean.getUser().getFollowed() ? "已取消关注" : "关注成功");
                        FollowKt.follow(mContext, mVideoBean.getUser().getUid(), mVideoBean.getUser().getFollowed(),
                                mVideoBean.getBelongPageSource(),
                                false, "followButton", 0, mVideoBean.getId());
                        return null;
                    });

                } else if (position == 5) {
                    FollowKt.subscribeUser(mContext,
                            mVideoBean.getUser().getUid(),
                            mVideoBean.getUser().getSubscribeStatus(),
                            mVideoBean.getBelongPageSource(), mVideoBean.getId());
                } else if (position == 6) {
                    VideoPublishActivity.Companion.launchActivityForEdit(mContext, mVideoBean);
                } else if (position == 7) {
                    DeleteKt.deleteVideo(mContext, mVideoBean.getId());
                }
                return null;
            });
            window.show();
        });

        // Per-video reset: it clears the recommendation flag, hides the controls with no auto-hide
        // timer pending, and refreshes the scroll guide and remix views for this bean.
        mRecommendVideosLoaded = false;
        cancelDismissControlViewTimer();
        hideAllWidget();
        setRecommendContainerState(GONE);
        setScrollGuide(videoBean);
        setReProduceView();
    }

    /**
     * Chooses between a title above the video and a title bar at the top by comparing half the
     * leftover height with 23% of the screen. A 2000 px screen with a 900 px display gives 550 >
     * 460, so the title goes above; a 1400 px display gives 300, so the top bar is used. The top
     * bar grows from 120dp to 163dp, and the text margin from 40dp to 68dp, on sources containing
     * Detail or followSingle.
     */
    private void setVideoTitle(VideoBean videoBean, int win_h, int videoDisplayHeight) {
        mVideoTitleTextViewAbove.setText(videoBean.getTitle());
        mVideoTitleTextViewTop.setText(videoBean.getTitle());
        int allLineHeight = win_h - videoDisplayHeight;
        Debuger.printfError("lines", allLineHeight / 2 + ":remainHeight");
        boolean showAbove = allLineHeight / 2f > win_h * .23f;
        if (showAbove) {
            mVideoTitleContainerTop.setVisibility(GONE);
            mVideoTitleContainerAbove.setVisibility(VISIBLE);
        } else {
            mVideoTitleContainerAbove.setVisibility(GONE);
            mVideoTitleContainerTop.setVisibility(VISIBLE);

            boolean hasFollow = mVideoBean.getBelongPageSource().contains("Detail") ||
                    mVideoBean.getBelongPageSource().contains("followSingle");
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoTitleContainerTop.getLayoutParams();
            layoutParams.height = CommonUtil.dip2px(mContext, hasFollow ? 120 + 43 : 120);
            mVideoTitleContainerTop.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mVideoTitleTextViewTop.getLayoutParams();
            layoutParams2.topMargin = CommonUtil.dip2px(mContext, hasFollow ? 40 + 28 : 40);
            mVideoTitleTextViewTop.setLayoutParams(layoutParams2);
        }
    }

    /**
     * Scroll-guide icon, shown only for beans flagged for the guide; setScrollGuide positions it
     * and starts a looping animation.
     */
    private ImageView mScrollGuideImageView;

    public void setScrollGuide(VideoBean videoBean) {
        // leftMargin is half the screen width minus 10dp, so the icon's left edge sits 10dp left
        // of centre.
        if (videoBean.getShowScrollGuideIcon()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mScrollGuideImageView.getLayoutParams();
            int width = App.get().getScreenWidth();
            int center = width / 2;
            layoutParams.leftMargin = center - CommonUtil.dip2px(mContext, 10);
            mScrollGuideImageView.setLayoutParams(layoutParams);
            mScrollGuideImageView.setVisibility(View.VISIBLE);
            startVerticalScrollGuideAnimation(mScrollGuideImageView);
        } else {
            // The animation must be cleared because startVerticalScrollGuideAnimation repeats
            // forever.
            mScrollGuideImageView.clearAnimation();
            mScrollGuideImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the title, description and cover after an edit. The cover comes straight from the
     * cover image path, whereas loadCover prefers the snapshot path.
     */
    public void updateEditInfo(VideoBean mVideoBean) {
        this.mVideoBean = mVideoBean;
        setVideoTitle(mVideoBean, App.get().getScreenHeight(), mDisplayHeight);
        setDescText();
        ImageLoader.with(mContext).url(mVideoBean.getCoverImg().getCoverImgPath()).into(mCoverImageView);
    }

    /**
     * Clears the bean's auto-show flag first, so the card appears at most once per bean even when
     * the login, popup or fullscreen check fails.
     */
    public void autoShowFollowWindow() {
        if (mVideoBean != null) {
            mVideoBean.setAutoShowFollowWindow(false);
            if (LoginUtilKt.isLogin() && !hasWindowShowing() && !mIfCurrentIsFullscreen) {
                showFollowWindow();
            }
        }
    }

    /**
     * The follow card is built fresh on each call, unlike the cached comment popup.
     */
    public void showFollowWindow() {
        if (mVideoBean != null) {
            new XPopup.Builder(getContext())
                    .moveUpToKeyboard(false)
                    .hasShadowBg(false)
                    .dismissOnBackPressed(true)
                    .asCustom(new FollowCardWindow(getContext(), mVideoBean)).show();
        }
    }

    /**
     * Caches the comment popup per video. When it closes, the follow card opens automatically only
     * if a real play was reported, auto-show is still pending, the author is unfollowed and no
     * player is fullscreen. In every other case the pending flag is cleared, so the card will not
     * open later.
     */
    private void showCommentWindow() {
        if (mVideoBean != null) {
            if (mCommentWindow == null) {
                mCommentWindow = new CommentWindow(getContext(), mVideoBean);
            }
            new XPopup.Builder(getContext())
                    .moveUpToKeyboard(false)
                    .hasShadowBg(false)
                    .setPopupCallback(new SimpleCallback() {
                        @Override
                        public void onDismiss() {
                            super.onDismiss();
                            if (mVideoBean != null && mVideoBean.getHasReportRealPlay()
                                    && mVideoBean.getAutoShowFollowWindow()
                                    && !mVideoBean.getUser().getFollowed()
                                    && !GsyVideoStatusManager.instance().isFullScreen()) {
                                autoShowFollowWindow();
                            } else {
                                mVideoBean.setAutoShowFollowWindow(false);
                            }
                        }
                    })
                    .dismissOnBackPressed(true)
                    .asCustom(mCommentWindow).show();
        }
    }

    /**
     * Loads comment pages of 10 for the caption ticker. A non-empty page is appended and the page
     * number advances; an empty page marks the end. Only the first response starts commentHandler,
     * which then reschedules itself. The first caption waits 20 s when a description exists,
     * otherwise 1 ms.
     */
    private void getComments() {
        if (mVideoBean == null || mVideoBean.getCommentLoadEnd()) {
            // Without a bean, or once all pages are loaded, the ticker is scheduled without a
            // request. With no bean, hasDesc is false, so the message fires after 1 ms and the
            // handler then does nothing.
            commentHandler.sendEmptyMessageDelayed(1, hasDesc() ? 20000 : 1);
            return;
        }
        int page = mVideoBean.getCommentPageNum();
        // A fresh RxManager is created for this request and is not kept.
        RxManager rxManager = new RxManager();
        rxManager.add(RequestService.Companion.getInstance().
                getVideoComments(10, page, mVideoBean.getId(), 1, 3, 0, 0)
                .subscribe(new BaseResponseSubscriber<CommentBeanWrapper>() {
                    @Override
                    protected void responseOnNext(@NotNull CommentBeanWrapper bean) {
                        List<CommentBean> commentBeanList = bean.getObjs();
                        if (Utils.listNotEmpty(commentBeanList)) {
                            mVideoBean.getComments().addAll(commentBeanList);
                            mVideoBean.setCommentPageNum(mVideoBean.getCommentPageNum() + 1);
                        } else {
                            mVideoBean.setCommentLoadEnd(true);
                        }

                        if (!mVideoBean.getHasRequestComment()) {
                            commentHandler.sendEmptyMessageDelayed(1, hasDesc() ? 20000 : 1);
                        }
                        mVideoBean.setHasRequestComment(true);
                    }
                }));
    }

    /**
     * True when a non-empty description exists; getComments uses it to choose the first caption
     * delay.
     */
    private boolean hasDesc() {
        return mVideoBean != null && !TextUtils.isEmpty(mVideoBean.getDescr());
    }

    /**
     * Shows the trimmed description, or hides the view when the description is empty. It runs
     * again whenever the comment caption is cleared.
     */
    private void setDescText() {
        if (mVideoBean != null) {
            if (TextUtils.isEmpty(mVideoBean.getDescr())) {
                mDescText.setVisibility(GONE);
            } else {
                mDescText.setVisibility(VISIBLE);
                mDescText.setText(mVideoBean.getDescr().trim());
            }
        }
    }

    /**
     * Remix views bound in init; setReProduceView and onClick use them.
     */
    private TextView mFloatReProduceCountText;
    private View mFloatReProduceLayout;
    private View mReProductCountLayout;
    private View mReProductParentLayout;
    private View mCarPointParentLayout;
    private RelativeLayout mSubscribeLayout;
    private ImageView mCardMusicIcon;
    private ScrollTextView mCardMusicName;

    /**
     * Rhythm-music projects (flag 1) show the music card and the count button and hide the float
     * bar and parent entry. Other projects show the float bar and count button only when
     * canReproduce is 1, and the parent entry when a non-empty parent project id and a parent
     * video id exist. With no project data, every remix view is hidden.
     */
    private void setReProduceView() {
        if (mVideoBean != null) {
            ProduceProjectData projectData = mVideoBean.getProduceProjectDataV2();
            boolean showReProduce = projectData != null && projectData.getCanReproduce() == 1;
            boolean isMusicPoint = projectData != null && projectData.getRhythmMusicFlag() == 1;
            mCarPointParentLayout.setVisibility(isMusicPoint ? View.VISIBLE : View.GONE);
            if (isMusicPoint) {
                mReProductCountLayout.setVisibility(isMusicPoint ? View.VISIBLE : View.GONE);
                mFloatReProduceLayout.setVisibility(View.GONE);
                mReProductParentLayout.setVisibility(View.GONE);
                // The card shows the rhythm music name; onPrepared starts scrolling it when it is
                // too wide.
                mCardMusicName.setText(projectData.getRhythmMusicName());
            } else {
                mFloatReProduceLayout.setVisibility(showReProduce ? View.VISIBLE : View.GONE);
                boolean showParentReProduce = projectData != null
                        && !TextUtils.isEmpty(projectData.getParentProjectId())
                        && projectData.getParentVideoId() != null;
                mReProductParentLayout.setVisibility(showParentReProduce ? View.VISIBLE : View.GONE);
                mReProductCountLayout.setVisibility(showReProduce ? View.VISIBLE : GONE);
            }

            if (showReProduce) {
                // Fewer than one remake shows the invite text; otherwise the count is formatted,
                // so 5 gives "5人制作了同款".
                boolean moreSame = projectData.getReProduceCount() < 1;
                mFloatReProduceCountText.setText(moreSame ? "邀你做同款" : String.format(Locale.getDefault(), "%d人制作了同款", projectData.getReProduceCount()));
            }
        }
    }

    /**
     * Sends the view report for the parent-source entry. startPlay and the replay button both call
     * it, so each playback reports once.
     */
    private void reportReproduceParentView() {
        if (mVideoBean != null) {
            ProduceProjectData projectData = mVideoBean.getProduceProjectDataV2();
            boolean showParentReProduce = projectData != null
                    && projectData.getParentProjectId() != null
                    && projectData.getParentVideoId() != null;
            if (showParentReProduce) {
                ReportKt.bizTypeAndObjectTypeReport(new BizTypeAndObjectType("shanyinApp_viewSameSourceButton", "buttonView", ""),
                        BeanKt.getReEntranceExtParams(mVideoBean, null),
                        mVideoBean.getBelongPageSource());
            }
        }
    }

    /**
     * Shows one comment as "nickname：content" with the nickname tinted, and hides the description
     * meanwhile. Wide videos (width > height) use the centre text colour, others the full colour.
     * A null comment, or no bound bean, hides the caption and brings the description back.
     */
    private void setCommentText(CommentBean comment) {
        if (comment != null && mVideoBean != null) {
            mCommentTextView.setVisibility(VISIBLE);
            mDescText.setVisibility(GONE);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            String preName = comment.getNickName() + "：";
            spannableStringBuilder.append(preName);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.c_FFF098)), 0,
                    preName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(comment.getTrimContent());
            mCommentTextView.setText(spannableStringBuilder);
            boolean isWideVideo = mVideoBean.getWidth() > mVideoBean.getHeight();
            mCommentTextView.setTextColor(ContextCompat.getColor(getContext(), isWideVideo ? R.color.video_comment_center : R.color.video_comment_full));
            mCommentTextView.setBackgroundResource(R.drawable.video_comment_center);
            mCommentTextView.setOnClickListener(v -> showCommentWindow());
        } else {
            mCommentTextView.setVisibility(GONE);
            setDescText();
        }
    }

    /**
     * Any XPopup on screen holds back the guides, the automatic follow card and the next-video
     * countdown.
     */
    private boolean hasWindowShowing() {
        return Utils.hasXPopWindowShow();
    }

    /**
     * Prepares the duration badge at play start. Only the duration text is shown, formatted from
     * the bean's total seconds (95 s becomes 95,000 ms, shown as 01:35). Placement uses the same
     * 23% rule as setVideoTitle: above the video, the badge aligns to the surface top with a 12dp
     * margin; otherwise it sits below the top title bar. Each rule is removed before the other is
     * added, so the two never combine.
     */
    public void loadPlayingCover(VideoBean videoBean, int videoWidth, int videoHeight) {
        Debuger.printfError("loadPlayingCover", "firstPicture=" + videoBean.getFirstPicture());
        videoBean.getFirstPicture();
        mVideoPlayingSingleDurationText.setVisibility(View.VISIBLE);
        mVideoPlayingCoverImageContainer.setVisibility(View.GONE);
        mVideoPlayingCoverDurationContainer.setVisibility(View.VISIBLE);
        mVideoPlayingSingleDurationText.setText(CommonUtil.stringForTime(videoBean.getTotalTime() * 1000));
        // The slide-out is queued before the layout change, but it runs 5 s later, so it animates
        // the repositioned badge.
        dismissPlayingCover();
        //设置帧封面弹出位置
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoPlayingCoverDurationContainer.getLayoutParams();
        int win_h = App.get().getScreenHeight();
        boolean showAbove = (win_h - videoHeight) / 2f > win_h * .23f;
        if (showAbove) {
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.surface_container);
            layoutParams.topMargin = CommonUtil.dip2px(mContext, 12);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_TOP);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.video_title_layout_top);
            layoutParams.topMargin = CommonUtil.dip2px(mContext, 0);
        }
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        mVideoPlayingCoverDurationContainer.setLayoutParams(layoutParams);
    }

    /**
     * Shows the badge only after the cover image loads successfully, then queues its slide-out.
     */
    private void loadPlayingCoverImage(VideoBean videoBean, boolean needLoadImage) {
        if (needLoadImage) {
            com.cytelix.piaoquanvideoplus.imageloader.ImageLoader.getInstance().displayImage(videoBean.getCoverImg().getCoverImgPath(), mVideoPlayingCoverImage, loadSuccess -> {
                if (loadSuccess) {
                    mVideoPlayingCoverDurationContainer.setVisibility(View.VISIBLE);
                    dismissPlayingCover();
                }
            });
        }
    }

    /**
     * Runs only when the badge is visible and not already animating. Pending runs are removed
     * first, so repeated calls restart the 5 s wait instead of stacking. After 5 s, if the player
     * is still playing inline with no popup, the tap and double-tap guides are offered, plus the
     * rotate guide for non-vertical videos; the single-tap guide's callback opens the
     * recommendations. The badge then slides left by 1.5 of its width over 300 ms.
     */
    public void dismissPlayingCover() {
        Log.e("loadPlayingCover", "dismissPlayingCover");
        if (mVideoPlayingCoverDurationContainer.getVisibility() == View.VISIBLE && mVideoPlayingCoverDurationContainer.getAnimation() == null) {
            Log.e("loadPlayingCover", "start ... dismissPlayingCover");
            playingCoverDismissHandler.removeCallbacksAndMessages(null);
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.5f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            translateAnimation.setDuration(300);
            translateAnimation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    // Hiding the badge and clearing the animation at the end resets getAnimation()
                    // to null, so a later call can run again.
                    mVideoPlayingCoverDurationContainer.setVisibility(View.INVISIBLE);
                    mVideoPlayingCoverDurationContainer.clearAnimation();
                }
            });
            playingCoverDismissHandler.postDelayed(() -> {
                if (mCurrentState == CURRENT_STATE_PLAYING
                        && !hasWindowShowing()
                        && !mIfCurrentIsFullscreen
                ) {
                    GuideKt.showSingleTapGuide(mContext, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            forceRecommendShow();
                            return null;
                        }
                    });
                    GuideKt.showDoubleTapGuide(mContext);
                    if (!isVerticalVideo()) {
                        GuideKt.showRotateGuide(mContext);
                    }
                }
                mVideoPlayingCoverDurationContainer.startAnimation(translateAnimation);
            }, 5000);
        } else {
            Log.e("loadPlayingCover", "skip ... dismissPlayingCover");
        }
    }

    /**
     * Resume-seek tracking. setSeekOnStart sets the seeking flag, a following buffering start sets
     * the buffering flag, and the next PLAYING state reports success with code 3 and clears both.
     * onCompletion resets them, and cloneParams carries them to the fullscreen clone.
     */
    boolean mIsResumeSeeking = false;
    boolean mIsResumeSeekBuffering = false;

    @Override
    public void setSeekOnStart(long seekOnStart) {
        super.setSeekOnStart(seekOnStart);
        mIsResumeSeeking = true;
        ReportKt.playerEventReport(getCurPageSource(), "videoPlaySeekStart", 3);
    }

    /**
     * Drag-seek tracking, with the same cycle as the resume flags but reported with code 2.
     * onStopTrackingTouch and touchSurfaceUp set it.
     */
    boolean mIsTrackSeeking = false;
    boolean mIsTrackSeekBuffering = false;

    /**
     * Handles the end of a seekbar drag. Progress 100 counts as reaching the end: the player is
     * released and completion runs. Otherwise the target is progress*duration/100; for example, 40
     * on a 180,000 ms video gives 72,000 ms, and a result of 0 is sent as 1 ms.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHadSeekTouch = false;
        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            if (isIfCurrentIsFullscreen()) {
                Debuger.printfLog("onClickSeekbarFullscreen");
                mVideoAllCallBack.onClickSeekbarFullscreen(mOriginUrl, mTitle, this);
            } else {
                Debuger.printfLog("onClickSeekbar");
                mVideoAllCallBack.onClickSeekbar(mOriginUrl, mTitle, this);
            }
        }
        Log.e("onStopTrackingTouch", "seekBar progress = " + seekBar.getProgress());
        if (getGSYVideoManager() != null && mHadPlay && isInPlayingState()) {
            try {
                if (seekBar.getProgress() == 100) {
                    GSYVideoManager.instance().releaseMediaPlayer();
                    onAutoCompletion();
                } else {
                    int time = seekBar.getProgress() * getDuration() / 100;
                    if (time == 0) time = 1;
                    getGSYVideoManager().seekTo(time);
                    mIsTrackSeeking = true;
                    ReportKt.playerEventReport(getCurPageSource(), "videoPlaySeekStart", 2);

                }
            } catch (Exception e) {
                Debuger.printfWarning(e.toString());
            }
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            try {
                int time = seekBar.getProgress() * mVideoBean.getTotalTime() * 1000 / 100;
                Log.e("onStopTrackingTouch", "setSeekOnStart progress = " + seekBar.getProgress() + " , time = " + time);
                setSeekOnStart(time);
                startPlayLogic();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Slides the view up by 1.6 of its height while fading it out over 1000 ms. The repeat count
     * is set on each child animation, so both loop forever; clearAnimation first stops any earlier
     * loop.
     */
    public void startVerticalScrollGuideAnimation(View view) {
        view.clearAnimation();
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.6f);
        animation1.setRepeatCount(-1);
        AlphaAnimation animation2 = new AlphaAnimation(1f, 0f);
        animation2.setRepeatCount(-1);
        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setDuration(1000);
        view.startAnimation(animationSet);
    }

    /**
     * Once the surface reports an update, the thumb cover is hidden directly, because
     * setViewShowState would refuse the request.
     */
    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * The thumb layout can only be shown through this path. Every hide request through it,
     * including those in resolveUIState, is dropped, so the thumb is hidden only by direct
     * setVisibility calls in init and onSurfaceUpdated.
     */
    @Override
    protected void setViewShowState(View view, int visibility) {
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    /**
     * Handles touches by view id. While fullscreen is locked, any touch only toggles the UI and
     * restarts the hide timer.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        float x = event.getX();
        float y = event.getY();

        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            onClickUiToggle();
            startDismissControlViewTimer();
            return true;
        }

        // Returning false lets the fullscreen button's own click listener handle the tap.
        if (id == R.id.fullscreen) {
            return false;
        }

        if (id == R.id.root_view || id == R.id.surface_container) {
            int xx = event.getAction();
            switch (xx) {
                case MotionEvent.ACTION_DOWN: {
                    touchSurfaceDown(x, y);
                    break;
                }
                // On moves before a gesture is chosen, touchSurfaceMoveFullLogic decides from the
                // deltas whether seek, volume or brightness applies, if surface gestures are
                // enabled for the current mode. Once a gesture is chosen, the hide timer stays
                // stopped for the rest of the drag.
                case MotionEvent.ACTION_MOVE: {
                    float deltaX = x - mDownX;
                    float deltaY = y - mDownY;
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);

                    if ((
                            (mIfCurrentIsFullscreen && mIsTouchWigetFull)
                                    || (mIsTouchWiget && !mIfCurrentIsFullscreen)
                    )) {
                        if (!mChangePosition && !mChangeVolume && !mBrightness) {
                            touchSurfaceMoveFullLogic(absDeltaX, absDeltaY);
                        }
                    }

                    if (mChangePosition || mChangeVolume || mBrightness) {
                        cancelDismissControlViewTimer();
                    }
                    touchSurfaceMove(deltaX, deltaY, y);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    startDismissControlViewTimer();
                    touchSurfaceUp();
                    startProgressTimer();
                    // With both hide-key flags set, the UP event returns early, so the gesture
                    // detector never receives it.
                    if (mHideKey && mShowVKey) {
                        return true;
                    }
                    break;
                }
            }
            // All root and surface events, including DOWN, reach the gesture detector, so it can
            // tell taps from double taps.
            gestureDetector.onTouchEvent(event);
        } else if (id == R.id.progress) {
            int xx = event.getAction();
            switch (xx) {
                // While the seekbar is dragged, every ancestor is told not to intercept, so a
                // scrolling parent cannot take over the drag; UP releases them. The progress and
                // hide timers stop during the drag.
                case MotionEvent.ACTION_DOWN: {
                    cancelDismissControlViewTimer();
                    cancelProgressTimer();
                    ViewParent vpdown = getParent();
                    while (vpdown != null) {
                        vpdown.requestDisallowInterceptTouchEvent(true);
                        vpdown = vpdown.getParent();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    startDismissControlViewTimer();
                    startProgressTimer();
                    ViewParent vpup = getParent();
                    while (vpup != null) {
                        vpup.requestDisallowInterceptTouchEvent(false);
                        vpup = vpup.getParent();
                    }
                    mBrightnessData = -1f;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    cancelProgressTimer();
                    ViewParent vpdown = getParent();
                    while (vpdown != null) {
                        vpdown.requestDisallowInterceptTouchEvent(true);
                        vpdown = vpdown.getParent();
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Finishes a surface drag. For a seek drag, the bars are set to
     * mSeekTimePosition*100/duration, with a zero duration read as 1, so 45,000 ms of 180,000 ms
     * gives 25. The seek is sent only while playing or paused, and it is marked as a drag seek for
     * reporting.
     */
    @Override
    protected void touchSurfaceUp() {
        if (mChangePosition) {
            int duration = getDuration();
            int progress = mSeekTimePosition * 100 / (duration == 0 ? 1 : duration);
            if (mBottomProgressBar != null) {
                mBottomProgressBar.setProgress(progress);
            }
        }

        mTouchingProgressBar = false;
        dismissProgressDialog();
        dismissVolumeDialog();
        dismissBrightnessDialog();

        if (mChangePosition && getGSYVideoManager() != null && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
            try {

                getGSYVideoManager().seekTo(mSeekTimePosition);
                mIsTrackSeeking = true;
                ReportKt.playerEventReport(getCurPageSource(), "videoPlaySeekStart", 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int duration = getDuration();
            int progress = mSeekTimePosition * 100 / (duration == 0 ? 1 : duration);
            if (mProgressBar != null) {
                mProgressBar.setProgress(progress);
            }

            if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                Debuger.printfLog("onTouchScreenSeekPosition");
                mVideoAllCallBack.onTouchScreenSeekPosition(mOriginUrl, mTitle, this);
            }
        } else if (mBrightness) {
            if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                Debuger.printfLog("onTouchScreenSeekLight");
                mVideoAllCallBack.onTouchScreenSeekLight(mOriginUrl, mTitle, this);
            }
        } else if (mChangeVolume) {
            if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                Debuger.printfLog("onTouchScreenSeekVolume");
                mVideoAllCallBack.onTouchScreenSeekVolume(mOriginUrl, mTitle, this);
            }
        }
    }

    /**
     * A double tap favorites the video, inline only and after login. The count rises only if the
     * video was not already favorited, but the favorite request and the floating hearts run every
     * time. The heart appears at the raw touch point.
     */
    private void onTouchDoubleUp(final MotionEvent e) {
        if (!mIfCurrentIsFullscreen && mVideoBean != null) {
            LoginUtilKt.doAfterLogin(mContext, "登录后即可喜欢", () -> {
                LikeHelperKt.addHeartView(this, mContext, e.getRawX(), e.getRawY());
                if (!mVideoBean.getFavorited()) {
                    mVideoBean.setFavoriteds(mVideoBean.getFavoriteds() + 1);
                    setFavoriteTextView(mVideoBean);
                }
                FavoriteKt.favoriteVideo(mContext, mVideoBean, true);
                mVideoFloatingHeartView.startAuto();
                return null;
            });
        }
    }

    /**
     * The count row is hidden when the count is 0 or less.
     */
    private void setFavoriteTextView(VideoBean videoBean) {
        if (videoBean != null) {
            mFavoriteLayout.setVisibility(videoBean.getFavoriteds() > 0 ? View.VISIBLE : View.GONE);
            mFavoriteTextView.setText(videoBean.getFavoriteds() + "人喜欢");
        }
    }


    /**
     * Handles clicks by id. The start button is handled first and returns. A tap on the root,
     * surface or thumb in the normal or error state goes through startPlay, which also prepares
     * this class's overlays.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (mHideKey && mIfCurrentIsFullscreen) {
            CommonUtil.hideNavKey(mContext);
        }

        if (i == R.id.start) {
            clickStartIcon();
            return;
        }

        if ((i == R.id.root_view || i == R.id.surface_container || i == R.id.thumb)
                && ((mCurrentState == CURRENT_STATE_ERROR) || (mCurrentState == CURRENT_STATE_NORMAL))) {
            if (mVideoAllCallBack != null) {
                Debuger.printfLog("onClickStartError");
                mVideoAllCallBack.onClickStartError(mOriginUrl, mTitle, this);
            }
            startPlay();
        } else if (i == R.id.thumb) {
            if (!mThumbPlay) {
                return;
            }
            if (TextUtils.isEmpty(mUrl)) {
                Debuger.printfError("********" + getResources().getString(R.string.no_url));
                return;
            }
            if (mCurrentState == CURRENT_STATE_NORMAL) {
                if (isShowNetConfirm()) {
                    showWifiDialog();
                    return;
                }
                startPlayLogic();
            } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
                onClickUiToggle();
            }
        } else if (i == R.id.root_view || i == R.id.surface_container) {
            if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                if (mIfCurrentIsFullscreen) {
                    Debuger.printfLog("onClickBlankFullscreen");
                    mVideoAllCallBack.onClickBlankFullscreen(mOriginUrl, mTitle, this);
                } else {
                    Debuger.printfLog("onClickBlank");
                    mVideoAllCallBack.onClickBlank(mOriginUrl, mTitle, this);
                }
            }
            startDismissControlViewTimer();
        } else if (i == R.id.re_create_container || i == R.id.create_count_layout) {
            LaunchKt.uploadAvailableCheck(App.get().getCurrentActivity(), new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    if (mVideoBean != null) {
                        String objectType;
                        if ((i == R.id.re_create_container)) {
                            objectType = "shanyinApp_clickReproduceCollectionBar";
                        } else {
                            objectType = "shanyinApp_clickReProduceButton";
                        }
                        ReportKt.bizTypeAndObjectTypeReport(new BizTypeAndObjectType(objectType, "buttonClick", ""),
                                BeanKt.getReEntranceExtParams(mVideoBean, null),
                                mVideoBean.getBelongPageSource());
                        // Only the count button can take the card path; the float bar always opens
                        // the case page.
                        boolean isCard = false;
                        if (i == R.id.create_count_layout) {
                            isCard = (mVideoBean != null && mVideoBean.getProduceProjectDataV2() != null && mVideoBean.getProduceProjectDataV2().getRhythmMusicFlag() == 1);
                        }
                        if (isCard) {
                            requestCardData(mVideoBean.getProduceProjectDataV2().getProjectId());
                        } else {
                            VideoCreateCaseActivity.Companion.launchActivity(mContext, mVideoBean, (i == R.id.create_count_layout));
                        }
                    }
                    return null;
                }
            });
        } else if (i == R.id.re_create_parent_container) {
            LaunchKt.uploadAvailableCheck(App.get().getCurrentActivity(), new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    if (mVideoBean != null) {
                        ReportKt.bizTypeAndObjectTypeReport(new BizTypeAndObjectType("shanyinApp_viewSameSourceButton", "buttonClick", ""),
                                BeanKt.getReEntranceExtParams(mVideoBean, null),
                                mVideoBean.getBelongPageSource());
                        VideoCreateCaseActivity.Companion.launchActivity(mContext, mVideoBean.getProduceProjectDataV2().getParentVideoId().intValue());
                    }
                    return null;
                }
            });

        }
    }


    /**
     * Uses the shared mRxManager. On success, it puts the project id and the bean's rhythm mode on
     * the result before opening the material picker. A null body does nothing, and an error shows
     * a toast.
     */
    private void requestCardData(String projectId) {
        mRxManager.add(CreateService.Companion.getInstance().getProjectRhythmMusicInfo(projectId)
                .subscribe(new BaseResponseSubscriber<RtythmMusicData>() {
                    @Override
                    protected void responseOnNext(RtythmMusicData bean) {
                        if (bean != null) {
                            bean.setProjectId(projectId);
                            bean.setRhythmMode(mVideoBean.getProduceProjectDataV2().getRhythmMode());
                            LogUtils.INSTANCE.d("requestCardData", " getRhythmMode=" + mVideoBean.getProduceProjectDataV2().getRhythmMode());
                            ChooseVisualMaterialActivity.Companion.launchActivity(getContext(), bean);
                        }
                    }

                    @Override
                    protected void responseOnError(String errorMsg) {
                        super.responseOnError(errorMsg);
                        ToastUtil.showXMToast("获取同款音乐失败");
                    }
                }));
    }

    /**
     * True while a completion is treated as a network interruption. It makes onCompletion return
     * early, is copied to the fullscreen clone by cloneParams, triggers a retry in
     * resolveNormalVideoShow, and is cleared by retryPlayAfterNetError.
     */
    boolean mNetWorkChangeReplay = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Unlocking restores the orientation listener unless fullscreen was entered by a click, in
     * which case rotation stays ignored. Locking drops the listener and hides the back button and
     * the controls.
     */
    @Override
    protected void lockTouchLogic() {
        if (mLockCurScreen) {
            mLockScreen.setImageResource(R.mipmap.icon_lock_open);
            if (!GsyVideoStatusManager.instance().isClickToFullScreen()) {
                ExpandOrientationUtils.getInstance().attach(CommonUtil.scanForActivity(mContext), this);
            }
            mLockCurScreen = false;
        } else {
            mLockScreen.setImageResource(R.mipmap.icon_lock_close);
            ExpandOrientationUtils.getInstance().releaseListener();
            mLockCurScreen = true;
            setViewShowState(mBackButton, INVISIBLE);
            hideAllWidget();
        }
    }


    private RelativeLayout videoInfoFloatLayout;
    private RelativeLayout videoOperationLayout;

    /**
     * These getters let the inline player change the matching views on the fullscreen clone.
     */
    public RelativeLayout getVideoInfoFloatLayout() {
        return videoInfoFloatLayout;
    }

    public RelativeLayout getVideoOperationLayout() {
        return videoOperationLayout;
    }

    public ProgressBar getBottomProgressBar() {
        return mBottomProgressBar;
    }

    /**
     * After the base builds the fullscreen window, this marks fullscreen globally, closes all
     * popups, and hides the clone's info and operation overlays while showing its thin progress
     * bar. Fullscreen entered by a click stops listening to rotation. The default show type is set
     * before the texture view is laid out again.
     */
    @Override
    protected void resolveFullVideoShow(Context context, final GSYBaseVideoPlayer fullVideoPlayer, FrameLayout frameLayout) {
        super.resolveFullVideoShow(context, fullVideoPlayer, frameLayout);
        Log.e("Audio", "非全屏播放器 = " + this + ", 全屏播放器 = " + fullVideoPlayer);
        GsyVideoStatusManager.instance().setFullScreen(true);
        Utils.closeAllXPopWindow();
        updateStartImage();
        if (GsyVideoStatusManager.instance().isClickToFullScreen()) {
            //屏蔽rotate的监听
            ExpandOrientationUtils.getInstance().releaseListener();
        }

        if (fullVideoPlayer instanceof CommonPlayer) {
            ((CommonPlayer) fullVideoPlayer).getVideoInfoFloatLayout().setVisibility(INVISIBLE);
            ((CommonPlayer) fullVideoPlayer).getVideoOperationLayout().setVisibility(GONE);
            ((CommonPlayer) fullVideoPlayer).getBottomProgressBar().setVisibility(VISIBLE);
            fullVideoPlayer.getBackButton().setVisibility(INVISIBLE);
        }
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        changeTextureViewShowType();
        if (mTextureView != null) {
            mTextureView.requestLayout();
        }
    }


    /**
     * Both players are cast, so only CommonPlayer pairs can be cloned. Copying the seek flags, the
     * bean and the replay flag keeps seek reporting, overlays and the network retry consistent
     * across the switch.
     */
    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        CommonPlayer fromAliyunPlayer = (CommonPlayer) from;
        CommonPlayer toAliyunPlayer = (CommonPlayer) to;
        toAliyunPlayer.mIsResumeSeeking = fromAliyunPlayer.mIsResumeSeeking;
        toAliyunPlayer.mIsResumeSeekBuffering = fromAliyunPlayer.mIsResumeSeekBuffering;
        toAliyunPlayer.mIsTrackSeeking = fromAliyunPlayer.mIsTrackSeeking;
        toAliyunPlayer.mIsTrackSeekBuffering = fromAliyunPlayer.mIsTrackSeekBuffering;
        toAliyunPlayer.mVideoBean = fromAliyunPlayer.mVideoBean;
        toAliyunPlayer.mNetWorkChangeReplay = fromAliyunPlayer.mNetWorkChangeReplay;
    }

    @Override
    protected void backToNormal() {
        Log.e("xxxx", "backToNormal");
        super.backToNormal();
    }

    @Override
    public void onBackFullscreen() {
        Log.e("xxxx", "onBackFullscreen");
        clearFullscreenLayout();
    }


    /**
     * Undoes the fullscreen setup when returning inline. It resets the global flags, shows the
     * operation layout, hides the controls and the clone's dialogs, and restores the completion
     * panel if the video had finished; otherwise it shows the activity finish prompt. It then sets
     * show type -4 and runs any pending network retry now that the inline player is back. Any
     * exception is printed and ignored.
     */
    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        try {
            super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
            GsyVideoStatusManager.instance().setFullScreen(false);
            setViewShowState(videoOperationLayout, VISIBLE);
            updateStartImage();
            hideAllWidget();
            if (gsyVideoPlayer instanceof CommonPlayer) {
                ((CommonPlayer) gsyVideoPlayer).getBackButton().setVisibility(INVISIBLE);
                ((CommonPlayer) gsyVideoPlayer).dismissBrightnessDialog();
                ((CommonPlayer) gsyVideoPlayer).dismissProgressDialog();
                ((CommonPlayer) gsyVideoPlayer).dismissVolumeDialog();
            }
            GsyVideoStatusManager.instance().setClickToFullScreen(false);
            if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
                resolveUIState(CURRENT_STATE_AUTO_COMPLETE);
            } else {
                ActionKt.doAfterGetActivityInfo(false, new Function1<ActivityInfo, Unit>() {
                    @Override
                    public Unit invoke(ActivityInfo activityInfo) {
                        ActionKt.showCurrentActivityFinish(mContext, activityInfo);
                        return null;
                    }
                });
            }
            //恢复surface到正常状态
            GSYVideoType.setShowType(-4);
            changeTextureViewShowType();
            if (mTextureView != null) {
                mTextureView.requestLayout();
            }
            if (mNetWorkChangeReplay) {
                retryPlayAfterNetError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the seek dialog once, sized and placed over this view. The window flags make it
     * non-focusable and non-touchable, so the drag keeps reaching the player. Progress is
     * seekTimePosition*100/total when total > 0; for example, 30,000 of 120,000 ms gives 25. A
     * positive deltaX selects the forward icon, and text and icons are larger in fullscreen.
     */
    @Override
    protected void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {

        if (mProgressDialog == null) {

            View localView = LayoutInflater.from(getActivityContext()).inflate(R.layout.layout_gesture_progress_dialog, null);
            mDialogProgressBar = localView.findViewById(R.id.duration_progressbar);
            mDialogSeekTime = localView.findViewById(R.id.tv_current);
            mDialogTotalTime = localView.findViewById(R.id.tv_duration);
            mDialogIcon = localView.findViewById(R.id.duration_image_tip);
            mProgressDialog = new Dialog(getActivityContext(), R.style.video_style_dialog_progress);
            mProgressDialog.setContentView(localView);
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            mProgressDialog.getWindow().setLayout(getWidth(), getHeight());
            WindowManager.LayoutParams localLayoutParams = mProgressDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.width = getWidth();
            localLayoutParams.height = getHeight();
            int[] location = new int[2];
            getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = location[1];
            mProgressDialog.getWindow().setAttributes(localLayoutParams);

        }

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        mDialogSeekTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, mIfCurrentIsFullscreen ? 16 : 12);
        mDialogSeekTime.setText(seekTime);
        mDialogTotalTime.setText(" / " + totalTime);
        mDialogTotalTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, !mIfCurrentIsFullscreen ? 12 : 16);
        if (totalTimeDuration > 0) {
            mDialogProgressBar.setProgress(seekTimePosition * 100 / totalTimeDuration);
        }
        if (deltaX > 0) {
            mDialogIcon.setBackgroundResource(mIfCurrentIsFullscreen ? R.mipmap.icon_play_right : R.mipmap.icon_play_right_s);
        } else {
            mDialogIcon.setBackgroundResource(mIfCurrentIsFullscreen ? R.mipmap.icon_play_left : R.mipmap.icon_play_left_s);
        }

    }

    /**
     * Same overlay window setup as the seek dialog. The bar gets the raw percent, but the label is
     * clamped: -5 shows 0% with the muted icon, 0 shows 0% with the normal icon, and 120 shows
     * 100%.
     */
    @Override
    protected void showVolumeDialog(float deltaY, int volumePercent) {
        if (mVolumeDialog == null) {
            View localView = LayoutInflater.from(getActivityContext()).inflate(R.layout.layout_gesture_volume_dialog, null);
            if (localView.findViewById(getVolumeProgressId()) instanceof ProgressBar) {
                mDialogVolumeProgressBar = ((ProgressBar) localView.findViewById(R.id.volume_progressbar));
            }
            mVolumeDialogIcon = localView.findViewById(R.id.volume_duration_image_tip);
            mVolumeDialogText = localView.findViewById(R.id.volume_text);
            mVolumeDialog = new Dialog(getActivityContext(), R.style.video_style_dialog_progress);
            mVolumeDialog.setContentView(localView);
            mVolumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            mVolumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            mVolumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            mVolumeDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = mVolumeDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            localLayoutParams.width = getWidth();
            localLayoutParams.height = getHeight();

            int[] location = new int[2];
            getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = location[1];
            mVolumeDialog.getWindow().setAttributes(localLayoutParams);
        }

        if (!mVolumeDialog.isShowing()) {
            mVolumeDialog.show();
        }

        mDialogVolumeProgressBar.setProgress(volumePercent);
        if (volumePercent >= 0 && volumePercent <= 100) {
            mVolumeDialogText.setText(volumePercent + "%");
        } else {
            if (volumePercent < 0) {
                mVolumeDialogText.setText("0%");
            } else {
                mVolumeDialogText.setText("100%");
            }
        }
        if (volumePercent < 0) {
            mVolumeDialogIcon.setImageResource(R.mipmap.icon_volume_none);
        } else {
            mVolumeDialogIcon.setImageResource(R.mipmap.icon_volume);
        }
    }

    /**
     * The brightness arrives as a fraction: 0.37 shows 37% and sets the bar to 37.
     */
    @Override
    protected void showBrightnessDialog(float percent) {
        if (mBrightnessDialog == null) {
            View localView = LayoutInflater.from(getActivityContext()).inflate(R.layout.layout_gesture_light_dialog, null);
            mLightDialogText = localView.findViewById(R.id.light_text);
            mDialogLightProgressBar = localView.findViewById(R.id.light_progressbar);
            mBrightnessDialog = new Dialog(getActivityContext(), R.style.video_style_dialog_progress);
            mBrightnessDialog.setContentView(localView);
            mBrightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            mBrightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            mBrightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            mBrightnessDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = mBrightnessDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

            localLayoutParams.width = getWidth();
            localLayoutParams.height = getHeight();
            int[] location = new int[2];
            getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = location[1];
            mBrightnessDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!mBrightnessDialog.isShowing()) {
            mBrightnessDialog.show();
        }

        mLightDialogText.setText(((int) (percent * 100)) + "%");
        mDialogLightProgressBar.setProgress(((int) (percent * 100)));
    }

    /**
     * 更新开始按钮
     */
    @Override
    protected void updateStartImage() {
        Debuger.printfError("startButton", "" + mStartButton.getVisibility());
        // Only an ImageView start button is styled. Padding is 20dp on the sides, plus 20dp top
        // and bottom in fullscreen, where the fullscreen button also gains 10dp of right padding.
        // Playing shows the stop icons, error shows the retry icons, and every other state shows
        // play icons, on both the large button and the small progress button.
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            int mPadding = CommonUtil.dip2px(mContext, 20);
            int verticalPadding;
            if (mIfCurrentIsFullscreen) {
                verticalPadding = CommonUtil.dip2px(mContext, 20);
            } else {
                verticalPadding = 0;
            }
            imageView.setPadding(mPadding, verticalPadding, mPadding, verticalPadding);
            if (mFullscreenButton != null) {
                mFullscreenButton.setPadding(CommonUtil.dip2px(mContext, 8), 0, mIfCurrentIsFullscreen ? CommonUtil.dip2px(mContext, 10) : 0, 0);
            }
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                mProgressStartButton.setImageResource(R.mipmap.icon_play_progress);
                imageView.setImageResource(R.mipmap.icon_video_stop_big);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                mProgressStartButton.setImageResource(R.mipmap.icon_video_refresh);
                imageView.setImageResource(R.mipmap.video_error_retry);
            } else {
                mProgressStartButton.setImageResource(R.mipmap.play_progress_play);
                imageView.setImageResource(R.mipmap.icon_video_play_big);
            }
        }
    }


    /**
     * Set by startPlay and read by onPrepared to report startup cost.
     */
    private long mStartPlayTimestamp = 0;

    /**
     * Entry point for playing the bound video. Without a bean it only runs the base start.
     * Otherwise it offers the scroll guides when nothing covers the player, queues the duration
     * badge, binds recommendations, reports the parent entry, restores the description, and starts
     * the floating hearts for favorited videos.
     */
    public void startPlay() {
        Debuger.printfError("startPlay", "isInPlayingState = " + isInPlayingState());
        mStartPlayTimestamp = System.currentTimeMillis();
        if (mVideoBean == null) {
            startPlayLogic();
        } else {
            Context context = mContext;
            if (!hasWindowShowing() && !mIfCurrentIsFullscreen) {
                GuideKt.showVerticalScrollGuide(context);
                GuideKt.showHorizonScrollGuide(context);
            }
            Debuger.printfError("nieqi", "start play, videoProgress =" + mVideoBean.getPlayingPosition() + "");
            loadPlayingCover(mVideoBean, mDisplayWidth, mDisplayHeight);
            getRecommendVideos(mVideoBean);
            reportReproduceParentView();
            setDescText();
            showComment();
            if (mVideoBean.getFavorited()) {
                mVideoFloatingHeartView.startAuto();
            }
            // After a path retry, the bean holds a refreshed path, which replaces mUrl.
            if (mVideoBean.getHasRetryPlayPath()) {
                mUrl = mVideoBean.getVideoPath();
            }
            // A saved position resumes there through setSeekOnStart, which marks a resume seek; a
            // position of 0 starts from the beginning.
            if (mVideoBean.getPlayingPosition() == 0) {
                startPlayLogic();
            } else {
                mCurrentPosition = mVideoBean.getPlayingPosition();
                setSeekOnStart(mVideoBean.getPlayingPosition());
                startPlayLogic();
            }
        }
    }

    private void showComment() {
    }

    /**
     * Caption ticker. Each message shows the comment at the bean's display position, advances the
     * position and reschedules itself in 6 s. With at least 10 comments loaded and exactly 2 left
     * unseen (for example 10 loaded at position 8), it fetches the next page. Past the end, both
     * caption and description are hidden and the loop stops; onCompletion clears pending messages.
     */
    private Handler commentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mVideoBean != null) {
                int commentPosition = mVideoBean.getCommentDisplayPosition();
                if (Utils.listNotEmpty(mVideoBean.getComments()) && commentPosition < mVideoBean.getComments().size()) {
                    CommentBean commentBean = mVideoBean.getComments().get(commentPosition);
                    setCommentText(commentBean);
                    if (mVideoBean.getComments().size() >= 10 && mVideoBean.getComments().size() - commentPosition == 2) {
                        getComments();
                    }
                    mVideoBean.setCommentDisplayPosition(commentPosition + 1);
                    commentHandler.sendEmptyMessageDelayed(1, 6000);
                } else {
                    mCommentTextView.setVisibility(GONE);
                    mDescText.setVisibility(GONE);
                }
            }
        }
    };

    /**
     * Replaces the base prepare step so the proxy can be inserted. The previous manager listener
     * is told it completed before this player becomes the listener. Transient audio focus is then
     * requested and the screen is kept on.
     */
    @Override
    protected void startPrepare() {
        Log.e("startPrepare", "mUrl = " + mUrl);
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
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        try {
            // The keep-screen-on flag is set only when the context is an Activity.
            if (mContext instanceof Activity) {
                ((Activity) mContext).getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBackUpPlayingBufferState = -1;
        // With the proxy enabled and a URL present, the proxied URL is used. If it lacks the
        // loopback host, a service failure is reported and that URL is still played. An exception
        // keeps the original URL.
        String url = mUrl;
        try {
            if (App.enablePlayerProxy && !TextUtils.isEmpty(mUrl)) {
                url = VideoProxyKt.getVideoProxyInstance().getProxyUrl(mUrl);
                Log.e("startPrepare", "url.contains(HttpProxyCacheServer.PROXY_HOST)  = " + url.contains("127.0.0.1"));
                if (!url.contains("127.0.0.1")) {
                    ReportKt.playerEventReport(getCurPageSource(), "videoStartServiceFail", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("startPrepare", "url = " + url);
        // A null header map is replaced by an empty one.
        getGSYVideoManager().prepare(url, (mMapHeadData == null) ? new HashMap<String, String>() : mMapHeadData, mLooping,
                mSpeed, mCache, mCachePath, mOverrideExtension);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }


    /**
     * Clears the manager's mute flag before every start.
     */
    @Override
    public void startPlayLogic() {
        GSYVideoManager.instance().setNeedMute(false);
        super.startPlayLogic();
    }

    /**
     * True while the control bar is visible.
     */
    public boolean isVideoOperationStatus() {
        return mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE;
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        super.onBufferingUpdate(percent);
    }

    /**
     * Restarts from the current position, which setSeekOnStart counts as a resume seek, and then
     * clears the network replay flag.
     */
    private void retryPlayAfterNetError() {
        setSeekOnStart(getCurrentPositionWhenPlaying());
        startPlayLogic();
        mNetWorkChangeReplay = false;
    }

    /**
     * Separates real endings from network drops. A completion after a network change, with
     * progress below 100 and buffer at or below 95, is treated as an interruption: progress 60
     * with buffer 70 retries from the current position. In fullscreen, it first leaves fullscreen
     * after 500 ms and resolveNormalVideoShow performs the retry. A real ending runs the base
     * completion, leaves fullscreen, reports play duration and hides the badge.
     */
    @Override
    public void onAutoCompletion() {
        try {
            Log.e("onAutoCompletion", " mIfCurrentIsFullscreen = " + mIfCurrentIsFullscreen);
            Log.e("onAutoCompletion", "currentProgress = " + mProgressBar.getProgress());
            Log.e("onAutoCompletion", "bufferPoint = " + mBufferPoint);
            boolean noNetFlag = !(mProgressBar.getProgress() == 100 || mBufferPoint > 95);
            mNetWorkChangeReplay = noNetFlag && mNetChanged;
            if (mNetWorkChangeReplay) {
                if (mIfCurrentIsFullscreen) {
                    postDelayed(() -> {
                        ExpandOrientationUtils.getInstance().releaseListener();
                        GSYVideoManager.backFromWindowFull(mContext);
                    }, 500);
                } else {
                    retryPlayAfterNetError();
                }
            } else {
                super.onAutoCompletion();
                ExpandOrientationUtils.getInstance().releaseListener();
                GSYVideoManager.backFromWindowFull(mContext);
                if (mVideoBean != null) {
                    ReportKt.reportPlayDuration(mVideoBean);
                }
                mVideoPlayingCoverDurationContainer.setVisibility(INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps player states to overlay visibility. The thumb-hide requests here are dropped by
     * setViewShowState; onSurfaceUpdated hides the thumb instead.
     */
    @Override
    protected void resolveUIState(int state) {
        Log.e("nieqi", "resolveUIState : " + state + " , mIfCurrentIsFullscreen : " + mIfCurrentIsFullscreen);
        switch (state) {
            case CURRENT_STATE_NORMAL:
                setViewShowState(mThumbImageViewLayout, VISIBLE);
                hideLoading();
                setViewShowState(mVideoPlayCompleteContainer, INVISIBLE);
                cancelDismissControlViewTimer();
                cancelCountDown();
                break;
            case CURRENT_STATE_PREPAREING:
                // Preparing pulses the count button and shows the spinner only after 1 s, so a
                // quick prepare never shows it.
                if (isStartAnimator) {
                    startAnim(mReProductCountLayout);
                }
                showLoading(1000);
                setViewShowState(mThumbImageViewLayout, INVISIBLE);
                setViewShowState(mVideoPlayCompleteContainer, INVISIBLE);
                break;
            case CURRENT_STATE_PLAYING:
                if (mBottomContainer != null && !mIfCurrentIsFullscreen) {
                    setViewShowState(mStartButton, INVISIBLE);
                }
                hideLoading();
                setViewShowState(mThumbImageViewLayout, INVISIBLE);
                setViewShowState(mVideoPlayCompleteContainer, INVISIBLE);
                updateStartImage();
                // A PLAYING state after seek buffering completes the seek report: code 2 for drag
                // seeks, 3 for resume seeks.
                if (mIsTrackSeekBuffering) {
                    mIsTrackSeeking = false;
                    mIsTrackSeekBuffering = false;
                    ReportKt.playerEventReport(getCurPageSource(), "videoPlaySeekSuccess", 2);
                } else if (mIsResumeSeekBuffering) {
                    mIsResumeSeeking = false;
                    mIsResumeSeekBuffering = false;
                    ReportKt.playerEventReport(getCurPageSource(), "videoPlaySeekSuccess", 3);
                }
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                setViewShowState(mStartButton, INVISIBLE);
                showLoading(0);
                setViewShowState(mThumbImageViewLayout, INVISIBLE);
                setViewShowState(mVideoPlayCompleteContainer, INVISIBLE);
                // Buffering during a pending seek marks that seek as buffering; any other
                // buffering is reported as a stall, with the position and duration.
                if (mIsTrackSeeking) {
                    mIsTrackSeekBuffering = true;
                } else if (mIsResumeSeeking) {
                    mIsResumeSeekBuffering = true;
                } else {
                    ReportKt.playSlowReport(
                            getCurPageSource(),
                            getCurVideoPath(),
                            mVideoBean != null ? mVideoBean.getId() : 0,
                            getCurrentPositionWhenPlaying(),
                            getDuration());
                }
                break;
            case CURRENT_STATE_PAUSE:
                setViewShowState(mStartButton, VISIBLE);
                hideLoading();
                setViewShowState(mThumbImageViewLayout, INVISIBLE);
                setViewShowState(mVideoPlayCompleteContainer, INVISIBLE);
                updateStartImage();
                break;
            case CURRENT_STATE_ERROR:
                setViewShowState(mStartButton, VISIBLE);
                hideLoading();
                setViewShowState(mThumbImageViewLayout, INVISIBLE);
                setViewShowState(mVideoPlayCompleteContainer, INVISIBLE);
                updateStartImage();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                // The completion panel is set up inline only. The thumb and panel are shown, the
                // controls and info block are hidden, the recommendations are shown and the
                // countdown starts.
                if (!mIfCurrentIsFullscreen) {
                    cancelDismissControlViewTimer();
                    mThumbImageViewLayout.setVisibility(VISIBLE);
                    hideLoading();
                    setViewShowState(mVideoPlayCompleteContainer, VISIBLE);
                    setRecommendContainerState(VISIBLE);
                    setViewShowState(mBottomContainer, GONE);
                    setViewShowState(mBottomProgressBar, INVISIBLE);
                    setViewShowState(videoInfoFloatLayout, INVISIBLE);
                    setForwardState(INVISIBLE);
                    updateStartImage();
                    startNextVideoCountDown();
                }
                break;
        }
    }


    /**
     * Shared by showLoading and hideLoading; clearing it cancels a spinner that has not appeared
     * yet.
     */
    private Handler mDelayLoadingHandler = new Handler();

    private void showLoading(long delayTime) {
        mDelayLoadingHandler.removeCallbacksAndMessages(null);
        mDelayLoadingHandler.postDelayed(() -> {
            setViewShowState(mLoadingImage, VISIBLE);
        }, delayTime);
    }

    private void hideLoading() {
        mDelayLoadingHandler.removeCallbacksAndMessages(null);
        setViewShowState(mLoadingImage, INVISIBLE);
    }

    /**
     * Sticky means the recommendations stay visible along with the controls. That applies to a
     * landscape or square video (real height ≤ real width) on a non-follow page: 1920x1080 on a
     * category page is sticky, on a follow-feed source it is not. Without a bean, the base
     * orientation check is used.
     */
    private boolean isRecommendVideoSticky() {
        if (mVideoBean != null) {
            return mVideoBean.getRealHeight() <= mVideoBean.getRealWidth()
                    && isRecommendPagePlayer();
        } else {
            return !isVerticalVideo() && isRecommendPagePlayer();
        }
    }

    /**
     * Only the two follow-feed sources count as non-recommend pages; no bound bean counts as a
     * recommend page.
     */
    private boolean isRecommendPagePlayer() {
        if (mVideoBean == null) {
            return true;
        }
        return !"shanyinApp-follow".equals(mVideoBean.getBelongPageSource())
                && !"shanyinApp-follow_recommend".equals(mVideoBean.getBelongPageSource());
    }

    /**
     * Ignored after completion, so the panel stays. After the base toggles the control bar, the
     * inline overlays follow it. Showing the controls hides the info block and shows non-sticky
     * recommendations; hiding them does the reverse. Sticky recommendations are left alone, and
     * the big start button shows only when paused.
     */
    @Override
    protected void onClickUiToggle() {
        if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            return;
        }
        super.onClickUiToggle();
        GuideKt.setSingleTapGuide(mContext);
        if (mBottomContainer != null && !mIfCurrentIsFullscreen) {
            if (mBottomContainer.getVisibility() == VISIBLE) {
                setViewShowState(videoInfoFloatLayout, INVISIBLE);
                if (!isRecommendVideoSticky()) {
                    if (mVideoBean != null) {
                        setRecommendView(mVideoBean.getRecommendVideos());
                    }
                    setRecommendContainerState(VISIBLE);
                }
                setForwardState(VISIBLE);
                setViewShowState(mBackButton, mIfCurrentIsFullscreen ? VISIBLE : INVISIBLE);
            } else {
                setViewShowState(videoInfoFloatLayout, VISIBLE);
                if (!isRecommendVideoSticky()) {
                    setRecommendContainerState(GONE);
                }
                setForwardState(INVISIBLE);
                setViewShowState(mBackButton, INVISIBLE);
            }
            if (isInPlayingState()) {
                if (mCurrentState == CURRENT_STATE_PAUSE) {
                    setViewShowState(mStartButton, VISIBLE);
                } else {
                    setViewShowState(mStartButton, INVISIBLE);
                }
            }
        }
        // In fullscreen, the back button follows the control bar's visibility.
        if (mBottomContainer != null && mIfCurrentIsFullscreen) {
            if (mBottomContainer.getVisibility() == VISIBLE) {
                setViewShowState(mBackButton, VISIBLE);
            } else {
                setViewShowState(mBackButton, INVISIBLE);
            }
        }
    }

    /**
     * On top of the base hiding, inline mode restores the info block and hides non-sticky
     * recommendations, and a paused player keeps its start button.
     */
    @Override
    protected void hideAllWidget() {
        super.hideAllWidget();
        if (!mIfCurrentIsFullscreen) {
            setViewShowState(videoInfoFloatLayout, VISIBLE);
            if (!isRecommendVideoSticky()) {
                setRecommendContainerState(GONE);
            }
            setForwardState(INVISIBLE);
        }
        if (isInPlayingState() && mCurrentState == CURRENT_STATE_PAUSE) {
            setViewShowState(mStartButton, VISIBLE);
        }
    }

    /**
     * Returns early during a network replay, so the UI is not reset. Otherwise the host receives
     * the position before the base releases playback, and every handler, flag and animation tied
     * to this playback is cleared. A follow animation cut short is finished at once, so the follow
     * button, nickname marker and FollowedEvent end up as if it had completed.
     */
    @Override
    public void onCompletion() {
        if (mNetWorkChangeReplay) {
            return;
        }
        if (mExtraLister != null) {
            mExtraLister.stopPlayByRelease(getCurrentPositionWhenPlaying());
        }
        super.onCompletion();
        Debuger.printfError("onCompletion", "onCompletion");
        mVideoComeEndShow = false;
        mHasReportRecommendView = false;
        playingCoverDismissHandler.removeCallbacksAndMessages(null);
        ExpandOrientationUtils.getInstance().releaseListener();
        cancelDismissControlViewTimer();
        hideAllWidget();
        if (mFollowAnimationButton.isAnimating()) {
            mFollowContainerLayout.setVisibility(GONE);
            mFollowAnimationButton.reset();
            setNickFollowText(mVideoBean);
            EventBus.getDefault().post(new FollowedEvent(mVideoBean.getUser().getUid(), true));
        }
        setRecommendContainerState(GONE);
        mBottomProgressBar.setProgress(0);
        mVideoFloatingHeartView.stopAuto();
        countDownTextHandler.removeCallbacksAndMessages(null);
        mCommentTextView.setVisibility(GONE);
        mDelayLoadingHandler.removeCallbacksAndMessages(null);
        setDescText();
        commentHandler.removeCallbacksAndMessages(null);
        mIsTrackSeeking = false;
        mIsTrackSeekBuffering = false;
        mIsResumeSeeking = false;
        mIsResumeSeekBuffering = false;
        LogUtils.INSTANCE.d("player---", "stopScroll");
        mCardMusicName.stopScroll();
    }

    /**
     * Startup cost is measured from the last startPlay: prepared 850 ms after it reports 850.
     * Paths that call startPlayLogic directly keep the earlier timestamp. The music name scrolls
     * only when isNeedScroll reports it is wider than the given limit.
     */
    @Override
    public void onPrepared() {
        super.onPrepared();
        long playCostTime = System.currentTimeMillis() - mStartPlayTimestamp;
        Log.e("playcost", "play cost time = " + playCostTime);
        ReportKt.playCostTimeReport(getCurPageSource(), playCostTime, getCurVideoPath(), mVideoBean != null ? mVideoBean.getId() : 0);
        if (mCardMusicName.isNeedScroll(Utils.INSTANCE.px2dp(136f))) {
            mCardMusicName.startScroll();
            LogUtils.INSTANCE.d("player---", "startScroll");
        }
    }

    /**
     * Does nothing until recommendations are loaded for a bound bean. The first VISIBLE request
     * per playback sends one batch view report when the list is non-empty.
     */
    private void setRecommendContainerState(int state) {
        if (mRecommendVideosLoaded && mVideoBean != null) {
            if (state == VISIBLE && !mHasReportRecommendView) {
                mHasReportRecommendView = true;
                if (Utils.listNotEmpty(mVideoBean.getRecommendVideos())) {
                    ReportKt.videoViewBatchReport("shanyinApp-recommendBottom", mVideoBean.getRecommendVideos());
                }
            }
            setViewShowState(mRecommendVideosContainer, state);
        }
    }

    private void setForwardState(int state) {
        // hide forwardContainer
        mForwardContainer.setVisibility(GONE);
    }

    /**
     * Skips beans flagged to ignore recommendations. A cached list is bound directly; otherwise a
     * request is made for this video. Each result inherits the parent's ext data, category and
     * head video id, with the page source mapped by mapToRecommend, and the list is cached on the
     * bean, so replays skip the request. An empty response leaves the loaded flag unchanged.
     */
    public void getRecommendVideos(VideoBean videoBean) {
        Debuger.printfError("nieqi", "getRecommendVideos : videoId = " + mVideoBean.getId() + " , mRecommendVideosLoaded = " + mRecommendVideosLoaded + ", hasRecommendVideos = " + Utils.listNotEmpty(videoBean.getRecommendVideos()));
        if (videoBean.getIgnoreRecommendVideos()) {
            return;
        }
        if (Utils.listNotEmpty(videoBean.getRecommendVideos())) {
            mRecommendVideosLoaded = true;
            setRecommendView(videoBean.getRecommendVideos());
        } else {
            RxManager rxManager = new RxManager();
            rxManager.add(RequestService.Companion.getInstance().getRecommendVideos(videoBean.getId(), 3, videoBean.getBelongPageSource()).subscribe(new BaseResponseSubscriber<List<VideoBean>>() {
                @Override
                protected void responseOnNext(@NotNull List<VideoBean> bean) {
                    if (Utils.listNotEmpty(bean)) {
                        String recommendPageSource = ConstantsKt.mapToRecommend(mVideoBean.getBelongPageSource());
                        for (VideoBean recommendVideo : bean) {
                            recommendVideo.setExtData(videoBean.getExtData());
                            recommendVideo.setBelongPageSource(recommendPageSource);
                            recommendVideo.setPageCategoryId(videoBean.getPageCategoryId());
                            recommendVideo.setHeadVideoId(videoBean.getId());
                        }
                        if (Utils.listNotEmpty(bean)) {
                            mRecommendVideosLoaded = true;
                            videoBean.setRecommendVideos(bean);
                            setRecommendView(bean);
                        } else {
                            mRecommendVideosLoaded = false;
                        }
                    }
                }
            }));
        }
    }

    /**
     * Host callbacks. onCompletion calls stopPlayByRelease with the current position;
     * onRecommendVideoLoad runs each time a list is bound; onRecommendVideoTaped receives a tapped
     * item and its adapter position; countDownComplete receives the first recommendation at index
     * 0.
     */
    public interface ExtraLister {
        void stopPlayByRelease(int currentProgress);

        void onRecommendVideoLoad(List<VideoBean> videoBeans);

        void onRecommendVideoTaped(VideoBean videoBean, int adapterPosition);

        void countDownComplete(VideoBean videoBean, int position);
    }


    /**
     * Builds a new adapter for each list. The last item decoration is removed before one is added,
     * so margins do not pile up over repeated binds. The container shows when the controls are up
     * or the video is sticky.
     */
    private void setRecommendView(List<VideoBean> beans) {
        Log.e("setRecommendView", "recommend video size = " + beans.size());
        if (Utils.isListEmpty(beans)) {
            setRecommendContainerState(GONE);
            return;
        }
        VideoFloatRecommendAdapter adapter = new VideoFloatRecommendAdapter(R.layout.layout_video_float_recommend, beans);
        if (mRecommendVideosList.getItemDecorationCount() > 0) {
            mRecommendVideosList.removeItemDecoration(mRecommendVideosList.getItemDecorationAt(mRecommendVideosList.getItemDecorationCount() - 1));
        }
        mRecommendVideosList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        mRecommendVideosList.addItemDecoration(new MarginItemDecoration(CommonUtil.dip2px(mContext, 5)));
        mRecommendVideosList.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if (mExtraLister != null) {
                if (mVideoBean != null) {
                    ReportKt.videoActionReport(mVideoBean, "videoEnterRecomendation", "", null);
                }
                mExtraLister.onRecommendVideoTaped(adapter.getItem(position), position);
            }
        });
        if (mExtraLister != null) {
            mExtraLister.onRecommendVideoLoad(beans);
        }
        Log.e("setRecommendView", "" + (mBottomContainer.getVisibility() == android.view.View.VISIBLE) + " ,  isRecommendVideoSticky = " + isRecommendVideoSticky());
        if (mBottomContainer.getVisibility() == android.view.View.VISIBLE || isRecommendVideoSticky()) {
            setRecommendContainerState(VISIBLE);
        } else {
            setRecommendContainerState(GONE);
        }
    }

    /**
     * Runs once per playback, and only for non-sticky videos. It stops auto-hide, shows the
     * control bar and recommendations, and hides the thin progress bar and the info block.
     */
    public void comeVideoEndRecommend() {
        if (!mVideoComeEndShow && !isRecommendVideoSticky()) {
            mVideoComeEndShow = true;
            cancelDismissControlViewTimer();
            if (mBottomContainer != null && mBottomContainer.getVisibility() != VISIBLE) {
                mTouchingProgressBar = false;
            }
            setViewShowState(mBottomProgressBar, INVISIBLE);
            setViewShowState(mBottomContainer, VISIBLE);
            setViewShowState(videoInfoFloatLayout, INVISIBLE);
            setRecommendContainerState(VISIBLE);
        }
    }

    /**
     * Shows the controls through the normal tap path, which also shows non-sticky recommendations;
     * it does nothing if the controls are already visible.
     */
    public void forceRecommendShow() {
        if (mBottomContainer != null && mBottomContainer.getVisibility() != VISIBLE) {
            onClickUiToggle();
            startDismissControlViewTimer();
        }
    }

    /**
     * Inline on non-sticky pages, the controls never auto-hide: the timer is cancelled instead.
     * Fullscreen and sticky videos use the base timer.
     */
    @Override
    protected void startDismissControlViewTimer() {
        if (!mIfCurrentIsFullscreen && !isRecommendVideoSticky()) {
            cancelDismissControlViewTimer();
        } else {
            super.startDismissControlViewTimer();
        }
    }

    /**
     * Hides the countdown row, stops its handler and sends payload 2 to the first recommendation
     * item, the counterpart of payload 1 in startRecommendCountProgress.
     */
    private void cancelCountDown() {
        mCountDownContainer.setVisibility(GONE);
        countDownTextHandler.removeCallbacksAndMessages(null);
        cancelRecommendCountProgress();
    }

    /**
     * Skipped while a popup is open. The first handler message is queued, not run, so the check
     * below still reads the reset value. With a total of 0, the row stays hidden and the handler
     * calls countDownComplete right away. With 3, it shows 3, 2 and 1 a second apart and completes
     * one second after showing 1.
     */
    private void startNextVideoCountDown() {
        if (hasWindowShowing()) return;
        countDownNum = COUNT_DOWN_TOTAL;
        countDownTextHandler.removeCallbacksAndMessages(null);
        countDownTextHandler.sendEmptyMessage(1);
        if (countDownNum > 0) {
            mCountDownContainer.setVisibility(VISIBLE);
            startRecommendCountProgress();
        }
    }

    private Handler countDownTextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (countDownNum > 0) {
                mCountDownText.setText(countDownNum + "");
                countDownTextHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                // Completion moves to the first recommendation only if a host listens and
                // recommendations exist.
                if (mExtraLister != null && Utils.listNotEmpty(mVideoBean.getRecommendVideos())) {
                    mExtraLister.countDownComplete(mVideoBean.getRecommendVideos().get(0), 0);
                }
            }
            countDownNum--;
        }
    };

    private void startRecommendCountProgress() {
        // Payload 1 goes to the first item only when a non-empty list is bound.
        if (mRecommendVideosLoaded && mRecommendVideosList.getAdapter() != null && Utils.listNotEmpty(mVideoBean.getRecommendVideos())) {
            mRecommendVideosList.getAdapter().notifyItemChanged(0, 1);
        }
    }

    private void cancelRecommendCountProgress() {
        if (mRecommendVideosLoaded && mRecommendVideosList.getAdapter() != null) {
            mRecommendVideosList.getAdapter().notifyItemChanged(0, 2);
        }
    }

    /**
     * Pausing on the completion panel stops the countdown, so no auto-advance happens while
     * paused. Play duration is reported on every pause.
     */
    @Override
    public void onVideoPause() {
        super.onVideoPause();
        if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            cancelCountDown();
        }
        ReportKt.reportPlayDuration(mVideoBean);
    }

    /**
     * The seek argument is unused; resumePlay decides whether to continue or restart.
     */
    @Override
    public void onVideoResume(boolean seek) {
        resumePlay();
        Log.e("onVideoResume", "" + getGSYVideoManager());
        ReportKt.refreshStartPlayTime();
    }

    /**
     * From pause, it restarts the manager, reattaches the orientation listener, sets PLAYING,
     * re-requests focus unless release-on-loss is set, and clears the saved position. It returns
     * false when no manager exists, the position is negative or an exception occurs. When neither
     * paused nor completed, it creates a new play id, reports an autostart unless a path retry
     * happened, and calls startPlay. After completion nothing plays, but it still returns true.
     */
    public boolean resumePlay() {
        Log.e("resumePlay", "find current state = " + mCurrentState);
        mPauseBeforePrepared = false;
        ReportKt.refreshStartPlayTime();
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            try {
                Log.e("resumePlay", "mCurrentPosition = " + mCurrentPosition);
                Log.e("resumePlay", "getGSYVideoManager() = " + getGSYVideoManager());
                if (mCurrentPosition >= 0 && getGSYVideoManager() != null) {
                    getGSYVideoManager().start();
                    ExpandOrientationUtils.getInstance().attach(CommonUtil.scanForActivity(mContext), this);
                    Log.e("resumePlay", "getGSYVideoManager().start();");
                    setStateAndUi(CURRENT_STATE_PLAYING);
                    if (mAudioManager != null && !mReleaseWhenLossAudio) {
                        mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    }
                    mCurrentPosition = 0;
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            if (mCurrentState != CURRENT_STATE_AUTO_COMPLETE) {
                App.get().playId = Utils.generatePlayId();
                if (mVideoBean != null && !mVideoBean.getHasRetryPlayPath()) {
                    ReportKt.videoPlayReport(mVideoBean, 23, "autoStart");
                }
                startPlay();
                Log.e("resumePlay", "resumePlay not in Pause state, start play again");
            }
            return true;
        }
    }

    /**
     * Transcode statuses 2 and 4 count as transcoding.
     */
    private boolean isTranscoding() {
        return mVideoBean != null &&
                (mVideoBean.getTranscodeStatus() == 2 || mVideoBean.getTranscodeStatus() == 4);
    }

    /**
     * Every error is reported 100 ms later, together with the player log. what 38 stops here. For
     * -10000, a transcoding video only shows a toast; otherwise a connected device retries the
     * path and an offline one shows a network toast. Any other code retries. Retries happen once
     * per bean, through retryVideoPlayPath.
     */
    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        Log.e("onError", "what = " + what + ", error = " + extra);
        if (mVideoBean != null) {
            postDelayed(() -> {
                ReportKt.playerErrorReport(getCurPageSource(), what, extra, getCurVideoPath(),
                        mVideoBean.getId(), mVideoBean.getHasRetryPlayPath(), LogRecordService.INSTANCE.getPlayerErrorLog());
            }, 100);
        }

        if (what == 38) {
            return;
        }

        if (what == -10000) {
            if (isTranscoding()) {
                ToastUtil.showToast("视频正在转码中！");
                return;
            }
            else {
                if (NetworkUtil.isConnected(mContext)) {
                    retryVideoPlayPath();
                } else {
                    ToastUtil.showToast("请检查网络连接！");
                }
            }
        } else {
            retryVideoPlayPath();
        }
    }

    /**
     * The flag is set before the request, so later errors never start a second request, even if
     * this one fails. On success, the fresh path goes to mOriginUrl and the bean, and startPlay
     * copies it into mUrl.
     */
    private void retryVideoPlayPath() {
        if (mVideoBean != null && !mVideoBean.getHasRetryPlayPath()) {
            mVideoBean.setHasRetryPlayPath(true);
            RxManager rxManager = new RxManager();
            rxManager.add(RequestService.Companion.getInstance().
                    getVideoDetail(mVideoBean.getId()).subscribe(new BaseResponseSubscriber<VideoBean>() {
                @Override
                protected void responseOnNext(@NotNull VideoBean bean) {
                    mOriginUrl = bean.getVideoPath();
                    mVideoBean.setVideoPath(bean.getVideoPath());
                    startPlay();
                }
            }));
        }
    }

    /**
     * Landscape enters fullscreen if not already there. Portrait leaves fullscreen unless the
     * video is shown vertically full by size, then re-enables the orientation utility. The int
     * overload below applies the same rules without calling the base configuration handler.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, ExpandOrientationUtils expandOrientationUtils, boolean showStatus, boolean showActionBar) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isIfCurrentIsFullscreen()) {
                startWindowFullscreen(activity, showStatus, showActionBar);
            }
        } else {
            Log.e("xxxx", "onConfigurationChanged");
            if (isIfCurrentIsFullscreen() && !isVerticalFullByVideoSize()) {
                Log.e("xxxx", "onConfigurationChanged backFromFull");
                backFromFull(activity);
            }
            if (expandOrientationUtils != null) {
                expandOrientationUtils.setEnable(true);
            }
        }
    }

    public void onConfigurationChanged(Activity activity, int newConfigOrientation, ExpandOrientationUtils expandOrientationUtils, boolean showStatus, boolean showActionBar) {
        if (newConfigOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isIfCurrentIsFullscreen()) {
                startWindowFullscreen(activity, showStatus, showActionBar);
            }
        } else {
            Log.e("xxxx", "onConfigurationChanged");
            if (isIfCurrentIsFullscreen() && !isVerticalFullByVideoSize()) {
                Log.e("xxxx", "onConfigurationChanged backFromFull");
                backFromFull(activity);
            }
            if (expandOrientationUtils != null) {
                expandOrientationUtils.setEnable(true);
            }
        }
    }

    /**
     * Falls back to an empty string when no bean is bound.
     */
    private String getCurPageSource() {
        if (mVideoBean != null) {
            return mVideoBean.getBelongPageSource();
        }
        return "";
    }

    private String getCurVideoPath() {
        if (mVideoBean != null) {
            return mVideoBean.getVideoPath();
        }
        return "";
    }

    @Override
    protected void onGankAudio() {
        super.onGankAudio();
    }

    /**
     * In fullscreen, the manager's current listener, the fullscreen clone, is also moved to PAUSE
     * so its UI matches.
     */
    @Override
    protected void onLossTransientAudio() {
        super.onLossTransientAudio();
        Log.e("Audio", "onLossTransientAudio App foreground = " + App.get().getIsBackground() + ", currentState = " + mCurrentState + " , player = " + this);
        if ((mIfCurrentIsFullscreen) && (GSYVideoManager.instance().listener() instanceof CommonPlayer)) {
            ((CommonPlayer) GSYVideoManager.instance().listener()).setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    /**
     * Applies the same pause to the clone for a permanent focus loss.
     */
    @Override
    protected void onLossAudio() {
        super.onLossAudio();
        Log.e("Audio", "onLossAudio App foreground = " + App.get().getIsBackground() + ", currentState = " + mCurrentState + " , player = " + this);
        if ((mIfCurrentIsFullscreen) && (GSYVideoManager.instance().listener() instanceof CommonPlayer)) {
            ((CommonPlayer) GSYVideoManager.instance().listener()).setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }


    private void abandonAudioFocus() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
    }

    private void requestAudio() {
        if (mAudioManager != null) {
            mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public VideoBean getVideoBean() {
        return mVideoBean;
    }



    public void setExtraLister(ExtraLister mExtraLister) {
        this.mExtraLister = mExtraLister;
    }


    /**
     * Pulse on the count button. Scale dips to 0.9 in the first 20%, holds at 1.1 from 30% to 90%
     * and returns to 1, while rotation swings between -1.5 and 1.5 degrees. It runs over 1500 ms
     * and repeats forever in reverse. Any earlier animator is cancelled first, so only one runs.
     */
    private void startAnim(View target) {

        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
            mObjectAnimator = null;
        }

        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0.0f, 1.0f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1.0f, 1.0f));

        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0.0f, 1.0f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1.0f, 1.0f));

        PropertyValuesHolder pvh4 = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0.0f, 0f),
                Keyframe.ofFloat(0.1f, -1.5f),
                Keyframe.ofFloat(0.2f, -1.5f),
                Keyframe.ofFloat(0.3f, 1.5f),
                Keyframe.ofFloat(0.4f, -1.5f),
                Keyframe.ofFloat(0.5f, 1.5f),
                Keyframe.ofFloat(0.6f, -1.5f),
                Keyframe.ofFloat(0.7f, 1.5f),
                Keyframe.ofFloat(0.8f, -1.5f),
                Keyframe.ofFloat(0.9f, 1.5f),
                Keyframe.ofFloat(1.0f, 0f));

        mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, pvh1, pvh2, pvh4);
        mObjectAnimator.setDuration(1500);
        mObjectAnimator.setRepeatCount(-1);
        mObjectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        mObjectAnimator.start();
    }

    /**
     * Always true here, so every PREPARING state restarts the pulse.
     */
    private Boolean isStartAnimator = true;
    private ImageView mProgressStartButton;
    /**
     * Used only by requestCardData.
     */
    private RxManager mRxManager = new RxManager();
    private ObjectAnimator mObjectAnimator;
}
