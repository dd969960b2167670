package com.k3k.qp.zhuoji.mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.k3k.sdk.base.SDKManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as Android does, on a device with external storage mounted, with a fresh
 * SDKManager for each test as a new process would have.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected Application app;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() throws Exception {
        Field instance = SDKManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The support library's FileProvider caches its roots per process; a new process has none.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Cocos2dxLuaJavaBridge.HANDED.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device, what is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected static String request(String json) {
        return SDKManager.getInstance().handleRequest(json);
    }

    /**
     * Runs the draw frame, then parses every response the game got so far, and forgets them.
     */
    protected static List<JSONObject> responses() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> parsed = new ArrayList<>();
        for (String response : Cocos2dxLuaJavaBridge.HANDED) {
            parsed.add(new JSONObject(response));
        }
        Cocos2dxLuaJavaBridge.HANDED.clear();
        return parsed;
    }

    protected static JSONObject onlyResponse() throws Exception {
        List<JSONObject> all = responses();
        org.junit.Assert.assertEquals(all.toString(), 1, all.size());
        return all.get(0);
    }
}
