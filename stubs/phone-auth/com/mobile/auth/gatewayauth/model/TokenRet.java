/*
 * Stand-in for the one-tap phone number auth SDK's TokenRet (the carrier gateway is not reachable here): the JSON answer of a token request as a bean.
 */
package com.mobile.auth.gatewayauth.model;

public class TokenRet {
    private String code;
    private String token;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
