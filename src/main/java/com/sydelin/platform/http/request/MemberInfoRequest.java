/*
 * Gathers the parameters of a member-information request. It mixes caller-supplied identity values
 * (uid, sign, timestamp, game, server, role, login type) with values read from the Context and the
 * device during construction. The Context is used only inside the constructor, to read the app
 * version name and the MAC, IMEI and Android ID; it is not kept as a field. Every device and time
 * reading happens once, so an instance reflects the moment it was built.
 */
package com.sydelin.platform.http.request;

import android.content.Context;

import com.efun.core.tools.EfunLocalUtil;
import com.sydelin.platform.support.utils.AppUtils;
import com.sydelin.platform.utils.TimeFormatUtil;

/**
 * 获取会员信息Request
 */
public class MemberInfoRequest extends BaseRequest {
        private String uid;
        private boolean crossdomain;
        private String language;
        private String platform;
        private String sign;
        private String timestamp;
        private String gameCode;
        private String serverCode;
        private String roleId;
        private String gamePackageVersion;//游戏包的版本号
        private String appPackageVersion;//sdk包的版本号
        private String loginType;
        private String deviceType;
        private String fromType;
        private String ltClient;
        private String deviceinfo;//手机型号
        private String uniqueid1;//mac地址
        private String uniqueid2;//imei地址
        private String uniqueid3;//androidId
        private String screenHV;
        private String channel;

        public MemberInfoRequest(Context context, String uid, String sign, String timestamp,
                                 String gameCode, String serverCode, String roleId, String loginType,
                                 String fromType, String screenHV, String channel) {
                this.uid = uid;
                this.crossdomain = false;
                this.language = "zh_HK";
                this.platform = "tn";
                // The sign and timestamp are stored as given; nothing here computes or checks the
                // signature.
                this.sign = sign;
                this.timestamp = timestamp;
                this.gameCode = gameCode;
                this.serverCode = serverCode;
                this.roleId = roleId;
                this.gamePackageVersion = AppUtils.getAppVersionName(context);
                this.appPackageVersion = "3.2.3.3";
                this.loginType = loginType;
                this.deviceType = "android";
                this.fromType = "sdk";
                // ltClient is the current time, formatted through TimeFormatUtil when the object
                // is created; it is separate from the caller-supplied timestamp.
                this.ltClient = TimeFormatUtil.LongFormatDate3(System.currentTimeMillis());
                this.deviceinfo = EfunLocalUtil.getDeviceType();
                this.uniqueid1 = EfunLocalUtil.getLocalMacAddress(context);//mac
                this.uniqueid2 = EfunLocalUtil.getLocalImeiAddress(context);//imei
                this.uniqueid3 = EfunLocalUtil.getLocalAndroidId(context);//androidId
                this.screenHV = screenHV;
                this.channel = channel;
        }
}
