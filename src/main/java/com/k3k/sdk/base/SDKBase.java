package com.k3k.sdk.base;

import com.k3k.lib.responder.Responder;

import org.json.JSONObject;

/**
 * Base of the SDK responders. Request type 1 is login, 4 pay and 5 share, the numbers their
 * responses use; any other type goes to handleCustom.
 */
public abstract class SDKBase extends Responder
{
    protected static final int REQUEST_TYPE_LOGIN = 1;
    protected static final int REQUEST_TYPE_PAY = 4;
    protected static final int REQUEST_TYPE_SHARE = 5;

    @Override
    public String handleRequest(int requestType, JSONObject args)
    {
        switch (requestType)
        {
            case REQUEST_TYPE_LOGIN:
                return handleLogin(args);

            case REQUEST_TYPE_PAY:
                return handlePay(args);

            case REQUEST_TYPE_SHARE:
                return handleShare(args);

            default:
                return handleCustom(requestType, args);
        }
    }

    protected String handleLogin(JSONObject args)
    {
        return "false";
    }

    protected String handlePay(JSONObject args)
    {
        return "false";
    }

    protected String handleShare(JSONObject args)
    {
        return "false";
    }

    protected String handleCustom(int requestType, JSONObject args)
    {
        return "false";
    }
}
