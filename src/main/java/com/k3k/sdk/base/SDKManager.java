package com.k3k.sdk.base;

import com.k3k.lib.responder.ResponderManager;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxApplication;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The one manager of the game's responders. Requests come from the game's scripts and
 * responses go back to them through the engine.
 */
public class SDKManager extends ResponderManager
{
    /**
     * The script function that receives every response as a JSON string.
     */
    public static final String RESPONSE_FUNCTION = "onSDKResponse";

    private static SDKManager sInstance;

    public static synchronized SDKManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new SDKManager();
        }
        return sInstance;
    }

    /**
     * Reads the app's config: the manifest meta-data named "section.key", or defaultValue when
     * it is missing.
     */
    public static String getConfig(String section, String key, String defaultValue)
    {
        String value = Cocos2dxApplication.getInstance().getConfig(section + "." + key);
        return (value != null) ? value : defaultValue;
    }

    @Override
    protected ArrayList<String> getResponderList()
    {
        ArrayList<String> classes = new ArrayList<>();
        classes.add("com.k3k.device.extend.Getter");
        classes.add("com.k3k.device.extend.ImagePicker");
        classes.add("com.k3k.sdk.amap.SDKAmap");
        classes.add("com.k3k.sdk.weixin.SDKWeixin");
        classes.add("com.k3k.sdk.xiaomi.SDKXiaomi");
        return classes;
    }

    @Override
    protected void sendResponse(String response)
    {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(RESPONSE_FUNCTION, response);
    }
}
