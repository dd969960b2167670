/*
 * Stand-in for the Xiaomi game center SDK (a sign-in and billing service that cannot run on
 * this host), with the members this project calls. Init keeps the app info; login signs in
 * with a uid and session made here; pay answers unpaid (-18003) and exit answers 10001 (user
 * confirmed), unless a test sets other codes; real-name verification succeeds. Answers come
 * on the main thread after the call returns, as the SDK's own screens give them.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

public class MiCommplatform {
    public static final int LOGIN_SUCCESS = 0;
    public static final int PAY_FAILURE = -18003;
    public static final int EXIT_CONFIRMED = 10001;

    private static MiCommplatform sInstance;

    private final MiAppInfo mAppInfo;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mLoginCode = LOGIN_SUCCESS;
    private int mPayCode = PAY_FAILURE;
    private int mExitCode = EXIT_CONFIRMED;
    private MiBuyInfo mLastBuyInfo;

    private MiCommplatform(MiAppInfo appInfo) {
        mAppInfo = appInfo;
    }

    public static void Init(Context context, MiAppInfo appInfo, final OnInitProcessListener listener) {
        sInstance = new MiCommplatform(appInfo);
        sInstance.mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishInitProcess(new ArrayList<String>(), 0);
                listener.onMiSplashEnd();
            }
        });
    }

    /**
     * The SDK set up by the last Init, or null before any.
     */
    public static MiCommplatform getInstance() {
        return sInstance;
    }

    public MiAppInfo getAppInfo() {
        return mAppInfo;
    }

    public MiBuyInfo getLastBuyInfo() {
        return mLastBuyInfo;
    }

    /**
     * For tests only: the codes that later login, pay and exit calls answer.
     */
    public void setResultCodes(int loginCode, int payCode, int exitCode) {
        mLoginCode = loginCode;
        mPayCode = payCode;
        mExitCode = exitCode;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code = mLoginCode;
        final MiAccountInfo account = (code == LOGIN_SUCCESS)
                ? new MiAccountInfo(String.valueOf(1000000 + new Random().nextInt(9000000)),
                UUID.randomUUID().toString()) : null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code, account);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        mLastBuyInfo = buyInfo;
        final int code = (buyInfo.getAmount() > 0) ? mPayCode : PAY_FAILURE;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        final int code = mExitCode;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(code);
            }
        });
    }

    public void realNameVerify(Activity activity, final OnRealNameVerifyProcessListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.closeProgress();
                listener.onSuccess();
            }
        });
    }
}
