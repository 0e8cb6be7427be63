/*
 * Six public String fields, all printed and persisted by AppConfigInfo under config_spindle keys.
 */
package com.solveren.weilian.basic.models.appconfig;

public class Spindle {
    public String domain;
    public String yiDomain;
    public String fileServer;
    public String serverIp;
    public String appCode;
    public String encryptCode;
}
