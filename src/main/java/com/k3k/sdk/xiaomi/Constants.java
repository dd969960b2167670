/*
 * Gathers the string keys, response error codes and custom request codes used by the Xiaomi
 * integration. The app id and key are read once from SDKManager under the "Xiaomi" name when the
 * class is initialised, with null as the fallback when that setting is absent.
 */
package com.k3k.sdk.xiaomi;

import com.k3k.sdk.base.SDKManager;

/**
 * 常量类
 */
public class Constants {

    public static final String SDK_NAME = "Xiaomi";

    public static final String KEY_IS_DEBUG = "IsDebug";
    public static final String DOMAIN_DEBUG = "Debug";
    public static final String DOMAIN_RELEASE = "Release";
    public static final String KEY_APP_ID = "AppID";
    public static final String KEY_APP_KEY = "AppKey";


    public static final String KEY_CODE = "KEY_CODE";
    public static final String KEY_CLIENT_ID = "KEY_CLIENT_ID";

    /**
     * Error codes are strings because they are passed as the errCode argument of sendResponse.
     */
    public static final String ERR_SUCCEED = "0";
    public static final String ERR_Logout = "1";
    public static final String ERR_CANCELED = "2";

    public static final String KEY_SESSION = "session";
    public static final String KEY_UID = "uid";


    public static final String EGAME_VERSION = "EGAME_VERSION";

    public static final int Login_Success = 0;// 登录成功
    public static final int Login_Fail = -1;// 登录失败
    public static final int Login_Cancel = -2;// 取消登录

    public static final int PAY_SUCCEED = 0;// 支付成功
    public static final int PAY_FAIL = 1;// 支付失败
    public static final int PAY_CANCEL = 2;// 支付取消

    /**
     * Custom request codes dispatched by SDKXiaomi.handleCustom; any other code gets "false"
     * there.
     */
    public static final int REQUEST_TYPE_EXIT = 101;
    public static final int REQUEST_TYPE_REALNAME = 102;


    /**
     * 小米游戏的APP ID
     */
    public static final String APP_ID = SDKManager.getConfig(SDK_NAME, KEY_APP_ID, null);
    /**
     * 小米游戏的APP Key
     */
    public static final String APP_KEY = SDKManager.getConfig(SDK_NAME, KEY_APP_KEY, null);

    public static final String KEY_PROPSID = "propsId";
    public static final String KEY_PRICE = "price";


    public static final String KEY_EXT_INFO = "extInfo";
}
