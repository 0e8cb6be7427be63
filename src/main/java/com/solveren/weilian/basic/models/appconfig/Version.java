package com.solveren.weilian.basic.models.appconfig;

/**
 * Release record: integer version code, name, date string and description.
 */
public class Version {
    public int versionCode;
    public String versionName;
    public String date;
    public String desc;
}
