// Stand-in for XPopup's PopupPosition enum (com.lxj.xpopup.enums): where an attached popup goes.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Left, Right, Top, Bottom
}
