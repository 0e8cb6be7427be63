/*
 * Public-field holder; an unset port reads 0, and AppConfigInfo saves it as text.
 */
package com.solveren.weilian.basic.models.appconfig;

public class Openfire {
    public String domain;
    public String service;
    public int port;
    public String pluginAddress;
}
