/*
 * Holds the parameters for sending a verification code to a phone number; the constructor takes
 * token, phone, module and game code and fixes the other fields.
 */
package com.sydelin.platform.http.request;

/**
 * 通过手机号码发送验证码请求
 */
public class SendVcodeByPhoneRequest extends BaseRequest {

        private String token;
        private boolean crossdomain;
        private String language;
        private String phone;//到手机
        private String fromType;
        private String module;
        private String platform;
        private String gameCode;

        public SendVcodeByPhoneRequest(String token, String phone,String module, String gameCode) {
                this.token = token;
                this.crossdomain = false;
                this.language = "zh_HK";
                this.phone = phone;
                // fromType is "app" here, while the other requests shown that have this field set
                // it to "sdk".
                this.fromType = "app";
                this.module = module;
                this.platform = "tn";
                this.gameCode = gameCode;
        }
}
