package com.solveren.weilian.plugins.im.control.impl;

import java.util.HashMap;

public interface IAddFriendAction {
	/**
	 * Only these two status codes are defined for onResponse; a success means the contact was
	 * added.
	 */
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAIL = 1;
	
	/**
	 * 回调参数
	 * 
	 * @param status STATUS_SUCCESS - 正常（添加联系人），STATUS_FAIL - （申请加好友失败）</br>
	 * @param params 返回参数（无/需要的）
	 */
	public void onResponse(int status, HashMap<String, String> params);
}
