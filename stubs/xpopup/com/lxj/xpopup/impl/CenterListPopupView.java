// Stand-in for XPopup's CenterListPopupView (com.lxj.xpopup.impl): a centred list of texts (with icons),
// built in code or from the item layout given to bindItemLayout (its first TextView and ImageView are
// filled). A tap on a row reports it to the OnSelectListener and dismisses the popup.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.util.XPopupUtils;

public class CenterListPopupView extends CenterPopupView {
    private CharSequence title;
    private String[] data = new String[0];
    private int[] iconIds;
    private OnSelectListener selectListener;
    private int itemLayoutId;

    public CenterListPopupView(Context context) {
        super(context);
    }

    public CenterListPopupView setStringData(CharSequence title, String[] data, int[] iconIds) {
        this.title = title;
        this.data = data != null ? data : new String[0];
        this.iconIds = iconIds;
        return this;
    }

    public CenterListPopupView setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
        return this;
    }

    public CenterListPopupView bindItemLayout(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
        return this;
    }

    /**
     * The width is fixed at 80% of the window width in this stub, whereas XPopup's list popup uses
     * the maxWidth set in popupInfo when one is given.
     */
    @Override
    protected int getMaxWidth() {
        return (int) (XPopupUtils.getWindowWidth(getContext()) * 0.8f);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        Context context = getContext();
        boolean dark = popupInfo != null && popupInfo.isDarkTheme;
        int textColor = dark ? Color.WHITE : Color.parseColor("#333333");
        int pad = XPopupUtils.dp2px(context, 16);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(dark ? Color.parseColor("#333333") : Color.WHITE);
        bg.setCornerRadius(XPopupUtils.dp2px(context, 10));
        list.setBackground(bg);

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(textColor);
            titleView.setTextSize(17);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(pad, pad, pad, pad / 2);
            list.addView(titleView);
        }
        for (int i = 0; i < data.length; i++) {
            list.addView(buildItem(context, i, textColor, pad));
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        centerPopupContainer.addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        centerPopupContainer.setMinimumWidth(getMaxWidth());
    }

    private View buildItem(Context context, final int position, int textColor, int pad) {
        View item;
        TextView text;
        ImageView icon;
        if (itemLayoutId != 0) {
            item = LayoutInflater.from(context).inflate(itemLayoutId, null, false);
            text = XPopupUtils.findFirst(item, TextView.class);
            icon = XPopupUtils.findFirst(item, ImageView.class);
        } else {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            icon = new ImageView(context);
            int size = XPopupUtils.dp2px(context, 24);
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(size, size);
            iconLp.rightMargin = pad / 2;
            row.addView(icon, iconLp);
            text = new TextView(context);
            text.setTextColor(textColor);
            text.setTextSize(15);
            row.addView(text);
            item = row;
        }
        if (text != null) {
            text.setText(data[position]);
        }
        if (icon != null) {
            if (iconIds != null && position < iconIds.length) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(iconIds[position]);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onSelect(position, data[position]);
                }
                // This stub always dismisses after a tap, whereas XPopup's list popup dismisses
                // only when autoDismiss is set in popupInfo.
                dismiss();
            }
        });
        return item;
    }
}
