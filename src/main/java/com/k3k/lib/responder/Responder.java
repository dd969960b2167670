/*
 * Base class for a named request handler that ResponderManager creates by reflection, links back
 * to itself and feeds Activity lifecycle events through the empty hooks below. Requests come in
 * through handleRequest, and replies go out through sendResponse.
 */
package com.k3k.lib.responder;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public abstract class Responder
{
    protected ResponderManager mManager;
    protected Activity mActivity;

    protected Responder()
    {
    }

    /**
     * Called by ResponderManager.createResponder right after instantiation; sendResponse
     * dereferences mManager, so it must have run first.
     */
    protected void setManager(ResponderManager manager)
    {
        assert (mManager == null) && (manager != null);
        mManager = manager;
    }

    public void setActivity(Activity activity)
    {
        assert (mActivity == null) && (activity != null);
        mActivity = activity;
    }

    public void onCreate()
    {

    }

    public void onNewIntent(Intent intent)
    {

    }

    public void onStart()
    {

    }

    public void onStop()
    {

    }

    public void onRestart()
    {

    }

    public void onPause()
    {

    }

    public void onResume()
    {

    }

    public void onDestroy()
    {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

    }

    /**
     * Serves as the registry key in ResponderManager and as the "name" field of every response
     * this responder sends.
     */
    protected abstract String getName();

    public final boolean sendResponse(int requestType, String errorCode, String[] keys, Object[] values)
    {
        return mManager.sendResponse(getName(), requestType, errorCode, keys, values);
    }

    /**
     * args is the whole parsed request, so it still holds "name" and "requestType" beside any
     * payload.
     */
    public abstract String handleRequest(int requestType, JSONObject args);
}
