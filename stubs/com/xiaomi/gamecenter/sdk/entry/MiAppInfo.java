/*
 * Stand-in for the Xiaomi game center SDK (a sign-in and billing service that cannot run on
 * this host), with the members this project calls. See MiCommplatform.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
    private String mAppId;
    private String mAppKey;
    private MiAppType mAppType;

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public void setAppType(MiAppType appType) {
        mAppType = appType;
    }

    public MiAppType getAppType() {
        return mAppType;
    }
}
