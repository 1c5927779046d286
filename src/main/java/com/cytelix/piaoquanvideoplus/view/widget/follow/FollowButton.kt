/*
 * Inflates a follow button, plus an optional subscribe button, into this layout and switches their
 * icon, label and background to match a user's follow and subscribe state. On construction it
 * reads a styleable flag that sets whether the subscribe part starts visible, inflates the layout
 * and caches the follow container, icon and text. Callers then pick the setFollowStatus method for
 * their screen, may call setSubscribeStatus, and attach click handlers. The subscribe views are
 * looked up by id on each call rather than cached.
 */
package com.cytelix.piaoquanvideoplus.view.widget.follow

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytelix.piaoquanvideoplus.R

class FollowButton : LinearLayout {

    /**
     * Fallback when the attribute is absent from XML, so the subscribe part shows by default.
     */
    private var mDefaultShowSubscribe: Boolean = true

    /**
     * Assigned in initView and used by every setter. All three constructors end in initView, so
     * these are set before any public method can run.
     */
    private lateinit var container: LinearLayout
    private lateinit var followIcon: ImageView
    private lateinit var followText: TextView


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The one- and two-argument constructors delegate here, so initView runs once per instance.
     */
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // The typed array is recycled at the end of this method, after the flag has been read.
        val typedArray  = context.obtainStyledAttributes(attrs, R.styleable.FollowButton)
        // First attribute of the FollowButton styleable: whether the subscribe part is shown
        val mShowSubscribe = typedArray.getBoolean(0, mDefaultShowSubscribe)
        // Passing this as root attaches the inflated children to this view, which the findViewById
        // calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.layout_follow_button, this)
        followIcon = findViewById(R.id.custom_follow_icon)
        container = findViewById(R.id.custom_follow_container)
        followText = findViewById(R.id.custom_follow_text)
        val subscribeContainer = findViewById<View>(R.id.custom_subscribe_container)
        // This is only the starting visibility, since setFollowStatusFromFans and
        // setSubscribeStatus change it later.
        when (mShowSubscribe) {
            false -> {
                subscribeContainer.visibility = View.GONE
            }
            else -> {
                subscribeContainer.visibility = View.VISIBLE
            }
        }

        typedArray.recycle()
    }

    /**
     * Makes the icon visible first, so the not-followed branch shows the plus icon even after an
     * earlier followed state hid it. Followed hides the icon and switches to the dark background.
     */
    fun setFollowStatusFromFollow(followed: Boolean, bothFollow: Boolean = false) {
        followIcon.visibility = View.VISIBLE
        when (followed) {
            true -> {
                followIcon.visibility = View.GONE
                followText.text = "取消关注"
                container.setBackgroundResource(R.drawable.follow_button_view_black_c3_background)
            }
            else -> {
                followText.text = "关注"
                followIcon.setImageResource(R.mipmap.icon_add_follow_plus)
                container.setBackgroundResource(R.drawable.follow_button_view_background)
            }
        }
    }

    /**
     * Hides the subscribe part first. Icon visibility is left as it was, so an icon hidden earlier
     * by another setter stays hidden. Followed with bothFollow=true selects icon_together, and
     * followed alone selects icon_attention_do. followed=false takes the plus icon whatever
     * bothFollow is.
     */
    fun setFollowStatusFromFans(followed: Boolean, bothFollow: Boolean = false) {
        findViewById<View>(R.id.custom_subscribe_container).visibility = GONE
        when (followed) {
            true -> {
                if (bothFollow) {
                    followIcon.setImageResource(R.mipmap.icon_together)
                    followText.text = "互相关注"
                } else {
                    followIcon.setImageResource(R.mipmap.icon_attention_do)
                    followText.text = "已关注"
                }
                container.setBackgroundResource(R.drawable.follow_button_view_black_c3_background)
            }
            else -> {
                followText.text = "关注"
                followIcon.setImageResource(R.mipmap.icon_add_follow_plus)
                container.setBackgroundResource(R.drawable.follow_button_view_background)
            }
        }
    }

    /**
     * Applies the same resources, in the same order, as setFollowStatusFromFollow.
     */
    fun setFollowStatusFromUserMain(followed: Boolean, bothFollow: Boolean = false) {
        followIcon.visibility = View.VISIBLE
        when (followed) {
            true -> {
                followIcon.visibility = View.GONE
                followText.text = "取消关注"
                container.setBackgroundResource(R.drawable.follow_button_view_black_c3_background)
            }
            else -> {
                followText.text = "关注"
                followIcon.setImageResource(R.mipmap.icon_add_follow_plus)
                container.setBackgroundResource(R.drawable.follow_button_view_background)
            }
        }
    }

    /**
     * Shows the subscribe part only for a followed user and hides it otherwise, whatever
     * subscribeStatus holds.
     */
    fun setSubscribeStatus(followed: Boolean, subscribeStatus: Int) {
        when (followed) {
            true -> {
                findViewById<View>(R.id.custom_subscribe_container).visibility = VISIBLE
                // Status 0 selects icon_oder on the same background as an unfollowed follow
                // button. Any other value, such as 1 or -1, selects icon_oder_no on the dark
                // background.
                when (subscribeStatus) {
                    0 -> {
                        findViewById<ImageView>(R.id.custom_subscribe_icon).setImageResource(R.mipmap.icon_oder)
                        findViewById<LinearLayout>(R.id.custom_subscribe_container).setBackgroundResource(R.drawable.follow_button_view_background)
                    }
                    else -> {
                        findViewById<ImageView>(R.id.custom_subscribe_icon).setImageResource(R.mipmap.icon_oder_no)
                        findViewById<LinearLayout>(R.id.custom_subscribe_container).setBackgroundResource(R.drawable.follow_button_view_black_c3_background)
                    }
                }
            }
            else -> {
                findViewById<View>(R.id.custom_subscribe_container).visibility = GONE
            }
        }
    }

    fun setFollowClick(clickListener: OnClickListener) {
        // The listener goes on the inner follow container, not on this view itself.
        findViewById<View>(R.id.custom_follow_container).setOnClickListener(clickListener)
    }

    fun setSubscribeClick(clickListener: OnClickListener) {
        // Attached to the subscribe icon only, so only taps on the icon reach this listener.
        findViewById<View>(R.id.custom_subscribe_icon).setOnClickListener(clickListener)
    }

}
