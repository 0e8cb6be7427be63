/*
 * Public-field holder for a service host string and an integer port.
 */
package com.solveren.weilian.basic.models.appconfig;

public class CCP {
    public String service;
    public int port;
}
