/*
 * Stand-in for the WeChat SDK (a sign-in, billing and share service that cannot run on this
 * host), with the members this project calls. See openapi/WXAPIFactory.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
