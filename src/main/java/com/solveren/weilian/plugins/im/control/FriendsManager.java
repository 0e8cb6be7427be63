/*
 * Loads the roster from SEIMSdk, converts it into FriendVO entries that keep only mutual ("both")
 * subscriptions, and posts the result as loadFriendEvent. deleteFriend and isFriend turn the SDK's
 * boolean results into success or failure events. syncFriends reloads the list after every roster
 * sync.
 */
package com.solveren.weilian.plugins.im.control;

import com.solveren.im.SEIMSdk;
import com.solveren.im.entry.SEIMUserInfo;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.plugins.im.models.FriendVO;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FriendsManager {
	private static FriendsManager instance;
	
	public static FriendsManager getInstance() {
        synchronized (FriendsManager.class) {
        	if(instance == null) {
        		instance = new FriendsManager();
        	}
        }
        return instance;
    }
	
	public void loadFriends() {
		SEIMSdk.getInstance().queryAllContactList(new SEIMSdk.SEIMOperationCallback() {
			
			@Override
			public void response(int type, Object object) {
				// Only callbacks of type 2 are handled; a null result posts STATUS_FAIL with no
				// list.
				if(2 == type) {
					if(object != null){
						List<SEIMUserInfo> allContactList = (List<SEIMUserInfo>) object;
						if(allContactList != null) {
							formatFriendData(allContactList);
							return ;
						}
					}
					EventBus.getDefault().post(new IMAPPEvents.loadFriendEvent(IMAPPEvents.loadFriendEvent.STATUS_FAIL,null));
				}
			}
		});
	}
	
	public void deleteFriend(final String userJid) {
		SEIMSdk.getInstance().removeRosterUser(userJid, new SEIMSdk.SEIMOperationCallback() {
			
			@Override
			public void response(int type, Object object) {
				
				// Only callbacks of type 51 are handled.
				if(type == 51) {
					Boolean result = (Boolean) object;
					if(result) {
						EventBus.getDefault().post(new IMAPPEvents.deleteFriendEvent(IMAPPEvents.deleteFriendEvent.STATUS_SUCCESS,userJid));
					}else {
						EventBus.getDefault().post(new IMAPPEvents.deleteFriendEvent(IMAPPEvents.deleteFriendEvent.STATUS_FAIL,userJid));
					}
				}
			}
		});
	}
	
	private void formatFriendData(List<SEIMUserInfo> data) {
		List<FriendVO> list = new ArrayList<FriendVO>();
		for(SEIMUserInfo item : data) {
			FriendVO fvo = new FriendVO();
			fvo.userJid = item.userJid;
			fvo.prefJid = SEIMSdkHelper.getUserNameByJid(item.userJid);
			fvo.name = item.userName;
			// A friend counts as online only when presence is exactly "available".
			if(item.presence.equals("available")) {
				fvo.isOnline = true;
			} else {
				fvo.isOnline = false;
			}
			// Every entry is stamped with the current login user name as owner.
			fvo.owner = SEIMSdk.getInstance().getProperty("loginUserName");
			// 只保留双向订阅的好友
			if(item.entryTypeName.equals("both")) {
				list.add(fvo);
			}
		}
		EventBus.getDefault().post(new IMAPPEvents.loadFriendEvent(IMAPPEvents.loadFriendEvent.STATUS_SUCCESS, list));
	}
	
	public void syncFriends() {
		SEIMSdk.getInstance().syncRosterInfo(new SEIMSdk.SEIMSyncRosterCallback() {
			
			@Override
			public void response(SEIMSdk.SEIMSyncRosterCallback.ErrorCode errorCode) {
				// Reloads whatever the error code, so listeners always get a loadFriendEvent after
				// a sync.
				loadFriends();
			}
		});
	}
	
	public void isFriend(String userJid) {
		SEIMSdk.getInstance().isFriends(userJid, new SEIMSdk.SEIMOperationCallback() {
			
			@Override
			public void response(int type, Object object) {
				
				// Only type 50 is handled; "not a friend" and a null result both post STATUS_FAIL
				// with false.
				if(type == 50) {
					if(object != null){
						Boolean result = (Boolean) object;
						if(result) {
							EventBus.getDefault().post(new IMAPPEvents.isFriendEvent(IMAPPEvents.isFriendEvent.STATUS_SUCCESS,true));
						}else {
							EventBus.getDefault().post(new IMAPPEvents.isFriendEvent(IMAPPEvents.isFriendEvent.STATUS_FAIL,false));
						}
					}else {
						EventBus.getDefault().post(new IMAPPEvents.isFriendEvent(IMAPPEvents.isFriendEvent.STATUS_FAIL,false));
					}
					
				}
			}
		});
	}
}
