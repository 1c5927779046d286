/*
 * Stand-in for the one-tap phone number auth SDK's AbstractPnsViewDelegate (the carrier gateway is not reachable here): the delegate of a custom auth page layout (never shown here).
 */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {

    public abstract void onViewCreated(View view);

    /** The auth page is never shown here, so there is no view to find. */
    public View findViewById(int id) {
        return null;
    }
}
