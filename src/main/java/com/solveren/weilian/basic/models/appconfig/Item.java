/*
 * Public-field pair of a display name and a URL string.
 */
package com.solveren.weilian.basic.models.appconfig;

public class Item {
    public String name;
    public String url;
}
