/*
 * Adds three string fields, mobile, appCode and mobileSign, to what BaseParams carries. Each has a
 * plain getter and setter that stores or returns the value unchanged, with no checks, so a null
 * stays null.
 */
package com.solveren.weilian.basic.models;

import com.solveren.weilian.basic.models.base.BaseParams;

public class RegisterStepOneParams extends BaseParams {

    private String mobile;
    private String appCode;
    private String mobileSign;


    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getMobileSign() {
        return mobileSign;
    }

    public void setMobileSign(String mobileSign) {
        this.mobileSign = mobileSign;
    }
}
