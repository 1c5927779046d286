// Stand-in for XPopup's PopupStatus enum (com.lxj.xpopup.enums): the life state of a popup view.
package com.lxj.xpopup.enums;

public enum PopupStatus {
    Showing, Show, Dismissing, Dismiss
}
