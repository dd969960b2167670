/*
 * Keeps a registry of Responder objects keyed by name and routes traffic between an Activity,
 * those responders and a host channel the subclass provides. The constructor fills the registry
 * from class names the subclass supplies, building each one by reflection and linking it back to
 * this manager. Lifecycle callbacks go to every registered responder, and onCreate has to come
 * first because it hands each one its Activity. Incoming JSON strings go to a responder chosen by
 * their "name" field. Replies are turned into JSON by sendResponse and passed to the subclass's
 * sendResponse(String) through Utils.runOnDrawFrame.
 */
package com.k3k.lib.responder;

import android.app.Activity;
import android.content.Intent;

import com.k3k.lib.base.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponderManager
{
    /**
     * Filled by loadResponders during construction and keyed by Responder.getName(), so a
     * request's "name" must match that value exactly.
     */
    protected HashMap<String, Responder> mResponders = new HashMap<>();

    protected ResponderManager()
    {
        // This runs inside the base constructor, before subclass field initializers and
        // constructor bodies. getResponderList must therefore not rely on subclass instance state.
        loadResponders();
    }

    /**
     * The Activity is set before onCreate so each responder can use mActivity in its own onCreate.
     * setActivity asserts it is assigned once, so this is meant to run once per manager. Iteration
     * follows HashMap order, which is unspecified, so responders must not depend on each other's
     * callback order.
     */
    public final void onCreate(Activity activity)
    {
        for (Map.Entry<String, Responder> entry : mResponders.entrySet())
        {
            Responder responder = entry.getValue();
            if (responder != null)
            {
                responder.setActivity(activity);
                responder.onCreate();
            }
        }
    }

    public final void onNewIntent(Intent intent)
    {
        for (Map.Entry<String, Responder> entry : mResponders.entrySet())
        {
            Responder responder = entry.getValue();
            if (responder != null)
            {
                responder.onNewIntent(intent);
            }
        }
    }

    public final void onStart()
    {
        for (Map.Entry<String, Responder> entry : mResponders.entrySet())
        {
            Responder responder = entry.getValue();
            if (responder != null)
            {
                responder.onStart();
            }
        }
    }

    public final void onStop()
    {
        for (Map.Entry<String, Responder> entry : mResponders.entrySet())
        {
            Responder responder = entry.getValue();
            if (responder != null)
            {
                responder.onStop();
            }
        }
    }

    public final void onRestart()
    {
        for (Map.Entry<String, Responder> entry : mResponders.entrySet())
        {
            Responder responder = entry.getValue();
            if (responder != null)
            {
                responder.onRestart();
            }
        }
    }

    public final void onPause()
    {
        for (Map.Entry<String, Responder> entry : mResponders.entrySet())
        {
            Responder responder = entry.getValue();
            if (responder != null)
            {
                responder.onPause();
            }
        }
    }

    public final void onResume()
    {
        for (Map.Entry<String, Responder> entry : mResponders.entrySet())
        {
            Responder responder = entry.getValue();
            if (responder != null)
            {
                responder.onResume();
            }
        }
    }

    public final void onDestroy()
    {
        for (Map.Entry<String, Responder> entry : mResponders.entrySet())
        {
            Responder responder = entry.getValue();
            if (responder != null)
            {
                responder.onDestroy();
            }
        }
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        for (Map.Entry<String, Responder> entry : mResponders.entrySet())
        {
            Responder responder = entry.getValue();
            if (responder != null)
            {
                responder.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        for (Map.Entry<String, Responder> entry : mResponders.entrySet())
        {
            Responder responder = entry.getValue();
            if (responder != null)
            {
                responder.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Unlike handleRequest, an unknown name throws here instead of giving "false".
     * canHandleRequest can check the name first.
     */
    public final Responder getResponder(String name) throws RuntimeException
    {
        Responder responder = mResponders.get(name);

        if (responder == null)
        {
            throw new RuntimeException("Responder is not exist, name = " + name + ".");
        }

        return responder;
    }

    public final boolean canHandleRequest(String name)
    {
        // Returns false for null, for "" and for any name with no registered responder.
        return ((name != null) && !name.isEmpty()) && (mResponders.get(name) != null);
    }

    /**
     * Always returns a string, and "false" covers null or empty input, malformed JSON and unknown
     * names. Example: {"name":"Amap","requestType":101,"mode":1} finds the "Amap" responder and
     * returns whatever its handleRequest(101, wholeObject) returns.
     */
    public final String handleRequest(String request)
    {
        String result = "false";

        if ((request != null) && !request.isEmpty())
        {
            try
            {
                JSONObject jsonObject = new JSONObject(request);
                // getString throws JSONException when "name" is absent, so the catch below turns
                // that case into "false".
                String name = jsonObject.getString("name");
                if ((name != null) && !name.isEmpty())
                {
                    Responder responder = mResponders.get(name);
                    if (responder == null)
                    {
                        result = "false";

                        return result;
                    }

                    // A missing or non-numeric "requestType" also throws JSONException and ends in
                    // "false", but only after the responder lookup has succeeded.
                    int requestType = jsonObject.getInt("requestType");

                    result = responder.handleRequest(requestType, jsonObject);
                }
                else
                {
                    result = "false";
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                result = "false";
            }
        }

        return result;
    }

    /**
     * keys and values must both be null or have equal lengths. Otherwise nothing is built and
     * false is returned. Example: 2 keys with 3 values gives false, while null/null sends just
     * name, requestType and errorCode.
     */
    public final boolean sendResponse(String name, int requestType, String errorCode, String[] keys, Object[] values)
    {
        boolean success = false;

        if (((keys == null) && (values == null)) || ((keys != null) && (values != null) && (keys.length == values
                .length)))
        {
            HashMap<String, Object> mapObject = new HashMap<>();
            mapObject.put("name", name);
            mapObject.put("requestType", requestType);
            mapObject.put("errorCode", errorCode);
            // Extra pairs are put after the three base fields, so a key named "errorCode" or
            // "name" replaces that field. With duplicate keys, the last one wins.
            if (keys != null)
            {
                for (int i = 0; i < keys.length; i++)
                {
                    mapObject.put(keys[i], values[i]);
                }
            }

            JSONObject jsonObject = null;
            try
            {
                // Any failure while converting the map leaves jsonObject null, and the method then
                // returns false.
                jsonObject = new JSONObject(mapObject);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (jsonObject != null)
            {
                final String response = jsonObject.toString();
                if ((response != null) && (response.length() != 0))
                {
                    // The serialized text is captured as a final local and handed to
                    // Utils.runOnDrawFrame instead of being sent on the caller's thread. success
                    // becomes true once it is handed off, whenever the Runnable actually runs.
                    Utils.runOnDrawFrame(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            sendResponse(response);
                        }
                    });

                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * Responders whose class cannot be loaded or instantiated are skipped, so the registry may
     * hold fewer entries than the list names.
     */
    private void loadResponders()
    {
        ArrayList<String> classes = getResponderList();

        if ((classes != null) && (classes.size() != 0))
        {
            for (String className : classes)
            {
                Responder responder = createResponder(className);
                assert responder != null;

                if (responder != null)
                {
                    String name = responder.getName();
                    // With assertions disabled, a second responder reporting the same name
                    // replaces the first in the map.
                    assert mResponders.get(name) == null;
                    mResponders.put(name, responder);
                }
            }
        }
    }

    /**
     * Returns null for an empty name, an unknown class, a class that is not a Responder subclass,
     * or any reflection failure. Each failure only prints its stack trace.
     */
    private Responder createResponder(String className)
    {
        Responder responder = null;

        if ((className != null) && !className.isEmpty())
        {
            try
            {
                Class<?> clazz = Class.forName(className);
                if (Responder.class.isAssignableFrom(clazz))
                {
                    // Class.newInstance needs an accessible no-argument constructor, which every
                    // listed responder class must provide.
                    responder = (Responder) clazz.newInstance();
                    if (responder != null)
                    {
                        // The link back to this manager is set before registration, so the
                        // responder can call sendResponse from its first lifecycle callback.
                        responder.setManager(this);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return responder;
    }

    /**
     * Fully qualified class names of the responders to create. Null or an empty list leaves the
     * registry empty.
     */
    protected abstract ArrayList<String> getResponderList();

    /**
     * Receives each serialized response on whatever thread Utils.runOnDrawFrame uses to run its
     * Runnable.
     */
    protected abstract void sendResponse(String response);
}
