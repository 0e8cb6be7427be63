/*
 * Loads user profile data for IM contacts, either from UserInfoCacheManager or through an
 * asynchronous HTTP request on AsyncTaskManager. It converts each UserInfoRowData row into a
 * ContactorVO and delivers results only as loadContactorDetailEvent posts on EventBus, never as
 * return values. Request codes come from a loop queue of 50 codes that init fills, and every
 * cache-hit, success or failure path puts the finished code back. init must run before the detail
 * methods, because it sets the task manager they call. Failure events are posted only when the
 * caller passes needFailedStatus.
 */
package com.solveren.weilian.plugins.im.control;

import android.content.Context;
import android.text.TextUtils;

import com.sd.core.network.async.AsyncTaskManager;
import com.sd.core.network.async.OnDataListener;
import com.sd.core.network.http.HttpException;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.Constants;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.common.UserInfoCacheManager;
import com.solveren.weilian.basic.models.UserInfoRowData;
import com.solveren.weilian.basic.models.response.UserInfoResponse;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.models.response.UserInfoListResponse;
import com.solveren.weilian.plugins.im.utils.LoopQueue;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人管理
 */
public class ContactorManager {

	private static ContactorManager instance;

	/**
	 * Set in init; the detail methods use it without a null check.
	 */
	private AsyncTaskManager mAsyncTaskManager;

	private static final int QUEUE_LENGTH = 50;

	/**
	 * Pool of reusable request codes, taken by getRequestCode and returned by each finished
	 * request.
	 */
	private LoopQueue<Integer> requestCodes = new LoopQueue<Integer>();

	/**
	 * The queue is filled only while it is empty, so calling init again does not add duplicate
	 * codes; the pool holds 16 to 65 (i + 16 for i = 0..49).
	 */
	public void init(Context context) {
		mAsyncTaskManager = AsyncTaskManager.getInstance(context);
		if (requestCodes.length() <= 0) {
			for (int i = 0; i < QUEUE_LENGTH; i++) {
				requestCodes.add(i + 16);
			}
		}
	}

	/**
	 * Takes the next code from the pool; if remove throws, a random fallback is used instead.
	 */
	public int getRequestCode() {
		int res;
		try {
			res = requestCodes.remove();
		} catch (Exception e) {
			e.printStackTrace();
			// Math.random()*10000 gives 0..9999 after the cast, so the fallback lies in 96..10095,
			// which is above the pooled range 16..65.
			res = (int) (Math.random() * 10000) + 96;
		}
		return res;
	}

	public static ContactorManager getInstance() {
		synchronized (ContactorManager.class) {
			if (instance == null) {
				instance = new ContactorManager();
			}
		}
		return instance;
	}

	/**
	 * 获取单个用户详细信息
	 * 
	 * @param context
	 * @param userId
	 * @param requsetCode
	 * @param isCache
	 */
	public void getContactorDetail(final Context context, final String userId,
			final int requsetCode, boolean isCache) {
		// Same as the five-argument form with needFailedStatus false, so no failure event is ever
		// posted.
		getContactorDetail(context, userId, requsetCode, isCache, false);
	}

	/**
	 * 获取单个用户详细信息
	 * 
	 * @param context
	 * @param userId
	 * @param requsetCode
	 * @param isCache
	 * @param needFailedStatus
	 */
	public void getContactorDetail(final Context context, final String userId,
			final int requsetCode, boolean isCache, final boolean needFailedStatus) {
		// The cache is read even when isCache is false; the cached row is used only when both
		// isCache is true and an entry exists.
		UserInfoRowData response = UserInfoCacheManager.getUserInfo(userId);
		if (isCache && response != null) {
			// No request is made on a cache hit, so the caller's code goes straight back into the
			// pool.
			requestCodes.add(requsetCode);
			// Cached rows pass imgOperated true, so their avatar URL is used as stored without
			// prefixing.
			ContactorVO cvo = format2Contactor(response, true);
			List<ContactorVO> list = new ArrayList<ContactorVO>();
			list.add(cvo);
			EventBus.getDefault().post(
					new IMAPPEvents.loadContactorDetailEvent(
							IMAPPEvents.loadContactorDetailEvent.STATUS_SUCCESS,
							list, "success"));

		} else {
			mAsyncTaskManager.request(requsetCode, new OnDataListener() {

				@Override
				public boolean interceptBeforeSuccess(int requestCode, Object result) {
					return false;
				}

				@Override
				public boolean interceptBeforeFailure(int requestCode, int state, Object result) {
					return false;
				}


				@Override
				public Object doInBackground(int requsetCode)
						throws HttpException {
					UserAction action = new UserAction(context);
					String sessionId = WeiLian.getProperty("sessionId");
					// Runs off the main thread; the session id is read from the WeiLian properties
					// at request time.
					return action.getUserInfo(sessionId, userId);

				}

				@Override
				public void onSuccess(int inRequestCode, Object result) {
					// The finished code is returned to the pool before any result checks, so it is
					// reused even when the result is rejected.
					requestCodes.add(inRequestCode);
					// Only handles the result for the code this listener was registered with;
					// other codes are ignored after being recycled.
					if (inRequestCode == requsetCode) {
						UserInfoResponse response = (UserInfoResponse) result;
						// A status of "0" is treated as success; any other status, or a null data
						// row, falls through to the failure branch.
						if (response != null
								&& response.getStatus().equals("0")) {
							UserInfoRowData cdata = response.getData();
							if (null != cdata) {
								ContactorVO cvo = format2Contactor(cdata, false);
								List<ContactorVO> list = new ArrayList<ContactorVO>();
								list.add(cvo);
								// The fresh row is cached under userId together with the response
								// key, so a later call with isCache true finds it.
								UserInfoCacheManager.putUserInfo(userId,
										response.key, cdata);
								String errorMsg = response.getSuccessMsg();
								
								EventBus.getDefault().post(
										new IMAPPEvents.loadContactorDetailEvent(
												IMAPPEvents.loadContactorDetailEvent.STATUS_SUCCESS,
												list, errorMsg));
								return;
							}
						}
						if(needFailedStatus){
							// A null response yields the fixed message "请求失败"; otherwise the
							// server's error message is forwarded.
							String errorMsg = response != null ? response.getErrormsg() : "请求失败";
							EventBus.getDefault().post(
									new IMAPPEvents.loadContactorDetailEvent(
											IMAPPEvents.loadContactorDetailEvent.STATUS_FAIL,
											null, errorMsg));
						}
					}
				}

				@Override
				public void onFailure(int inRequestCode, int state, Object result) {
					// Network or HTTP failures also recycle the code; the event carries a fixed
					// message rather than the server's.
					requestCodes.add(inRequestCode);
					if (needFailedStatus) {
						EventBus.getDefault().post(
								new IMAPPEvents.loadContactorDetailEvent(
										IMAPPEvents.loadContactorDetailEvent.STATUS_FAIL,
										null, "请求失败"));
					}
				}

			});
		}
	}

	/**
	 * Reads only UserInfoCacheManager, keyed by user id; returns null when there is no entry.
	 */
	public ContactorVO getContactorFromCacheByUserId(String userId) {
		UserInfoRowData response = UserInfoCacheManager.getUserInfo(userId);
		if (response != null) {
			ContactorVO cvo = format2Contactor(response, true);
			return cvo;
		} else {
			return null;
		}
	}

	/**
	 * Reads IMApplication.contactorsDetailCacheMap, which is keyed by JID, not by user id.
	 */
	public ContactorVO getContactorFromCacheByUserJid(String userJid) {
		if (IMApplication.contactorsDetailCacheMap
				.containsKey(userJid)) {
			ContactorVO cvo = IMApplication.contactorsDetailCacheMap
					.get(userJid);
			return cvo;
		} else {
			return null;
		}
	}

	/**
	 * 获取多个用户详细信息
	 * 
	 * @param context
	 * @param userIdList
	 * @param requsetCode
	 * @param isCache
	 */
	public void getContactorsDetail(final Context context,
			final List<String> userIdList, final int requsetCode,
			boolean isCache) {
		// Same as the five-argument form with needFailedStatus false.
		getContactorsDetail(context, userIdList, requsetCode, isCache, false);
	}

	/**
	 * 获取多个用户详细信息
	 * 
	 * @param context
	 * @param userIdList
	 * @param requsetCode
	 * @param isCache
	 * @param needFailedStatus
	 */
	public void getContactorsDetail(final Context context,
			final List<String> userIdList, final int requsetCode,
			boolean isCache, final boolean needFailedStatus) {
		// Always goes to the network; the isCache argument does not change this path.
		mAsyncTaskManager.request(requsetCode, new OnDataListener() {

			@Override
			public boolean interceptBeforeSuccess(int requestCode, Object result) {
				return false;
			}

			@Override
			public boolean interceptBeforeFailure(int requestCode, int state, Object result) {
				return false;
			}

			@Override
			public Object doInBackground(int requsetCode) throws HttpException {
				UserAction action = new UserAction(context);
				// The array is sized to the list so toArray fills it in place.
				String[] userIds = new String[userIdList.size()];
				String sessionId = WeiLian.getProperty("sessionId");
				return action.getUserInfoList(sessionId,
						userIdList.toArray(userIds));
			}

			@Override
			public void onSuccess(int inRequestCode, Object result) {
				requestCodes.add(inRequestCode);
				if (inRequestCode == requsetCode) {
					UserInfoListResponse response = (UserInfoListResponse) result;
					if (response != null && response.getData() != null) {
						// Each returned row is converted and cached under its own CUserId with an
						// empty key; the event lists them in response order.
						List<UserInfoRowData> infoList = response.getData();
						if (null != infoList) {
							List<ContactorVO> list = new ArrayList<ContactorVO>();
							for (UserInfoRowData info : infoList) {
								String tempUserId = info.getCUserId();
								ContactorVO cvo = format2Contactor(info, false);
								list.add(cvo);
								UserInfoCacheManager.putUserInfo(tempUserId, "",
										info);
							}
							String errorMsg = response.getSuccessMsg();
							EventBus.getDefault().post(
									new IMAPPEvents.loadContactorDetailEvent(
											IMAPPEvents.loadContactorDetailEvent.STATUS_SUCCESS,
											list, errorMsg));
							return;
						}
					}
					if (needFailedStatus){
						String errorMsg = response != null ? response.getErrormsg() : "请求失败";
						EventBus.getDefault().post(
								new IMAPPEvents.loadContactorDetailEvent(
										IMAPPEvents.loadContactorDetailEvent.STATUS_FAIL,
										null, errorMsg));
					}
				}
			}

			@Override
			public void onFailure(int inRequestCode, int state, Object result) {
				requestCodes.add(inRequestCode);
				if (needFailedStatus) {
					EventBus.getDefault().post(
							new IMAPPEvents.loadContactorDetailEvent(
									IMAPPEvents.loadContactorDetailEvent.STATUS_FAIL,
									null, "请求失败"));
				}
			}

		});
	}

	/**
	 * Builds the JID from CUserId and copies the profile fields; imgOperated true keeps the stored
	 * avatar URL, false completes relative paths.
	 */
	public static ContactorVO format2Contactor(UserInfoRowData data,
			boolean imgOperated) {
		ContactorVO cvo = new ContactorVO();
		cvo.userJid = SEIMSdkHelper.getFullJid(data.getCUserId());
		cvo.iconUrl = data.getCImgUrl();
		if (!imgOperated) {
			// 相对路径的头像地址补全为完整地址
			String avatarUrl = data.getCImgUrl();
			if (!TextUtils.isEmpty(avatarUrl)
					&& !avatarUrl.contains("http://") && !avatarUrl.contains("https://"))
				avatarUrl = Constants.USER_HEADIMG_ROOT_URL
						+ data.getCImgUrl();
			cvo.iconUrl = avatarUrl;
		}
		cvo.voipAccount = data.getCOuterUserVopId();
		// The display name falls back from nickname to CCnm, then to account, using the first
		// non-empty one.
		String nickname = data.getCNickName();
		if (TextUtils.isEmpty(nickname))
			nickname = data.getCCnm();
		if (TextUtils.isEmpty(nickname))
			nickname = data.getCAccount();
		cvo.extraName = data.getCCnm();
		cvo.mobile = data.getCMob();
		cvo.email = data.getCEmail();
		cvo.account = data.getCAccount();
		// sex is true only when the stored text is exactly "true".
		cvo.sex = data.getCSex().equals("true");
		cvo.name = nickname;
		return cvo;
	}
}
