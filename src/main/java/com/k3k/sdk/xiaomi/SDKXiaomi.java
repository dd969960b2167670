/*
 * Adapts the shared SDK base to the Xiaomi game center platform. onCreate initialises
 * MiCommplatform with the configured app id and key, and the handlers then start login, payment,
 * exit and real-name verification through its singleton. Results arrive later in listener
 * callbacks, which turn platform return codes into string error codes and forward them with
 * sendResponse. A handler's own return value is fixed when the call is started, before any result
 * exists. Exit and verification are posted with runOnUiThread, while login and payment are called
 * on the handler's thread.
 */
package com.k3k.sdk.xiaomi;

import android.util.Log;

import com.k3k.sdk.base.SDKBase;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKXiaomi extends SDKBase
{
    private static final String TAG = "SDKXiaomiLogger";

    @Override
    public void onPause()
    {

    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onCreate()
    {
        // SDK初始化
        MiAppInfo info = new MiAppInfo();
        info.setAppId(Constants.APP_ID);
        info.setAppKey(Constants.APP_KEY);
        info.setAppType(MiAppType.online);
        // Init uses the application object. Its listener only logs, and nothing in this class
        // waits for finishInitProcess before issuing requests.
        MiCommplatform.Init(mActivity.getApplication(), info, new OnInitProcessListener() {

            @Override
            public void onMiSplashEnd() {
                Log.d(TAG, "onMiSplashEnd");
            }

            @Override
            public void finishInitProcess(List<String> arg0, int arg1) {
                Log.d(TAG, "finishInitProcess");
            }
        });
    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    protected String getName()
    {
        return "Xiaomi";
    }

    @Override
    protected String handleLogin(JSONObject message)
    {
        // The message is not read; login starts at once, and "true" is returned before the
        // callback runs.
        MiCommplatform.getInstance().miLogin(mActivity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int returnCode, MiAccountInfo accountInfo) {
                // Code 0 sends uid and session with ERR_SUCCEED. -12 sends a fixed text as the
                // error code. Every other code is forwarded as its decimal string with an empty
                // uid and session, for example -102 becomes errCode "-102".
                switch (returnCode) {
                    case Constants.Login_Success:// 登录成功
                        String uid = accountInfo.getUid();
                        String session = accountInfo.getSessionId();
                        // String.valueOf turns a null uid into the text "null".
                        sendLoginResponse(Constants.ERR_SUCCEED, String.valueOf(uid), session);
                        break;
                    case -102:// 登录失败
                        sendLoginResponse(String.valueOf(returnCode), "", "");
                        break;
                    case -12:// 取消登录
                        sendLoginResponse("取消登录", "", "");
                        break;
                    case -18006:// 操作正在进行中
                        sendLoginResponse(String.valueOf(returnCode), "", "");
                        break;
                    default:// 登录失败
                        sendLoginResponse(String.valueOf(returnCode), "", "");
                        break;
                }
            }
        });
        return "true";
    }

    @Override
    protected String handlePay(JSONObject message)
    {
        // A missing price, propsId or extInfo leaves "false" and starts no payment.
        String rSuc = "false";
        try
        {
            String price = message.getString("price");
            String propsId = message.getString("propsId");
            String extInfo = message.getString("extInfo");
            rSuc = pay(price, extInfo, propsId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return rSuc;
    }

    @Override
    protected String handleCustom(int requestCode, JSONObject params)
    {
        // Request codes other than exit and real-name return "false" with no action.
        String ret = "false";
        switch (requestCode)
        {
            case Constants.REQUEST_TYPE_EXIT:
                ret = exit();
                break;
            case Constants.REQUEST_TYPE_REALNAME:
                ret = realnameVerify();
                break;
        }
        return ret;
    }


    private boolean sendLoginResponse(String errCode, String uid, String session)
    {
        // Values are paired with keys by position, so uid and session must stay in this order in
        // both arrays.
        String[] keys = {Constants.KEY_UID, Constants.KEY_SESSION};
        Object[] values = {uid, session};
        return sendResponse(REQUEST_TYPE_LOGIN, errCode, keys, values);
    }

    private String realnameVerify()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only logs the outcome; no response is sent to the caller for verification.
                MiCommplatform.getInstance().realNameVerify(mActivity, new OnRealNameVerifyProcessListener() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "实名认证成功");
                    }

                    @Override
                    public void onFailure() {
                        Log.d(TAG, "实名认证失败");
                    }

                    @Override
                    public void closeProgress()
                    {
                    }
                });
            }
        });

        return "true";
    }

    private String exit()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MiCommplatform.getInstance().miAppExit(mActivity, new OnExitListner() {
                    @Override
                    public void onExit(int code) {
                        // 10001: 用户确认退出
                        if (code == 10001) {
                            mActivity.finish();
                            Cocos2dxHelper.terminateProcess();
                        }
                    }
                });
            }
        });

        return "true";
    }

    private String pay(String price, String extInfo, String propsId)
    {
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setProductCode(propsId); // 设置产品唯一Id
        miBuyInfo.setCount(1); // 购买数量
        // A new random order id is made on each call and is not kept, so the callback reports only
        // a code.
        miBuyInfo.setCpOrderId(UUID.randomUUID().toString()); // 设置订单Id,建议使用UUID作为订单Id
        miBuyInfo.setCpUserInfo(extInfo); // 设置扩展信息
        // The price must be an integer string, for example "600" gives 600. A value like "6.00"
        // throws NumberFormatException, which handlePay's JSONException catch does not handle.
        miBuyInfo.setAmount(Integer.parseInt(price));
        MiCommplatform.getInstance().miUniPay(mActivity, miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {

                // 0 is sent as ERR_SUCCEED "0" and -18004 as ERR_CANCELED "2". Every other code,
                // including -18003 and -18006, is forwarded as its decimal string.
                switch (code) {
                    case Constants.PAY_SUCCEED:
                        sendPayResponse(Constants.ERR_SUCCEED);
                        break;
                    case -18003:
                        sendPayResponse(String.valueOf(code));
                        break;
                    case -18006:
                        sendPayResponse(String.valueOf(code));
                        break;
                    case -18004:
                        // 用户取消支付
                        sendPayResponse(Constants.ERR_CANCELED);
                        break;
                    default:
                        sendPayResponse(String.valueOf(code));
                        break;
                }

            }
        });
        return "false";
    }

    private boolean sendPayResponse(String errCode)
    {
        return sendResponse(REQUEST_TYPE_PAY, errCode, null, null);
    }
}
