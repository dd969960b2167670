/*
 * Android application object that stores itself in a static field when created, so other code can
 * reach it, and reads values from the manifest's application meta-data as strings.
 */
package org.cocos2dx.lib;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxApplication extends Application {
    private static final String TAG = "Cocos2dxApplicationLogger";
    /**
     * Stays null until Android calls onCreate.
     */
    private static Cocos2dxApplication mInstance;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate.");

        super.onCreate();
        mInstance = this;
    }

    public static Cocos2dxApplication getInstance() {
        // Only checked when assertions are enabled; otherwise this may return null.
        assert (null != mInstance);
        return mInstance;
    }

    public String getConfig(String key) {
        String appInfoMetaData = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // If the app has no meta-data, bundle is null; the exception is caught below and null
            // is returned.
            Object value = bundle.get(key);
            // Non-string entries such as integers or booleans come back as their toString text.
            if (value != null) appInfoMetaData = value.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appInfoMetaData;
    }
}
