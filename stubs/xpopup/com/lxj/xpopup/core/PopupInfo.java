// Stand-in for XPopup's PopupInfo (com.lxj.xpopup.core): the settings an XPopup.Builder collects for one popup.
package com.lxj.xpopup.core;

import android.view.View;
import android.view.ViewGroup;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    /** The view the popup is added to; the Activity's window decor view unless set. */
    public ViewGroup decorView;
    public View atView;
    public boolean hasShadowBg = true;
    public boolean isDismissOnTouchOutside = true;
    public boolean isDismissOnBackPressed = true;
    public boolean autoOpenSoftInput = false;
    /**
     * This is only stored. No popup here moves up for the keyboard, as the library's popups do.
     */
    public boolean isMoveUpToKeyboard = true;
    public boolean enableDrag = true;
    public boolean isDarkTheme = false;
    public boolean isCenterHorizontal = false;
    public PopupAnimation popupAnimation;
    public PopupPosition popupPosition;
    public int offsetX;
    public int offsetY;
    public XPopupCallback xPopupCallback;
}
