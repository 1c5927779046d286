/*
 * Custom title bar that inflates a fixed layout into itself and fills in a title, a back icon, an
 * optional right icon or right text, and an optional bottom line. Styled attributes are first read
 * into fields. Then init applies those fields to the child views, so the constructors must call
 * the two in that order. The public setters and click-listener methods let callers change the same
 * child views afterwards.
 */
package com.cytelix.piaoquanvideoplus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cytelix.piaoquanvideoplus.R;

public class NavigationTitleBar extends RelativeLayout {

    private TextView titleTextView;
    private TextView rightTextView;
    private ImageView backImageView;
    private ImageView rightImageView;
    private View bottomLineView;
    private boolean showBottomLine;

    private String title;
    private int titleTextColor;
    private String rightText;
    private int rightTextColor;
    private int rightTextSize;
    private int leftIcon;
    private int rightIcon;
    private int backgroundColor;

    public NavigationTitleBar(Context context) {
        // Without attributes every field keeps its Java default, so the title is empty, the colors
        // are 0 and no bottom line is shown.
        super(context);
        init();
    }

    public NavigationTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init because init applies the fields that initAttr fills.
        initAttr(context,attrs);
        init();
    }

    public NavigationTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context,attrs);
        init();
    }


    private void initAttr(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigationTitleBar);
        if (typedArray == null) {
            return;
        }
        // indices into the R.styleable.NavigationTitleBar attribute array
        title = typedArray.getString(7);
        titleTextColor = typedArray.getColor(8
                , ContextCompat.getColor(context, R.color.c333333));
        rightText = typedArray.getString(4);
        rightTextColor = typedArray.getColor(5
                , ContextCompat.getColor(context, R.color.c333333));
        // Read as a plain integer and later applied in sp units, so the default 14 means 14sp.
        rightTextSize = typedArray.getInteger(6, 14);
        // A missing icon defaults to -1, which setRightIcon treats as no icon and hides the image.
        rightIcon = typedArray.getResourceId(3, -1);
        leftIcon = typedArray.getResourceId(2, -1);
        showBottomLine = typedArray.getBoolean(1, false);
        backgroundColor = typedArray.getColor(0
                , ContextCompat.getColor(context, R.color.white));

        typedArray.recycle();
    }

    private void init() {
        // With attachToRoot true, the returned view is this bar itself, so the lookups below
        // search its inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_navigation_title_bar, this, true);
        RelativeLayout layout = view.findViewById(R.id.navigation_container_layout);
        backImageView = view.findViewById(R.id.back);
        titleTextView = view.findViewById(R.id.title_text);
        rightTextView = view.findViewById(R.id.right_text);
        rightImageView = view.findViewById(R.id.right_image);
        bottomLineView = view.findViewById(R.id.bottom_line_view);
        setTitle(title);
        setRightIcon(rightIcon);
        // Right text is set before its color because setRightTextColor acts only on visible right
        // text. When both a text and an icon are given, that call then hides the icon, so the text
        // wins. For example, a right icon plus rightText "Done" ends with only "Done" shown.
        setRightText(rightText);
        setRightTextColor(rightTextColor);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, rightTextSize);
        if (showBottomLine) {
            bottomLineView.setVisibility(VISIBLE);
        } else {
            bottomLineView.setVisibility(GONE);
        }

        // Only a configured left icon replaces the back image from the layout.
        if (leftIcon != -1) {
            backImageView.setImageResource(leftIcon);
        }

        // The color goes on the inflated container, not on this bar.
        layout.setBackground(new ColorDrawable(backgroundColor));
        titleTextView.setTextColor(titleTextColor);
    }

    public void setBackClickListener(OnClickListener onClickListener) {
        backImageView.setOnClickListener(onClickListener);
    }

    public void setRightTextClickListener(OnClickListener onClickListener) {
        rightTextView.setOnClickListener(onClickListener);
    }

    public void setRightImageClickListener(OnClickListener onClickListener) {
        rightImageView.setOnClickListener(onClickListener);
    }

    /**
     * 修改标题
     *
     * @param title
     */
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setRightIcon(int iconId) {
        // Ids of 0 or below, including the -1 default, hide the right image instead of loading it.
        if (iconId > 0) {
            rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setImageResource(iconId);
        } else {
            rightImageView.setVisibility(View.GONE);
        }
    }

    public void setBackIcon(int iconId) {
        // Ids of 0 or below are ignored, and the current back image stays.
        if (iconId > 0) {
            backImageView.setImageResource(iconId);
        }
    }

    public void setRightText(String text) {
        // Null or empty text hides the right text view but leaves its previous text in it.
        if (TextUtils.isEmpty(text)) {
            rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setText(text);
            rightTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setRightTextColor(int textColor) {
        // The color is dropped if the right text is hidden when this is called. A visible right
        // text also hides the right image.
        if (rightTextView.getVisibility() == View.VISIBLE) {
            rightTextView.setTextColor(textColor);
            rightTextView.setVisibility(View.VISIBLE);
            rightImageView.setVisibility(View.GONE);
        }
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

}
