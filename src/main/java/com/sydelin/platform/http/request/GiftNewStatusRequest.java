/*
 * Carries only a fixed language and platform, set by field initializers.
 */
package com.sydelin.platform.http.request;

/**
 * 礼包是否有新的请求
 */
public class GiftNewStatusRequest extends BaseRequest {

        private String language = "zh_HK";
        private String platform = "tn";
}
