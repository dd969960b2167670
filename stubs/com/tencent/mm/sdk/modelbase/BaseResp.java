/*
 * Stand-in for the WeChat SDK (a sign-in, billing and share service that cannot run on this
 * host), with the members this project calls. See openapi/WXAPIFactory.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    public abstract int getType();
}
