/*
 * Stand-in for the one-tap phone number auth SDK's AuthRegisterXmlConfig (the carrier gateway is not reachable here): a custom layout for the auth page (never shown here).
 */
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {

    private AuthRegisterXmlConfig() {
    }

    public static class Builder {
        public Builder setLayout(int layoutId, AbstractPnsViewDelegate delegate) {
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return new AuthRegisterXmlConfig();
        }
    }
}
