/*
 * Stand-in for the WeChat SDK (a sign-in, billing and share service that cannot run on this
 * host), with the members this project calls. WeChat counts as installed when the package
 * com.tencent.mm is. A request it takes is answered as WeChat answers: by starting the app's
 * <package>.wxapi.WXEntryActivity (pay: WXPayEntryActivity) with the answer in the intent.
 * Login answers a fresh auth code and share succeeds; pay answers unpaid (ERR_USER_CANCEL)
 * unless a test sets another code with setPayErrCode.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public final class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";

    private static int sPayErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context.getApplicationContext(), appId);
    }

    /**
     * For tests only: the errCode that later pay requests are answered with.
     */
    public static void setPayErrCode(int errCode) {
        sPayErrCode = errCode;
    }

    private static final class Api implements IWXAPI {
        private final Context mContext;
        private String mAppId;
        private boolean mRegistered;

        Api(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId != null) {
                mAppId = appId;
            }
            mRegistered = (mAppId != null);
            return mRegistered;
        }

        @Override
        public void unregisterApp() {
            mRegistered = false;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!mRegistered || !isWXAppInstalled() || (req == null)) {
                return false;
            }
            // Unlike WeChat, which opens its own screens and answers with what the user did, this
            // stub answers at once. Login always gets a random code, and a share with a valid
            // message always succeeds. Pay gets whatever setPayErrCode last set.
            int errCode = BaseResp.ErrCode.ERR_OK;
            String entry = "WXEntryActivity";
            Intent intent = new Intent();
            if (req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                errCode = sPayErrCode;
                entry = "WXPayEntryActivity";
            } else if (req.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                intent.putExtra(EXTRA_AUTH_CODE, UUID.randomUUID().toString().replace("-", ""));
            } else {
                WXMediaMessage message = ((SendMessageToWX.Req) req).message;
                if ((message == null) || (message.mediaObject == null) || ((message.thumbData != null)
                        && (message.thumbData.length > WXMediaMessage.THUMB_LENGTH_LIMIT))) {
                    return false;
                }
            }
            intent.setClassName(mContext, mContext.getPackageName() + ".wxapi." + entry);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, errCode);
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if ((intent == null) || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    SendAuth.Resp authResp = new SendAuth.Resp();
                    authResp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                    resp = authResp;
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    resp = new SendMessageToWX.Resp();
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            handler.onResp(resp);
            return true;
        }
    }
}
