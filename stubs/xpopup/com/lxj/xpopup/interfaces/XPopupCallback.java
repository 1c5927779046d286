// Stand-in for XPopup's XPopupCallback (com.lxj.xpopup.interfaces): the hooks the app implements.
package com.lxj.xpopup.interfaces;

public interface XPopupCallback {
    void onCreated();

    void beforeShow();

    void onShow();

    void onDismiss();

    /** true: the back press is handled by the callback, the popup does not dismiss itself. */
    boolean onBackPressed();
}
