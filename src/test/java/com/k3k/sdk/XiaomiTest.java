/*
 * Tests the Xiaomi responder against the MiCommplatform stub, whose setResultCodes fixes what
 * login, pay and exit report. Login (1) answers "true" and sends uid and session, pay (4) answers
 * "false" and sends the mapped result, and exit (101) ends the game only on the confirmed code.
 * loginAnswer and payAnswer set one code, make the request and return the errorCode the game saw.
 */
package com.k3k.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.k3k.qp.zhuoji.mi.AppHarness;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class XiaomiTest extends AppHarness {
    private static final String LOGIN = "{\"name\":\"Xiaomi\",\"requestType\":1}";
    private static final String PAY = "{\"name\":\"Xiaomi\",\"requestType\":4,\"price\":\"6\",\"propsId\":\"gold6\",\"extInfo\":\"e\"}";
    private static final String EXIT = "{\"name\":\"Xiaomi\",\"requestType\":101}";

    private static String loginAnswer(int code) throws Exception {
        // A failed login sends empty uid and session, which are checked together as one empty
        // string.
        MiCommplatform.getInstance().setResultCodes(code, MiCommplatform.PAY_FAILURE, MiCommplatform.EXIT_CONFIRMED);
        assertEquals("true", request(LOGIN));
        JSONObject response = onlyResponse();
        assertEquals("", response.getString("uid") + response.getString("session"));
        return response.getString("errorCode");
    }

    private static String payAnswer(int code) throws Exception {
        // Pay answers "false" whatever the code, so the result only travels in the response.
        MiCommplatform.getInstance().setResultCodes(0, code, MiCommplatform.EXIT_CONFIRMED);
        assertEquals("false", request(PAY));
        return onlyResponse().getString("errorCode");
    }

    @Test
    public void createInitialisesAndLoginAnswersUidAndSession() throws Exception {
        MiAppInfo info = MiCommplatform.getInstance().getAppInfo();
        // The stub keeps the app info passed at creation: the id and key from the manifest, and
        // the online app type.
        assertEquals("XIAOMI_APP_ID", info.getAppId());
        assertEquals("XIAOMI_APP_KEY", info.getAppKey());
        assertEquals(MiAppType.online, info.getAppType());

        assertEquals("true", request(LOGIN));
        JSONObject response = onlyResponse();
        assertEquals(1, response.getInt("requestType"));
        assertEquals("0", response.getString("errorCode"));
        assertFalse(response.getString("uid").isEmpty());
        assertFalse(response.getString("session").isEmpty());
    }

    @Test
    public void loginFailuresMapAsTheSwitchSays() throws Exception {
        // -102, -18006 and -7 pass through as numbers, while -12 becomes a fixed cancel-login
        // message.
        assertEquals("-102", loginAnswer(-102));
        assertEquals("取消登录", loginAnswer(-12));
        assertEquals("-18006", loginAnswer(-18006));
        assertEquals("-7", loginAnswer(-7));
    }

    @Test
    public void payAnswersUnpaidWithTheBuyInfo() throws Exception {
        assertEquals("false", request(PAY));
        JSONObject response = onlyResponse();
        assertEquals(4, response.getInt("requestType"));
        assertEquals(String.valueOf(MiCommplatform.PAY_FAILURE), response.getString("errorCode"));
        MiBuyInfo first = MiCommplatform.getInstance().getLastBuyInfo();
        // Price "6" becomes an amount of 6 with a count of 1, and propsId becomes the product
        // code.
        assertEquals(6, first.getAmount());
        assertEquals(1, first.getCount());
        assertEquals("gold6", first.getProductCode());
        // A second pay must carry a new cp order id; calling responses() drains the queue so later
        // checks see only their own response.
        request(PAY);
        responses();
        assertNotEquals(first.getCpOrderId(), MiCommplatform.getInstance().getLastBuyInfo().getCpOrderId());

        // -18004 maps to "2", -18006 passes through, and 0 stays "0".
        assertEquals("2", payAnswer(-18004));
        assertEquals("-18006", payAnswer(-18006));
        assertEquals("0", payAnswer(0));
        // A pay without propsId is refused.
        assertEquals("false", request("{\"name\":\"Xiaomi\",\"requestType\":4,\"price\":\"6\"}"));
    }

    @Test
    public void confirmedExitFinishesAndEndsTheProcess() throws Exception {
        assertEquals("true", request(EXIT));
        // A confirmed exit sends nothing to the game, finishes the activity and kills the app's
        // own process, which ShadowProcess records.
        assertTrue(responses().isEmpty());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void otherExitCodesKeepTheGameRunning() throws Exception {
        // Exit code 10002 is not the confirmed code, so the activity and the process carry on.
        MiCommplatform.getInstance().setResultCodes(0, MiCommplatform.PAY_FAILURE, 10002);
        assertEquals("true", request(EXIT));
        responses();
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void realNameVerificationOnlyLogs() throws Exception {
        // Type 102 answers "true" but sends nothing; type 103 and share type 5 answer "false".
        assertEquals("true", request("{\"name\":\"Xiaomi\",\"requestType\":102}"));
        assertTrue(responses().isEmpty());
        assertEquals("false", request("{\"name\":\"Xiaomi\",\"requestType\":103}"));
        assertEquals("false", request("{\"name\":\"Xiaomi\",\"requestType\":5}"));
    }
}
