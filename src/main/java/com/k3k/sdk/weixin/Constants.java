package com.k3k.sdk.weixin;

import com.k3k.sdk.base.SDKManager;

public class Constants {

    public static final String SDK_NAME = "Weixin";

    public static final String KEY_APP_ID = "AppID";

    /**
     * Weixin AppID, read from the config section "Weixin" when the class is initialised.
     */
    public static final String APP_ID = SDKManager.getConfig(SDK_NAME, KEY_APP_ID, null);
}
