package com.k3k.sdk.amap;

import com.k3k.sdk.base.SDKManager;

public class Constants {

    public static final String SDK_NAME = "Amap";

    public static final String KEY_API_KEY = "APIKey";

    /**
     * Amap API key, read from the config section "Amap" when the class is initialised.
     */
    public static final String API_KEY = SDKManager.getConfig(SDK_NAME, KEY_API_KEY, null);
}
