/*
 * Tests the Weixin responder's login (1), pay (4) and share (5) against the WeChat stub. That stub
 * counts WeChat as installed only once com.tencent.mm is known to the package manager, and it
 * answers by starting the app's wxapi entry activity. answer plays Android's part: it takes the
 * started intent, checks that it targets the expected exported activity, opens that activity and
 * reads the one response the game got. The After method puts the stub's pay result back to user
 * cancel, because setPayErrCode is static and would otherwise carry over into later tests.
 */
package com.k3k.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.k3k.qp.zhuoji.mi.AppHarness;
import com.k3k.qp.zhuoji.mi.wxapi.WXEntryActivity;
import com.k3k.qp.zhuoji.mi.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WeixinTest extends AppHarness {
    private static final String LOGIN = "{\"name\":\"Weixin\",\"requestType\":1,\"scope\":\"snsapi_userinfo\",\"state\":\"s1\"}";
    private static final String PAY = "{\"name\":\"Weixin\",\"requestType\":4,\"appID\":\"wx1\",\"partnerID\":\"p\","
            + "\"prepayID\":\"pp\",\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"sign\":\"s\"}";

    private static String share(int shareType, String extra) {
        // isTimeline is true in every share, and extra is appended raw, so it must begin with a
        // comma.
        return request("{\"name\":\"Weixin\",\"requestType\":5,\"shareType\":" + shareType
                + ",\"title\":\"t\",\"description\":\"d\",\"isTimeline\":true" + extra + "}");
    }

    private void installWeixin() {
        // A bare PackageInfo is enough, because the stub only looks the package name up.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weixin);
    }

    /** Opens the entry activity that Weixin started, as Android does, and returns the game's one response. */
    private <T extends Activity> JSONObject answer(Class<T> entry) throws Exception {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(entry.getName(), started.getComponent().getClassName());
        // The entry must be exported, because WeChat starts it from another app.
        assertTrue(app.getPackageManager().getActivityInfo(started.getComponent(), 0).exported);
        T opened = Robolectric.buildActivity(entry, started).setup().get();
        // The entry activity must finish itself once it has passed the answer on.
        assertTrue(opened.isFinishing());
        return onlyResponse();
    }

    /**
     * Writes a PNG of the given size to a temp file and returns its path, for share requests that
     * read images from disk.
     */
    private static String imageFile(int width, int height) throws Exception {
        File file = File.createTempFile("share", ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @After
    public void payUnpaidAgain() {
        WXAPIFactory.setPayErrCode(BaseResp.ErrCode.ERR_USER_CANCEL);
    }

    @Test
    public void notInstalledAnswersMinus1001() throws Exception {
        // Without WeChat each call answers "false" but still sends a response with errorCode
        // -1001, and the responses arrive in call order.
        assertEquals("false", request(LOGIN));
        assertEquals("false", request(PAY));
        assertEquals("false", share(3, ",\"text\":\"hi\""));
        String answers = "";
        for (JSONObject response : responses()) {
            answers += response.getInt("requestType") + ":" + response.getString("errorCode") + " ";
        }
        assertEquals("1:-1001 4:-1001 5:-1001 ", answers);
    }

    @Test
    public void login() throws Exception {
        installWeixin();
        assertEquals("true", request(LOGIN));
        JSONObject response = answer(WXEntryActivity.class);
        assertEquals(1, response.getInt("requestType"));
        assertEquals("0", response.getString("errorCode"));
        // The stub makes a fresh random auth code, so only its presence is checked.
        assertTrue(response.getString("authCode").length() > 0);
        // A login with scope "x" and no state answers "false".
        assertEquals("false", request("{\"name\":\"Weixin\",\"requestType\":1,\"scope\":\"x\"}"));
    }

    @Test
    public void pay() throws Exception {
        installWeixin();
        assertEquals("true", request(PAY));
        JSONObject response = answer(WXPayEntryActivity.class);
        assertEquals(4, response.getInt("requestType"));
        // The stub's default pay result is user cancel, which is -2.
        assertEquals("-2", response.getString("errorCode"));

        WXAPIFactory.setPayErrCode(BaseResp.ErrCode.ERR_OK);
        assertEquals("true", request(PAY));
        assertEquals("0", answer(WXPayEntryActivity.class).getString("errorCode"));

        // With the sign field renamed, the request answers "false" before WeChat is reached, so no
        // response comes.
        assertEquals("false", request(PAY.replace("\"sign\"", "\"sig\"")));
        assertTrue(responses().isEmpty());
    }

    @Test
    public void shareWebPageImageAndText() throws Exception {
        installWeixin();
        // A 20x20 icon serves as the web page thumbnail, and a 300x200 image is shared once
        // compressed and once as is.
        String icon = imageFile(20, 20);
        String image = imageFile(300, 200);
        assertEquals("true", share(1, ",\"webpageURL\":\"https://example.com\",\"iconPath\":\"" + icon + "\""));
        assertEquals("0", answer(WXEntryActivity.class).getString("errorCode"));
        assertEquals("true", share(2, ",\"imagePath\":\"" + image + "\",\"needCompress\":true"));
        assertEquals(5, answer(WXEntryActivity.class).getInt("requestType"));
        assertEquals("true", share(2, ",\"imagePath\":\"" + image + "\",\"needCompress\":false"));
        assertEquals("0", answer(WXEntryActivity.class).getString("errorCode"));
        assertEquals("true", share(3, ",\"text\":\"hi\""));
        assertEquals("0", answer(WXEntryActivity.class).getString("errorCode"));
    }

    @Test
    public void shareFailures() throws Exception {
        installWeixin();
        // A missing image file answers "false" and still sends a -1002 response; share types 0 and
        // 4, and a text share without text, are refused with no response.
        assertEquals("false", share(2, ",\"imagePath\":\"/no/such.png\",\"needCompress\":true"));
        assertEquals("-1002", onlyResponse().getString("errorCode"));
        assertEquals("false", share(0, ",\"text\":\"hi\""));
        assertEquals("false", share(4, ",\"text\":\"hi\""));
        assertEquals("false", share(3, ""));
        assertTrue(responses().isEmpty());
    }
}
