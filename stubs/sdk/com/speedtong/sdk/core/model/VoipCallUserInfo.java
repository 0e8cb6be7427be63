package com.speedtong.sdk.core.model;

/**
 * Stand-in for the vendor VoIP SDK's caller display info sent with a call (see ECDevice); the app
 * sets an empty one.
 */
public class VoipCallUserInfo {
}
