/*
 * Holds the parameters for a limited-activity query: five caller-supplied values set by the
 * constructor, plus five fixed strings for language, source, client type, package version and sdk.
 */
package com.sydelin.platform.http.request;

public class LimitedActivityRequest extends BaseRequest {

    private String serverCode;
    private String isPayactivity;
    private String gameCode;//游戏编号
    private String gameVersion;//游戏版本
    private String platform;//平台
    private String language;
    private String fromType;
    private String version;
    private String packageVersion;
    private String sdk;

    public LimitedActivityRequest(String serverCode, String isPayactivity, String gameCode, String gameVersion, String platform) {
        this.serverCode = serverCode;
        this.isPayactivity = isPayactivity;
        this.gameCode = gameCode;
        this.gameVersion = gameVersion;
        this.platform = platform;
        this.language = "zh_HK";
        this.fromType = "sdk";
        // The version field carries the client type, not a number; the package version is a
        // separate fixed string.
        this.version = "android";
        this.packageVersion = "3.2.3.3";
        this.sdk = "sdk";
    }
}
