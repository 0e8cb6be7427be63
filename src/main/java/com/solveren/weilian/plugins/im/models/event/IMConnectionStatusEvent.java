/*
 * Event that carries a new IM connection status to subscribers, held in a public mutable field.
 */
package com.solveren.weilian.plugins.im.models.event;

import com.solveren.im.enumm.ConnectionStatus;

/**
 * IM连接状态变化事件
 */
public class IMConnectionStatusEvent {
    public ConnectionStatus connectionStatus;

    public IMConnectionStatusEvent(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }
}
