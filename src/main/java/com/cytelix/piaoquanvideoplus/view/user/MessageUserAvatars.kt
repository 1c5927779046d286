/*
 * Shows a horizontal row of up to three user avatars, starting from the second user in a list,
 * followed by a fixed "more" icon. Each constructor builds the same four children: three inflated
 * avatar views, tagged with the ids in avatarIds, and then a 27dp ImageView. setAvatars finds
 * those children by id, so it relies on a constructor having built them, and it casts each avatar
 * view to ImageView. It hides the whole row for short lists, binds each avatar to a click that
 * opens the user's main page, and uses totalCount to decide whether the more icon shows.
 */
package com.cytelix.piaoquanvideoplus.view.user

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.user.UserMainPageActivity
import com.cytelix.piaoquanvideoplus.bean.message.BizActionUserData
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.getDp

class MessageUserAvatars : LinearLayout {

    /**
     * The order of these ids sets the left-to-right slot order, and the three entries match the
     * three views each constructor inflates.
     */
    private val avatarIds = mutableListOf(
            R.id.message_avatar_first,
            R.id.message_avatar_second,
            R.id.message_avatar_third
    )

    constructor(context: Context) : super(context) {

        orientation = HORIZONTAL
        for (index in 0 until 3) {
            // Inflating with a null parent drops any layout params from the layout's root, so the
            // next lines supply default params with a 5dp right margin.
            val avatarView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_message_avatar, null)
            // setAvatars finds this view by this id and treats it as an ImageView, so the layout's
            // root must be an ImageView.
            avatarView.id = avatarIds[index]
            val layoutParams = generateDefaultLayoutParams()
            layoutParams.rightMargin = 5.getDp()
            avatarView.layoutParams = layoutParams
            addView(avatarView)
        }

        val imageView = ImageView(context)
        imageView.id = R.id.message_avatar_more
        val layoutParams = generateDefaultLayoutParams()
        layoutParams.rightMargin = 5.getDp()
        // The more icon gets a fixed 27dp square, while the avatars keep the default params from
        // generateDefaultLayoutParams.
        layoutParams.width = 27.getDp()
        layoutParams.height = 27.getDp()
        imageView.setImageResource(R.mipmap.merge_message_tag_right)
        imageView.layoutParams = layoutParams

        addView(imageView)
    }

    /**
     * Builds the same children as the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        orientation = HORIZONTAL
        for (index in 0 until 3) {
            val avatarView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_message_avatar, null)
            avatarView.id = avatarIds[index]
            val layoutParams = generateDefaultLayoutParams()
            layoutParams.rightMargin = 5.getDp()
            avatarView.layoutParams = layoutParams
            addView(avatarView)
        }

        val imageView = ImageView(context)
        imageView.id = R.id.message_avatar_more
        val layoutParams = generateDefaultLayoutParams()
        layoutParams.rightMargin = 5.getDp()
        layoutParams.width = 27.getDp()
        layoutParams.height = 27.getDp()
        imageView.setImageResource(R.mipmap.merge_message_tag_right)
        imageView.layoutParams = layoutParams

        addView(imageView)
    }

    /**
     * Builds the same children as the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {

        orientation = HORIZONTAL
        for (index in 0 until 3) {
            val avatarView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_message_avatar, null)
            avatarView.id = avatarIds[index]
            val layoutParams = generateDefaultLayoutParams()
            layoutParams.rightMargin = 5.getDp()
            avatarView.layoutParams = layoutParams
            addView(avatarView)
        }

        val imageView = ImageView(context)
        imageView.id = R.id.message_avatar_more
        val layoutParams = generateDefaultLayoutParams()
        layoutParams.rightMargin = 5.getDp()
        layoutParams.width = 27.getDp()
        layoutParams.height = 27.getDp()
        imageView.setImageResource(R.mipmap.merge_message_tag_right)
        imageView.layoutParams = layoutParams

        addView(imageView)
    }

    fun setAvatars(avatars: List<BizActionUserData>, totalCount: Int) {

        // The slots start at list index 1, so a list of zero or one user leaves nothing to show
        // and the whole row is hidden.
        if (avatars.size <= 1) {
            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE
        for (i in avatarIds.indices) {
            val imageView: ImageView = findViewById(avatarIds[i])
            // avatar slots show users from the second one on
            val userIndex = i + 1
            // With three users, slots 0 and 1 show users 1 and 2 and slot 2 (userIndex 3) is
            // hidden. Only indices 1 to 3 are ever shown, so any users after that are ignored.
            if (userIndex in 1 until avatars.size) {
                imageView.visibility = View.VISIBLE
                val bizActionUser = avatars[userIndex]
                // Each bind replaces the listener, and the listener keeps this call's user.
                imageView.setOnClickListener {
                    // A user without a uid is opened by avatar URL and nickname instead.
                    if (bizActionUser.uid != null) {
                        UserMainPageActivity.launchActivity(context, bizActionUser.uid)
                    } else {
                        //未登录用户直接传递用户头像和用户昵称过去
                        UserMainPageActivity.launchActivityForUnLoginUser(
                            context,
                            bizActionUser.avatarUrl,
                            bizActionUser.nickName
                        )
                    }
                }
                // A null avatarUrl is passed on as an empty string, together with the default user
                // icon resource.
                ImageLoader.getInstance()
                        .displayImage(
                                bizActionUser.avatarUrl ?: "",
                                R.mipmap.message_defalut_user_icon, imageView
                        )
            } else {
                imageView.visibility = View.GONE
            }
        }

        val moreView: ImageView = findViewById(R.id.message_avatar_more)
        // Only totalCount decides this, not the list size; for example, a totalCount of 4 with
        // three users still shows the icon.
        moreView.visibility = if (totalCount >= 4) View.VISIBLE else View.GONE
    }
}
