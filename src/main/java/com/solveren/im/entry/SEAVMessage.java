/*
 * Carries an audio/video message as the peer's JID and a data string.
 */
package com.solveren.im.entry;

/**
 * 音视频消息
 */
public class SEAVMessage {
    public String userJid;
    public String data;
}
