/*
 * Roster change event. The one-argument constructor leaves actionCode and entries null, so
 * subscribers must check rosterEventType before reading them. The three-argument form also carries
 * the SDK action code and the affected entries.
 */
package com.solveren.weilian.plugins.im.models.event;

import com.solveren.im.SEIMSdk.SEIMRosterListener.ActionCode;

import java.util.Collection;

/**
 * 花名册变化事件：在线状态变化或好友增删改
 */
public class IMRosterEvent {
    public RosterEventType rosterEventType;
    public ActionCode actionCode;
    public Collection<String> entries;

    public IMRosterEvent(RosterEventType rosterEventType) {
        this.rosterEventType = rosterEventType;
    }

    public IMRosterEvent(RosterEventType rosterEventType, ActionCode actionCode, Collection<String> entries) {
        this.rosterEventType = rosterEventType;
        this.actionCode = actionCode;
        this.entries = entries;
    }

    public enum RosterEventType {
        TYPE_PRESENCE_CHANGE,
        TYPE_ENTRIES_CURD
    }
}
