/*
 * Connects JSON requests from the shared SDK base to the WeChat open API for OAuth login, payment,
 * and sharing a web page, image or text to a chat or the timeline. onCreate creates and registers
 * the IWXAPI that every request method uses, and onDestroy unregisters it, so requests only work
 * between those two calls. Each handleX method reads its fields from the message and passes them
 * to a private method. That method checks that WeChat is installed, builds the request and sends
 * it, returning "true" or "false" as a string. On an early failure it also pushes an error code
 * back through the public sendXResponse methods, which wrap sendResponse.
 */
package com.k3k.sdk.weixin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.k3k.lib.base.Utils;
import com.k3k.sdk.base.SDKBase;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKWeixin extends SDKBase
{
    private static final String TAG = "WeixinSDK";

    /**
     * Assigned in onCreate and used by every request method, so no request may run before
     * onCreate.
     */
    private IWXAPI mMsgApi;

    @Override
    public void onCreate()
    {
        // The API is created without an app id; registerApp on the next line supplies
        // Constants.APP_ID.
        mMsgApi = WXAPIFactory.createWXAPI(mActivity, null);
        mMsgApi.registerApp(Constants.APP_ID);
    }

    @Override
    public void onDestroy()
    {
        mMsgApi.unregisterApp();
    }

    @Override
    protected String getName()
    {
        return "Weixin";
    }

    @Override
    protected String handleLogin(JSONObject message)
    {
        // Stays "false" if scope or state is missing, because getString throws JSONException. In
        // that case no response is sent, unlike the failure branches inside login.
        String rSuc = "false";
        try
        {
            String scope = message.getString("scope");
            String state = message.getString("state");
            rSuc = login(scope, state);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return rSuc;
    }

    @Override
    protected String handlePay(JSONObject message)
    {
        // All six keys are required; a missing one leaves "false" and no pay request or response
        // is made.
        String rSuc = "false";
        try
        {
            String appID = message.getString("appID");
            String partnerID = message.getString("partnerID");
            String prepayID = message.getString("prepayID");
            String nonceStr = message.getString("nonceStr");
            String timeStamp = message.getString("timeStamp");
            String sign = message.getString("sign");
            rSuc = pay(appID, partnerID, prepayID, nonceStr, timeStamp, sign);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return rSuc;
    }

    @Override
    protected String handleShare(JSONObject message)
    {
        String rSuc = "false";
        try
        {
            int shareType = message.getInt("shareType");
            // Only types 1 (web page), 2 (image) and 3 (text) pass. For example, shareType 4 fails
            // 4 > shareType, so the method returns "false" without reading further keys or sending
            // any response. Title, description and isTimeline are required for all three types.
            if (0 < shareType && 4 > shareType)
            {
                String title = message.getString("title");
                String description = message.getString("description");
                boolean isTimeline = message.getBoolean("isTimeline");
                switch (shareType)
                {
                    case 1:
                        String webpageURL = message.getString("webpageURL");
                        String iconPath = message.getString("iconPath");
                        rSuc = shareWebpage(webpageURL, title, description, iconPath, isTimeline);
                        break;

                    case 2:
                        String imagePath = message.getString("imagePath");
                        boolean needCompress = message.getBoolean("needCompress");
                        rSuc = shareImage(imagePath, title, description, needCompress, isTimeline);
                        break;

                    case 3:
                        String text = message.getString("text");
                        rSuc = shareText(text, title, description, isTimeline);
                        break;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return rSuc;
    }

    public boolean sendLoginResponse(String errCode, String authCode)
    {
        // The auth code travels under the single key "authCode". login calls this with an empty
        // code on both of its failure paths.
        String[] keys = {"authCode"};
        Object[] values = {authCode};
        return sendResponse(REQUEST_TYPE_LOGIN, errCode, keys, values);
    }

    public boolean sendPayResponse(String errCode)
    {
        return sendResponse(REQUEST_TYPE_PAY, errCode, null, null);
    }

    public boolean sendShareResponse(String errCode)
    {
        return sendResponse(REQUEST_TYPE_SHARE, errCode, null, null);
    }

    private String login(String scope, String state)
    {
        String rSuc = "false";
        // The do/while(false) block lets each failed check break straight to the return with rSuc
        // still "false".
        do
        {
            // -1001 is reported when WeChat is not installed and -1000 when sendReq rejects the
            // request. pay and the share methods use the same pair.
            if (!mMsgApi.isWXAppInstalled())
            {
                sendLoginResponse("-1001", "");
                break;
            }

            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = scope;
            req.state = state;
            // rSuc only reflects whether sendReq accepted the request; no login result is produced
            // in this method.
            if (!mMsgApi.sendReq(req))
            {
                sendLoginResponse("-1000", "");
                break;
            }

            rSuc = "true";
        }
        while (false);

        return rSuc;
    }

    private String pay(String appID, String partnerID, String prepayID,
                       String nonceStr, String timeStamp, String sign)
    {
        String rSuc = "false";
        do
        {
            if (!mMsgApi.isWXAppInstalled())
            {
                sendPayResponse("-1001");
                break;
            }

            final PayReq req = new PayReq();
            req.appId = appID;
            req.partnerId = partnerID;
            req.prepayId = prepayID;
            // The package value is fixed here rather than taken from the message, unlike the other
            // six fields.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.sign = sign;

            if (!mMsgApi.sendReq(req))
            {
                sendPayResponse("-1000");
                break;
            }

            rSuc = "true";
        }
        while (false);

        return rSuc;
    }

    private String shareWebpage(String webpageURL, String title, String description,
                                String iconPath, boolean isTimeline)
    {
        Log.d(TAG, "iconPath " + iconPath);

        String rSuc = "false";
        do
        {
            if (!mMsgApi.isWXAppInstalled())
            {
                sendShareResponse("-1001");
                break;
            }

            WXWebpageObject object = new WXWebpageObject(webpageURL);
            WXMediaMessage msg = new WXMediaMessage(object);
            msg.title = title;
            msg.description = description;
            // thumbData is the raw content of the file at iconPath, read as is with no resizing in
            // this method.
            msg.thumbData = Utils.readFile(iconPath);
            if (!sendShareRequest(msg, isTimeline))
            {
                sendShareResponse("-1000");
                break;
            }

            rSuc = "true";
        }
        while (false);

        return rSuc;
    }

    private String shareImage(String imagePath, String title, String description,
                              boolean needCompress, boolean isTimeline)
    {
        String rSuc = "false";
        do
        {
            if (!mMsgApi.isWXAppInstalled())
            {
                sendShareResponse("-1001");
                break;
            }

            Bitmap bitmap;
            // needCompress chooses between Utils.zoomImage and a full-size decode of the same
            // file.
            if (needCompress)
            {
                bitmap = Utils.zoomImage(imagePath);
            }
            else
            {
                bitmap = BitmapFactory.decodeFile(imagePath);
            }

            // A null bitmap from either path is reported as -1002. BitmapFactory.decodeFile
            // returns null for a missing or undecodable file. This is the only share error that is
            // not about WeChat itself.
            if (null == bitmap)
            {
                sendShareResponse("-1002");
                break;
            }

            WXImageObject imageObject = new WXImageObject(bitmap);
            WXMediaMessage msg = new WXMediaMessage(imageObject);
            msg.title = title;
            msg.description = description;
            // The thumbnail is built from imagePath separately, whatever needCompress says.
            msg.thumbData = Utils.thumbWithImage(imagePath, 0);
            if (!sendShareRequest(msg, isTimeline))
            {
                sendShareResponse("-1000");
                break;
            }

            rSuc = "true";
        }
        while (false);

        return rSuc;
    }

    private String shareText(String text, String title, String description, Boolean isTimeline)
    {
        String rSuc = "false";
        do
        {
            if (!mMsgApi.isWXAppInstalled())
            {
                sendShareResponse("-1001");
                break;
            }

            WXTextObject object = new WXTextObject(text);
            WXMediaMessage msg = new WXMediaMessage(object);
            msg.title = title;
            msg.description = description;
            if (!sendShareRequest(msg, isTimeline))
            {
                sendShareResponse("-1000");
                break;
            }

            rSuc = "true";
        }
        while (false);

        return rSuc;
    }

    private boolean sendShareRequest(WXMediaMessage msg, boolean isTimeline)
    {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // isTimeline true posts to the timeline scene; false sends to a chat session.
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return mMsgApi.sendReq(req);

    }
}
