/*
 * Stand-in for the cocos2d-x engine's bridge to the game's Lua scripts, which do not run on
 * this host. It logs each call and keeps the values handed to the scripts in order.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    /**
     * The values handed to the scripts so far, oldest first.
     */
    public static final List<String> HANDED = new ArrayList<>();

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.d(TAG, luaFunctionName + "(" + value + ")");
        HANDED.add(value);
        return 0;
    }
}
