package com.k3k.qp.zhuoji.mi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.k3k.sdk.base.SDKManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start, not a test: Robolectric creates Cocos2dxApplication and AppActivity from the
 * manifest, and this does the engine's part. It hands each JSON request in the file named by
 * -Drequests (one a line) to SDKManager, prints the answer, lets the main looper run (the draw
 * frame) and prints each response that reached the engine.
 * Run: mvn -q test -Dtest=StartApp -Drequests=examples/requests.txt
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(AppActivity.class).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("requests")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("request:  " + line);
            System.out.println("answer:   " + SDKManager.getInstance().handleRequest(line));
            shadowOf(Looper.getMainLooper()).idle();
            for (String response : Cocos2dxLuaJavaBridge.HANDED) {
                System.out.println("response: " + response);
            }
            Cocos2dxLuaJavaBridge.HANDED.clear();
        }
    }
}
