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
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Weixin answers pay requests here.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI mMsgApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMsgApi = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        mMsgApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mMsgApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.d(TAG, "onWXPayFinish, errCode = " + baseResp.errCode);

            SDKWeixin weixin = (SDKWeixin) SDKManager.getInstance().getResponder("Weixin");
            weixin.sendPayResponse(String.valueOf(baseResp.errCode));

            finish();
        }
    }
}
