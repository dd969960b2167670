/*
 * Stand-in for the Xiaomi game center SDK (a sign-in and billing service that cannot run on
 * this host), with the members this project calls. See MiCommplatform.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
    private String mProductCode;
    private int mCount;
    private String mCpOrderId;
    private String mCpUserInfo;
    private int mAmount;

    public void setProductCode(String productCode) {
        mProductCode = productCode;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }

    public void setCpOrderId(String cpOrderId) {
        mCpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return mCpOrderId;
    }

    public void setCpUserInfo(String cpUserInfo) {
        mCpUserInfo = cpUserInfo;
    }

    public void setAmount(int amount) {
        mAmount = amount;
    }

    public int getAmount() {
        return mAmount;
    }
}
