/*
 * Two public String fields that AppConfigInfo prints and persists under video keys.
 */
package com.solveren.weilian.basic.models.appconfig;

public class Video {
    public String domain;
    public String liveDomain;
}
