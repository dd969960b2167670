/*
 * Stand-in for the cocos2d-x engine's helper, with the members this project calls. There is
 * no GL thread on this host: the main looper is the stand-in's draw frame.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class Cocos2dxHelper {

    /**
     * Runs the task at the next draw frame: here, when the main looper next runs.
     */
    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void terminateProcess() {
        Process.killProcess(Process.myPid());
    }
}
