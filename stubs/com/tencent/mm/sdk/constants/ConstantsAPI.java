/*
 * Stand-in for the WeChat SDK (a sign-in, billing and share service that cannot run on this
 * host), with the members this project calls. See openapi/WXAPIFactory.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 5;
}
