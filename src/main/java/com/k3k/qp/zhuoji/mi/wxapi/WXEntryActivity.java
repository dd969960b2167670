/*
 * Receives callback intents from the WeChat SDK and turns them into responses on the "Weixin"
 * responder. onCreate and onNewIntent pass each intent to IWXAPI.handleIntent, which calls back
 * into onReq or onResp. The activity finishes only after handling an auth result or a share
 * result; other response types leave it open.
 */
package com.k3k.qp.zhuoji.mi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.k3k.sdk.base.SDKManager;
import com.k3k.sdk.weixin.Constants;
import com.k3k.sdk.weixin.SDKWeixin;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    private IWXAPI mMsgApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created with the shared app id before the first handleIntent. onNewIntent reuses this
        // instance.
        mMsgApi = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        mMsgApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent instead of the launching
        // one.
        setIntent(intent);
        mMsgApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Log.d(TAG, "onWXAuthFinish, errCode = " + baseResp.errCode);

            // The cast is valid because this branch handles only COMMAND_SENDAUTH responses, which
            // carry the auth code passed on below.
            SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
            SDKWeixin weixin = (SDKWeixin) SDKManager.getInstance().getResponder("Weixin");
            // The numeric errCode is sent as a string together with the auth code.
            weixin.sendLoginResponse(String.valueOf(sendAuthResp.errCode), sendAuthResp.code);

            finish();
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            Log.d(TAG, "onWXShareFinish, errCode = " + baseResp.errCode);

            SDKWeixin weixin = (SDKWeixin) SDKManager.getInstance().getResponder("Weixin");
            weixin.sendShareResponse(String.valueOf(baseResp.errCode));

            finish();
        }
    }
}
