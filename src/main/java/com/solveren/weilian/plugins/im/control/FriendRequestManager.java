/*
 * Manages friend requests for one logged-in owner: records live in the FRIEND_REQUEST_VO table
 * through greenDAO, and every query, update and delete is scoped by owner. Outgoing subscribe,
 * subscribed and unsubscribed messages go through SEIMSdk, and their outcomes come back through a
 * caller callback or EventBus events. Accepting is two steps: the SDK confirms the subscription,
 * and only then does acceptLocal mark the stored record accepted and read. insertOrUpdateRequest
 * keeps at most one live record per owner and userJid by updating the first match instead of
 * inserting.
 */
package com.solveren.weilian.plugins.im.control;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.solveren.im.SEIMSdk;
import com.solveren.weilian.plugins.im.control.impl.IAddFriendAction;
import com.solveren.weilian.plugins.im.db.DBManager;
import com.solveren.weilian.plugins.im.db.FriendRequestVODao;
import com.solveren.weilian.plugins.im.models.FriendRequestVO;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FriendRequestManager {
	
	private static FriendRequestManager instance;
	
	public static FriendRequestManager getInstance() {
        synchronized (FriendRequestManager.class) {
        	if(instance == null) {
        		instance = new FriendRequestManager();
        	}
        }
        return instance;
    }
	
	/*
     * 加载好友申请记录,按照receivetime 降序
     */
    public void loadRequests(Context context,String owner) {
    	FriendRequestVODao dao = DBManager.getInstance(context).getDaoSession().getFriendRequestVODao();
    	QueryBuilder<FriendRequestVO>   qb = dao.queryBuilder();
    	// Newest requests come first because rows are sorted by receivetime descending.
    	Query<FriendRequestVO> fvoQuery = qb.where(FriendRequestVODao.Properties.Owner.eq(owner))
    			.orderDesc(FriendRequestVODao.Properties.Receivetime).build();
    	
		List<FriendRequestVO> list = fvoQuery.list();
		// Always posts STATUS_SUCCESS; when there are no rows the list is empty.
		EventBus.getDefault().post(new IMAPPEvents.loadFriendRequestEvent(IMAPPEvents.loadFriendRequestEvent.STATUS_SUCCESS, list));
	}
    
    /**
     * Sends a subscribe request with a millisecond timestamp; the caller's map is handed back
     * unchanged in the callback so it can tell requests apart.
     */
    public void addFriend(String userJid,String verifyStr,final HashMap<String,String>map,final IAddFriendAction callback) {
    	
		String timestamp = getTimeStamp();
		SEIMSdk.getInstance().sendSubscribe(userJid, verifyStr, timestamp, new SEIMSdk.SEIMOperationCallback() {
			
			@Override
			public void response(int type, Object object) {
				
				// 0 表示发送成功, 1 表示失败
				if(type == 52) {
					// A null result is reported the same way as an explicit false, with code 1.
					if(object != null) {
						Boolean result = (Boolean) object;
						if(result) {
							callback.onResponse(0, map);
						} else {
							callback.onResponse(1, map);
						}
					} else {
						callback.onResponse(1, map);
					}
					
				}
			}
		});
	}
    private String getTimeStamp() {
    	// Pattern with millisecond precision; a new formatter is built per call.
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    	return format.format(new Date());
    }
    /*
     * 好友申请接受
     */
    public void accept(final Context context,final long id,final String owner,final String userJid,final boolean needNotify) {
    	SEIMSdk.getInstance().sendSubscribed(userJid, new SEIMSdk.SEIMOperationCallback() {
			
			@Override
			public void response(int type, Object object) {
				if(type == 6 && object != null) {
					boolean result = (Boolean) object;
					if(result) {
						//接受本地处理
						acceptLocal(context,id,owner,userJid,needNotify);
					}else {
						if(needNotify) {
							EventBus.getDefault().post(new IMAPPEvents.acceptFriendRequestEvent(IMAPPEvents.acceptFriendRequestEvent.STATUS_FAIL,userJid));
						}
					}
				}
			}
		});
    }
    /*
     * 拒绝申请
     */
    public void reject(Context context,final String userJid) {
    	// Every callback is handled whatever its type; the local record is not changed here.
    	SEIMSdk.getInstance().sendUnSubscribed(userJid, new SEIMSdk.SEIMOperationCallback() {
			
			@Override
			public void response(int type, Object object) {
				if(object != null) {
					boolean result = (Boolean) object;
					if(result) {
						EventBus.getDefault().post(new IMAPPEvents.rejectFriendRequestEvent(IMAPPEvents.rejectFriendRequestEvent.STATUS_SUCCESS,userJid));
					}else {
						EventBus.getDefault().post(new IMAPPEvents.rejectFriendRequestEvent(IMAPPEvents.rejectFriendRequestEvent.STATUS_FAIL,userJid));
					}
				}else {
					EventBus.getDefault().post(new IMAPPEvents.rejectFriendRequestEvent(IMAPPEvents.rejectFriendRequestEvent.STATUS_FAIL,userJid));
				}
			}
		});
    }

    /*
     * 获取未读申请数量
     */
	public int getNewFriendRequestCount(Context context,String owner) {
		FriendRequestVODao dao = DBManager.getInstance(context).getDaoSession().getFriendRequestVODao();
    	QueryBuilder<FriendRequestVO>   qb = dao.queryBuilder();
    	// Counts only this owner's rows whose Readed flag is false.
    	qb.where(qb.and(FriendRequestVODao.Properties.Owner.eq(owner),FriendRequestVODao.Properties.Readed.eq(false)));
    	List<FriendRequestVO> list = qb.list();
		int size = list.size();
		return size;
	}
	/**
	 * Marks every request of the owner as read with a direct SQL update and returns the number of
	 * rows changed.
	 */
	public int setFriendRequestReaded(Context context,String owner) {
		String whereArgs = "OWNER = ?";
		
		ContentValues cvalues = new ContentValues();
		cvalues.put("READED", true);
		
		int res = DBManager
				.getInstance(context)
				.getDaoSession()
				.getDatabase()
				.update("FRIEND_REQUEST_VO", cvalues, whereArgs, new String[] { String.valueOf(owner) });
		return res;
	}
	/*
	 * 1.添加好友申请去重,2.重加在线未接受状态的好友申请
	 */
	public int insertOrUpdateRequest(Context context, FriendRequestVO data) {
		// The incoming record's userJid and owner identify any existing row to update.
		String userJid = data.getUserJid();
		String owner = data.getOwner();
		List<FriendRequestVO> list = findRecordByUserJid(context, userJid, owner);
		FriendRequestVODao dao = DBManager.getInstance(context).getDaoSession().getFriendRequestVODao();
		int res = 0;
		// Returns 0 when an existing row was updated, or the new row id cast to int after an
		// insert.
		if(list != null && list.size() > 0) {
			FriendRequestVO item = list.get(0);
			//更新已存在记录
			item.setAcceptStatus(data.getAcceptStatus());
			item.setDescription(data.getDescription());
			item.setIconUrl(data.getIconUrl());
			item.setName(data.getName());
			item.setSendtime(data.getSendtime());
			item.setReceivetime(data.getReceivetime());
			item.setShowable(true);
			//根据接受状态设置未读属性
			if(item.getAcceptStatus() != FriendRequestVO.ReqStatus.ACCEPT.getValue()) {
				//当存在未接受状态记录和重加在线好友时，改变接受状态
				if(!TextUtils.isEmpty(data.getSendtime())) {
					item.setReaded(false);
					item.setAcceptStatus(FriendRequestVO.ReqStatus.IGNORE.getValue());
				}
			}else {
				//已接受好友，显示未读数量中不显示
				item.setReaded(true);
			}
			// Only the first match is updated, even if several rows share this owner and userJid.
			dao.update(item);
		}else {
			//插入新记录
			long count = dao.insert(data);
			res = (int) count;
		}
		return res;
	}
	
	/*
	 * 申请通知移除
	 */
	public void updateRequestShowState(Context context, String userJid, String owner) {
		
		// Hides the request and marks it read and IGNORE; does nothing if no row matches.
		List<FriendRequestVO> list = findRecordByUserJid(context, userJid, owner);
		FriendRequestVODao dao = DBManager.getInstance(context).getDaoSession().getFriendRequestVODao();
		if(list != null && list.size() > 0) {
			FriendRequestVO item = list.get(0);
			item.setShowable(false);
			item.setReaded(true);
			item.setAcceptStatus(FriendRequestVO.ReqStatus.IGNORE.getValue());
			dao.update(item);
		}
	}
	/*
	 * 接受申请
	 */
	public void updateRequestFriendState(Context context, String userJid, String owner) {
		// Marks the first matching row ACCEPT and read so it no longer counts as unread; the SDK
		// is not contacted.
		List<FriendRequestVO> list = findRecordByUserJid(context, userJid, owner);
		FriendRequestVODao dao = DBManager.getInstance(context).getDaoSession().getFriendRequestVODao();
		if(list != null && list.size() > 0) {
			FriendRequestVO item = list.get(0);
			item.setAcceptStatus(FriendRequestVO.ReqStatus.ACCEPT.getValue());
			item.setReaded(true);
			dao.update(item);
		}
	}
	/*
	 * 删除申请
	 */
	public int deleteRequest(Context context, long id,String owner) {
		// Deletes by primary key within the owner and returns the number of rows removed.
		String sqlStr = "OWNER = ? AND _id = ?";
		int res = DBManager.getInstance(context).getDaoSession().getDatabase().delete("FRIEND_REQUEST_VO", sqlStr,
				new String[] { String.valueOf(owner), String.valueOf(id) });
		return res;
	}
	public int deleteRequest(Context context, String userJid,String owner) {
		// Deletes every row for this userJid and owner, not only the first.
		String sqlStr = "OWNER = ? AND USER_JID = ?";
		int res = DBManager.getInstance(context).getDaoSession().getDatabase().delete("FRIEND_REQUEST_VO", sqlStr,
				new String[] { String.valueOf(owner), String.valueOf(userJid) });
		return res;
	}
	/*
	 * 接受好友申请本地处理
	 */
	private void acceptLocal(Context context, long id, String owner, String userJid,boolean needNotify) {
		
		// Looked up by row id rather than userJid, so the exact record the user acted on is
		// updated.
		List<FriendRequestVO> list = findRecordById(context, id, owner);
		if(list != null && list.size() > 0) {
			FriendRequestVODao dao = DBManager.getInstance(context).getDaoSession().getFriendRequestVODao();
			FriendRequestVO item = list.get(0);
			item.setAcceptStatus(FriendRequestVO.ReqStatus.ACCEPT.getValue());
			item.setReaded(true);
			dao.update(item);
			if(needNotify) {
				EventBus.getDefault().post(new IMAPPEvents.acceptFriendRequestEvent(IMAPPEvents.acceptFriendRequestEvent.STATUS_SUCCESS,userJid));
			}
		}
	}
	
	private List<FriendRequestVO> findRecordById(Context context,long id,String owner) {
		FriendRequestVODao dao = DBManager.getInstance(context).getDaoSession().getFriendRequestVODao();
		QueryBuilder<FriendRequestVO> qb = dao.queryBuilder();
		Query<FriendRequestVO> fvoQuery = qb.where(qb.and(FriendRequestVODao.Properties.Owner.eq(owner), 
				FriendRequestVODao.Properties.Id.eq(id))).build();
		List<FriendRequestVO> list = fvoQuery.list();
		return list;
	}
	
	/**
	 * Shared by the insert and update paths; the list may hold several rows, and callers use only
	 * the first.
	 */
	public List<FriendRequestVO> findRecordByUserJid(Context context,String userJid,String owner) {
		FriendRequestVODao dao = DBManager.getInstance(context).getDaoSession().getFriendRequestVODao();
		QueryBuilder<FriendRequestVO> qb = dao.queryBuilder();
		Query<FriendRequestVO> fvoQuery = qb.where(qb.and(FriendRequestVODao.Properties.Owner.eq(owner), 
				FriendRequestVODao.Properties.UserJid.eq(userJid))).build();
		List<FriendRequestVO> list = fvoQuery.list();
		return list;
	}
}
