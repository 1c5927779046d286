// Stand-in for XPopup's PopupAnimation enum (com.lxj.xpopup.enums), only the values the app names.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    NoAnimation,
    ScaleAlphaFromCenter,
    TranslateFromBottom
}
