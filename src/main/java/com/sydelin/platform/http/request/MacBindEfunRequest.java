/*
 * Holds the parameters that bind a MAC-based uid to a formal account with a username and password;
 * the constructor copies the caller's values and fixes platform and crossdomain.
 */
package com.sydelin.platform.http.request;

/**
 * MAC自动升级正式账号Request
 */
public class MacBindEfunRequest extends BaseRequest {

        private String uid;
        private String username;
        private String password;
        private String platform;
        private String thirdPlate;
        private boolean crossdomain;
        private String language;

        public MacBindEfunRequest(String uid, String username, String password, String thirdPlate, String language) {
                this.uid = uid;
                this.username = username;
                this.password = password;
                this.platform = "tn";
                this.thirdPlate = thirdPlate;
                this.crossdomain = false;
                // Unlike the other requests here, language is taken from the caller instead of
                // being fixed.
                this.language = language;
        }
}
