/*
 * Stand-in for the one-tap phone number auth SDK's AbstractPnsViewDelegate (the carrier gateway is not reachable here): the delegate of a custom auth page layout (never shown here).
 */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {

    private View rootView;

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
