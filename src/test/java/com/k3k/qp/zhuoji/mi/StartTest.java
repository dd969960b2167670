/*
 * Checks how SDKManager takes JSON requests from the game and hands responses back, using the app
 * that AppHarness starts. It covers which responders exist and which malformed requests answer
 * "false". It checks how a responder's sendResponse builds one JSON object that the game sees only
 * after the main looper runs, and how SDKBase routes request types to its handle methods. Each
 * test goes through the inherited request and response helpers, so every answer checked is the
 * string SDKManager returns.
 */
package com.k3k.qp.zhuoji.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.k3k.lib.responder.Responder;
import com.k3k.sdk.base.SDKBase;
import com.k3k.sdk.base.SDKManager;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends AppHarness {

    @Test
    public void startLoadsTheFiveRespondersAndHandsThemTheActivity() {
        // Each of the five names must be registered with the manager before any request is made.
        for (String name : new String[]{"Getter", "ImagePicker", "Amap", "Weixin", "Xiaomi"}) {
            assertTrue(name, SDKManager.getInstance().canHandleRequest(name));
        }
        // Getter type 113 answers the app's package name, so the responder was given a working
        // context at start.
        assertEquals("com.k3k.qp.zhuoji.mi", request("{\"name\":\"Getter\",\"requestType\":113}"));
    }

    @Test
    public void destroyingTheActivityReachesTheResponders() throws Exception {
        // Coarse location is granted first, so the Amap start answers "true" and leaves a running
        // client for the destroy step to reach.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("true", request("{\"name\":\"Amap\",\"requestType\":101,\"mode\":1,\"gps\":false,"
                + "\"cache\":false,\"address\":false,\"interval\":2000}"));
        // The lifecycle is driven in Android's order: pause, then stop, then destroy.
        controller.pause().stop().destroy();
        // SDKAmap.onDestroy drops its client, so there is nothing left to stop.
        assertEquals("false", request("{\"name\":\"Amap\",\"requestType\":102}"));
    }

    @Test
    public void badRequestsAnswerFalse() {
        // Unparseable text, empty and null input, an unknown or empty name, and a missing name or
        // requestType all answer "false" instead of throwing.
        assertEquals("false", request("not json"));
        assertEquals("false", request(""));
        assertEquals("false", request(null));
        assertEquals("false", request("{\"name\":\"Nope\",\"requestType\":1}"));
        assertEquals("false", request("{\"name\":\"\",\"requestType\":113}"));
        assertEquals("false", request("{\"requestType\":113}"));
        assertEquals("false", request("{\"name\":\"Getter\"}"));
    }

    @Test
    public void responsesReachTheGameAsJsonAfterTheDrawFrame() throws Exception {
        Responder getter = SDKManager.getInstance().getResponder("Getter");
        // Keys pair with values by index, so 7 and "3" become requestType and errorCode beside
        // name, and "path" gets "/x".
        assertTrue(getter.sendResponse(7, "3", new String[]{"path"}, new Object[]{"/x"}));
        // Nothing has reached the bridge yet: the response waits for the main looper, which
        // onlyResponse lets run.
        assertTrue(Cocos2dxLuaJavaBridge.HANDED.isEmpty());
        JSONObject response = onlyResponse();
        assertEquals("Getter", response.getString("name"));
        assertEquals(7, response.getInt("requestType"));
        assertEquals("3", response.getString("errorCode"));
        assertEquals("/x", response.getString("path"));

        assertTrue(getter.sendResponse(8, "0", null, null));
        // With both arrays null the object holds only name, requestType and errorCode, hence
        // length 3.
        assertEquals(3, onlyResponse().length());
        // Arrays of unequal length, or keys with null values, are refused, and the empty list
        // below shows nothing was queued for them.
        assertFalse(getter.sendResponse(9, "0", new String[]{"a", "b"}, new Object[]{"1"}));
        assertFalse(getter.sendResponse(9, "0", new String[]{"a"}, null));
        assertTrue(responses().isEmpty());
    }

    @Test
    public void sdkBaseRoutesByRequestType() {
        final List<String> calls = new ArrayList<>();
        // Every handler is overridden and records its call, so the order of dispatch can be
        // checked.
        SDKBase sdk = new SDKBase() {
            @Override
            protected String getName() {
                return "Test";
            }

            @Override
            protected String handleLogin(JSONObject args) {
                calls.add("login");
                return "l";
            }

            @Override
            protected String handlePay(JSONObject args) {
                calls.add("pay");
                return "p";
            }

            @Override
            protected String handleShare(JSONObject args) {
                calls.add("share");
                return "s";
            }

            @Override
            protected String handleCustom(int requestType, JSONObject args) {
                calls.add("custom " + requestType);
                return "c";
            }
        };
        JSONObject args = new JSONObject();
        // Types 1, 4 and 5 go to login, pay and share; any other type, here 2, reaches
        // handleCustom together with its number.
        assertEquals("lpsc", sdk.handleRequest(1, args) + sdk.handleRequest(4, args)
                + sdk.handleRequest(5, args) + sdk.handleRequest(2, args));
        assertEquals("[login, pay, share, custom 2]", calls.toString());

        // With no overrides, each default handler answers "false", including handleCustom for 101.
        SDKBase plain = new SDKBase() {
            @Override
            protected String getName() {
                return "Plain";
            }
        };
        for (int type : new int[]{1, 4, 5, 101}) {
            assertEquals("false", plain.handleRequest(type, args));
        }
    }

    @Test
    public void sdkSettingsComeFromTheManifest() {
        // Each constant holds the string that the test manifest gives for that SDK setting.
        assertEquals("XIAOMI_APP_ID", com.k3k.sdk.xiaomi.Constants.APP_ID);
        assertEquals("XIAOMI_APP_KEY", com.k3k.sdk.xiaomi.Constants.APP_KEY);
        assertEquals("WEIXIN_APP_ID", com.k3k.sdk.weixin.Constants.APP_ID);
        assertEquals("AMAP_API_KEY", com.k3k.sdk.amap.Constants.API_KEY);
        // getConfig gives back the supplied default when the SDK has no such key.
        assertEquals("none", SDKManager.getConfig("Xiaomi", "Missing", "none"));
    }
}
