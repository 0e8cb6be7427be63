/*
 * Holds one row of public-account feed content: a title, a type string, and lists of image and URL
 * strings. Each is set and read through plain accessors on a BaseModel subclass.
 */
package com.solveren.weilian.plugins.im.models.request;

import com.solveren.weilian.basic.models.base.BaseModel;

import java.util.List;

/**
 * 公众号动态业务数据
 */
public class PublicSocialRequestRowData extends BaseModel{

    /**
     * Fixed version id for Java serialization; getSerialversionuid at the end returns this same
     * constant.
     */
    private static final long serialVersionUID = -7522462848531886953L;
    /**
     * CImg and CUrl are separate lists, and nothing here ties their lengths or positions to each
     * other.
     */
    private List<String> CImg;
    private String CTitle;
    private String CType;
    private List<String> CUrl;
    public List<String> getCImg() {
        return CImg;
    }
    public void setCImg(List<String> cImg) {
        CImg = cImg;
    }
    public String getCTitle() {
        return CTitle;
    }
    public void setCTitle(String cTitle) {
        CTitle = cTitle;
    }
    public String getCType() {
        return CType;
    }
    public void setCType(String cType) {
        CType = cType;
    }
    public List<String> getCUrl() {
        return CUrl;
    }
    public void setCUrl(List<String> cUrl) {
        CUrl = cUrl;
    }
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    
    
}
