/*
 * Stand-in for the Xiaomi game center SDK (a sign-in and billing service that cannot run on
 * this host), with the members this project calls. See MiCommplatform.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
