/*
 * Mutable metadata block that RequestBody.build fills with app, device, network and session values
 * and places beside the request parameters. Its setters are how values get in, and loginUid is the
 * only field with a getter.
 */
package com.cytelix.module.http.http;

public class BaseInfo {

    /**
     * The two ints default to 0 and every String starts as an empty string. A field that
     * RequestBody.build never sets, such as clientIp, pageSource or requestId, therefore stays
     * empty rather than null, unless a setter is handed null.
     */
    private int appType;
    private int appVersionCode;
    private String clientIp = "";
    private String clientTimestamp = "";
    private String machineCode = "";
    private String machineInfo = "";
    private String networkType = "";
    private String pageSource = "";
    private String platform = "";
    private String requestId = "";
    private String sessionId = "";
    private String subSessionId = "";
    private String systemVersion = "";
    private String token = "";
    private String loginUid = "";

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setClientTimestamp(String clientTimestamp) {
        this.clientTimestamp = clientTimestamp;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public void setMachineInfo(String machineInfo) {
        this.machineInfo = machineInfo;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSubSessionId(String subSessionId) {
        this.subSessionId = subSessionId;
    }

    public String getLoginUid() {
        return loginUid;
    }

    public void setLoginUid(String loginUid) {
        this.loginUid = loginUid;
    }
}
