package com.k3k.qp.zhuoji.mi.wxapi;

import android.util.Log;

import com.k3k.sdk.base.SDKManager;
import com.k3k.sdk.weixin.SDKWeixin;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Weixin answers pay requests here. Intents are handled as in WXEntryActivity; only pay results
 * are forwarded.
 */
public class WXPayEntryActivity extends WXEntryActivity {
    private static final String TAG = "WXPayEntryActivity";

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
