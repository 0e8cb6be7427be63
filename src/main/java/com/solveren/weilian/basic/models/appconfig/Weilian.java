/*
 * Holds appKey, appSecret, domain, action and uploadAction as public strings.
 */
package com.solveren.weilian.basic.models.appconfig;

public class Weilian {
    public String appKey;
    public String appSecret;
    public String domain;
    public String action;
    public String uploadAction;
}
