package com.solveren.weilian.plugins.im.control;

import com.solveren.im.SEIMSdk;
import com.solveren.im.entry.SEIMMessage;

public class ChatManager {
    private static ChatManager instance;

    /**
     * Lazily creates the single shared instance; the lock makes concurrent first calls create only
     * one.
     */
    public static ChatManager getInstance() {
        synchronized (ChatManager.class) {
            if (instance == null) {
                instance = new ChatManager();
            }
        }
        return instance;
    }
    
    
    
    /**
     * 发送群邀请消息
     * @param to 群JID/个人JID
     * @param roomName 群名称
     * @param cmBody  成功邀请人员userName   示例： userXX,userY, userXXX,userXXXX
     * @param cmType  消息类型
     * @param isPersistent    是否持久化
     */
    public void sendInviteMessage(String to,String roomName, String cmBody, int cmType, boolean isPersistent) {
    	SEIMMessage msg = new SEIMMessage();
    	msg.to = to;
    	msg.cmBody = cmBody;
    	msg.cmType = cmType;
    	// The target JID also fills friendNickName; no separate display name is looked up here.
    	msg.friendNickName = to;
    	msg.roomName = roomName;
    	msg.isPersistent = isPersistent;
    	SEIMSdk.getInstance().sendMessage(msg);
    }

  
}
