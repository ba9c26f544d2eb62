/*
 * Holds the parameters of a paged gift-package list query, filled once by the constructor from the
 * caller's token, paging values and uniqueness flag, with the remaining fields fixed to constants.
 */
package com.sydelin.platform.http.request;

/**
 * 礼包列表请求
 */
public class GiftListRequest extends BaseRequest {

        private String token;
        private boolean crossdomain;
        private String language;
        private String platform;
        /**
         * Page and size are stored as passed, with no range check.
         */
        private int currentPage;
        private int pageSize;
        private int isUnique;

        public GiftListRequest(String token, int currentPage, int pageSize, String gameCode, int isUnique) {
                this.token = token;
                this.crossdomain = false;
                this.language = "zh_HK";
                this.platform = "tn";
                this.currentPage = currentPage;
                this.pageSize = pageSize;
                this.isUnique = isUnique;
        }
}
