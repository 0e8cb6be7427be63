/*
 * Plain data holder for a channel: an id, a name, a type and four address strings (RTMP, HTTP, HLS
 * and low), each with a getter and setter, all joined by toString. It extends BaseModel and
 * declares its own fixed serialVersionUID.
 */
package com.solveren.weilian.plugins.video.models;

import com.solveren.weilian.basic.models.base.BaseModel;

public class Channel extends BaseModel {
	private static final long serialVersionUID = -2727664765134169682L;
	/**
	 * The field is named Id with a capital letter; setId assigns it directly.
	 */
	private String Id;
	private String name;
	private String addressRTMPURL;
	private String addressHTTPURL;
	private String addressHLSURL;
	private String type;
	private String addressLowURL;
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddressRTMPURL() {
		return addressRTMPURL;
	}
	public void setAddressRTMPURL(String addressRTMPURL) {
		this.addressRTMPURL = addressRTMPURL;
	}
	public String getAddressHTTPURL() {
		return addressHTTPURL;
	}
	public void setAddressHTTPURL(String addressHTTPURL) {
		this.addressHTTPURL = addressHTTPURL;
	}
	public String getAddressHLSURL() {
		return addressHLSURL;
	}
	public void setAddressHLSURL(String addressHLSURL) {
		this.addressHLSURL = addressHLSURL;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAddressLowURL() {
		return addressLowURL;
	}
	public void setAddressLowURL(String addressLowURL) {
		this.addressLowURL = addressLowURL;
	}
	/**
	 * Static accessor that returns the class's fixed UID constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	@Override
	public String toString() {
		// Lists every field in declaration order; string concatenation prints null fields as
		// "null".
		return "Channel [Id=" + Id + ", name=" + name + ", addressRTMPURL="
				+ addressRTMPURL + ", addressHTTPURL=" + addressHTTPURL
				+ ", addressHLSURL=" + addressHLSURL + ", type=" + type
				+ ", addressLowURL=" + addressLowURL + "]";
	}
}
