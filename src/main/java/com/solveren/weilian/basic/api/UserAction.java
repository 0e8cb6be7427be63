/*
 * Wraps the account and messaging user endpoints as blocking calls. Each method builds a request
 * body (a params bean through getInputJson or beanTojson, or a literal JSON string), posts it with
 * the inherited httpManager, and maps a non-empty reply to a response bean with jsonToBean. An
 * empty reply gives null. Two server families are used: the messenger endpoint from
 * AppConfig.getWeiLianDomain or WeiLian properties, which dispatches on a method name inside the
 * JSON, and URLs built by getURL against AppConfig.getSpindleDomain. The lookup methods share
 * CacheManager as an offline fallback keyed by the hash of the request JSON, so a later identical
 * request that gets no reply can return the last good response.
 */
package com.solveren.weilian.basic.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.sd.core.common.CacheManager;
import com.sd.core.network.http.HttpException;
import com.sd.core.network.http.RequestParams;
import com.solveren.common.utils.CommonUtils;
import com.solveren.common.utils.NetworkUtils;
import com.solveren.im.Log4j;
import com.solveren.im.utils.MD5Util;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.models.ChangePasswordParams;
import com.solveren.weilian.basic.models.FindPasswordParams;
import com.solveren.weilian.basic.models.GetUserInfoParams;
import com.solveren.weilian.basic.models.GetUserInfoParamsData;
import com.solveren.weilian.basic.models.LoginParams;
import com.solveren.weilian.basic.models.LogoutParams;
import com.solveren.weilian.basic.models.RegisterParams;
import com.solveren.weilian.basic.models.RegisterStepOneParams;
import com.solveren.weilian.basic.models.SearchContactorParams;
import com.solveren.weilian.basic.models.base.BaseResponse;
import com.solveren.weilian.basic.models.response.FindPasswordResponse;
import com.solveren.weilian.basic.models.response.LoginResponse;
import com.solveren.weilian.basic.models.response.RegisterResponse;
import com.solveren.weilian.basic.models.response.RegisterStepOneResponse;
import com.solveren.weilian.basic.models.response.SearchContactorResponse;
import com.solveren.weilian.basic.models.response.UploadFileResponse;
import com.solveren.weilian.basic.models.response.UserInfoResponse;
import com.solveren.weilian.plugins.im.models.LoadFileResponse;
import com.solveren.weilian.plugins.im.models.request.ContactRequestParams;
import com.solveren.weilian.plugins.im.models.response.ChangeUserMobileResponse;
import com.solveren.weilian.plugins.im.models.response.UserInfoListResponse;
import com.solveren.weilian.plugins.im.utils.NLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Suppresses the lint warning on locale-sensitive string calls, which covers the toLowerCase calls
 * that several methods apply to replies.
 */
@SuppressLint("DefaultLocale")
public class UserAction extends BaseAction {

	/**
	 * Log tag passed to NLog.
	 */
	private final static String TAG = UserAction.class.getSimpleName();

	/**
	 * The context goes to the base class, and the methods use mContext for every httpManager post
	 * and for CommonUtils.getUUID.
	 */
	public UserAction(Context mContext) {
		super(mContext);
	}

	/**
	 * 微连登陆
	 * 
	 * @param user_name
	 * @param pwd
	 * @return
	 * @throws HttpException
	 */
	public LoginResponse loginMessenger(String user_name, String pwd)
			throws HttpException {
		// Stays null when the server returns an empty body, so callers must check for null as well
		// as catching HttpException.
		LoginResponse response = null;
		GetUserInfoParams getUserInfoParams = new GetUserInfoParams();
		// The messenger endpoint dispatches on this method name, and the user id and password
		// travel inside the data object.
		getUserInfoParams.setMethod("messengerBizAction.login");
		GetUserInfoParamsData data = new GetUserInfoParamsData();
		data.setCUserId(user_name);
		// Only the MD5Util digest of the password is sent, the same hashing that login and
		// register apply.
		data.setCPwd(MD5Util.encrypt(pwd));
		getUserInfoParams.setData(data);
		String json = getInputJson(getUserInfoParams);

		RequestParams rp = new RequestParams();
		// The URL is the config_weilian_domain property followed by config_weilian_action. Unlike
		// the other messenger calls there is no network check before posting.
		String result = httpManager.post(mContext, WeiLian
				.getProperty("config_weilian_domain")
				+ WeiLian.getProperty("config_weilian_action"), rp, json);
		NLog.e(TAG, "loginMessenger result: " + result);

		if (!TextUtils.isEmpty(result)) {
			response = jsonToBean(result, LoginResponse.class);
		}
		return response;
	}

	/**
	 * 微连  根据用户账号获取用户信息
	 * @param sessionId
	 * @param CUserId
	 * @return
	 * @throws HttpException
	 */
	@SuppressLint("DefaultLocale")
	public UserInfoResponse getUserInfo(String sessionId, String CUserId) throws HttpException {
		// Messenger lookup with a cache fallback. The token goes in access_token and the account
		// in data.CUserId.
		GetUserInfoParams request = new GetUserInfoParams();
		request.setMethod("messengerBizAction.getUserInfo");
		request.setAccess_token(sessionId);
		GetUserInfoParamsData data = new GetUserInfoParamsData();
		data.setCUserId(CUserId);
		request.setData(data);
		String json = getInputJson(request);

		RequestParams rp = new RequestParams();
		// The cache key is the decimal hashCode of the request JSON, so it changes whenever the
		// token or user id changes. For example, a new access token gives a new key, and entries
		// cached under the old token are no longer found.
		String key = String.valueOf(json.hashCode());
		String result = null;
		// Without network, result stays null and the method falls through to the cache instead of
		// posting.
		if (NetworkUtils.isNetworkAvailable(WeiLian.getInstance())) {
			result = httpManager.post(mContext, AppConfig.getWeiLianDomain(), rp, json);
		}

		UserInfoResponse response;
		if (!TextUtils.isEmpty(result)) {
			response = jsonToBean(result, UserInfoResponse.class);
			// The old entry is cleared before writing, so the cache holds the newest successful
			// reply for this exact request.
			CacheManager.clearCache(key);
			CacheManager.writeObject(response, key);
		} else {
			// On an empty reply a cached response is returned at once, skipping the key assignment
			// below. When nothing is cached the method returns null.
			response = (UserInfoResponse) CacheManager.readObject(key);
			if (response != null) {
				return response;
			}
		}
		// Only a freshly parsed reply reaches this point, and it carries the cache key it was
		// stored under.
		if (response != null) {
			response.key = key;
		}
		return response;
	}

	/**
	 * 微连  根据用户账号获取用户信息
	 * @param sessionId
	 * @param COuterUserVopId
	 * @return
	 * @throws HttpException
	 */
	@SuppressLint("DefaultLocale")
	public UserInfoResponse getUserInfoFromVOIP(String sessionId, String COuterUserVopId) throws HttpException {
		RequestParams rp = new RequestParams();
		String json = "";
		if (TextUtils.isEmpty(COuterUserVopId)) {
			// Builds the request as a literal JSON string with unquoted keys instead of a params
			// bean. It carries the app key and secret together with the token and the VoIP id.
			json =
					"{app_key:\"" + AppConfig.getWeiLianAppKey() + "\",app_secret:\""
							+ AppConfig.getWeiLianAppSecret()
							+ "\",method: \"messengerBizAction.getUserInfoByVopId\",access_token: \""
							+ sessionId
							+ "\",data: {COuterUserVopId: \""
							+ COuterUserVopId + "\"}}";
		} else {
			json =
					"{app_key:\"" + AppConfig.getWeiLianAppKey() + "\",app_secret:\""
							+ AppConfig.getWeiLianAppSecret()
							+ "\",method: \"messengerBizAction.getUserInfoByVopId\",access_token: \""
							+ sessionId
							+ "\",data: {COuterUserVopId: \""
							+ COuterUserVopId + "\"}}";
		}
		// Uses the same hash-of-request cache key as getUserInfo, so a call with no reply and the
		// same token and VoIP id returns the last stored response.
		String key = String.valueOf(json.hashCode());
		String result = null;
		if (NetworkUtils.isNetworkAvailable(WeiLian.getInstance())) {
			result = httpManager.post(mContext, AppConfig.getWeiLianDomain(), rp, json);
		}
		NLog.e(TAG, "getUserInfo result==" + result);
		UserInfoResponse response;
		if (!TextUtils.isEmpty(result)) {
			response = jsonToBean(result, UserInfoResponse.class);
			CacheManager.clearCache(key);
			CacheManager.writeObject(response, key);
		} else {
			// Unlike getUserInfo, no key is stored on the response, and a cache miss returns null.
			response = (UserInfoResponse) CacheManager.readObject(key);
		}
		return response;
	}

	/***
	 * 上传文件 采用二进制方式
	 * @param authCde
	 * @param filelist
	 * @param userid
	 * @return
	 */
	public ChangeUserMobileResponse uploadLlistfile(String authCde, List<File> filelist,
													String userid, String uploadurl) throws HttpException {

		// Multipart form fields: the token, the trimmed user id (userid must not be null) and the
		// app credentials.
		RequestParams params = new RequestParams();
		params.put("access_token", authCde);
		params.put("CUserId", userid.trim());
		params.put("app_key", AppConfig.getWeiLianAppKey());
		params.put("app_secret", AppConfig.getWeiLianAppSecret());

		// 上传文件 采用二进制方式
		try {
			// Each file becomes a part named theFile plus its index, sent under its own file name.
			// For example, three files give theFile0, theFile1 and theFile2.
			for (int i = 0; i < filelist.size(); i++) {
				File filei = filelist.get(i);
				params.put("theFile" + i, new FileInputStream(filei), filei.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ChangeUserMobileResponse response = null;

		// Posted to the caller-supplied uploadurl as a multipart form, not as a JSON body.
		String result = httpManager.post(mContext, uploadurl, params);
		Log4j.info("service upload result :" + result);
		if (!TextUtils.isEmpty(result)) {
			response = jsonToBean(result, ChangeUserMobileResponse.class);
		}
		return response;
	}

	/***
	 * 文件上传 微连
	 * 用法：
	 * 1、命名文件名称
	 * 2、调用该方法
	 *
     * @param domain
     * @param type
	 * @param fileName
	 */
	public LoadFileResponse uploadFile(
			File file, String fileName, String domain, String type)
			throws HttpException {
			// The single file is sent as the part filekey under fileName, which the caller chooses
			// before calling.
			RequestParams params = new RequestParams();
		// 上传文件 采用二进制方式
		try {
			params.put("filekey", new FileInputStream(file), fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LoadFileResponse response = null;
		// domain and type are appended as query parameters exactly as passed. The host and port
		// are fixed here rather than read from AppConfig.
		String uploadurl = "http://203.0.113.10:62354/app/file-service/file-api.upload?domain="
				+ domain + "&type=" + type;
		Log4j.info("service upload requestparams : " + params.toString());
		String result = httpManager.post(mContext, uploadurl, params);
		Log4j.info("service upload result :" + result);
		if (!TextUtils.isEmpty(result)) {
			response = jsonToBean(result, LoadFileResponse.class);
		}
		return response;
	}

	/**
	 * @param val 联系人联系电话or账号
	 * @return
	 */
	public SearchContactorResponse searchContactor(String val)
			throws HttpException {
		// The URL comes from getURL against the getSpindleDomain server, not the messenger
		// endpoint.
		String url = getURL("user-api.findUsers",
				AppConfig.getSpindleDomain());
		SearchContactorParams input = new SearchContactorParams();
		// Exactly 11 characters is taken as a mobile number and anything else as an account. For
		// example, an 11-digit string sets mobile, while a 6-letter name sets account. val must
		// not be null.
		if (val.length() == 11) {
			input.setMobile(val);
		} else {
			input.setAccount(val);
		}
		String json = beanTojson(input);
		RequestParams params = new RequestParams();
		// The cache key is the hash of the request, as elsewhere, but there is no network check.
		// The cache is read only when the post itself returns an empty body.
		String key = String.valueOf(json.hashCode());
		String result = httpManager.post(mContext, url, params, json);
		SearchContactorResponse response;
		if (!TextUtils.isEmpty(result)) {
			response = jsonToBean(result, SearchContactorResponse.class);
			CacheManager.clearCache(key);
			CacheManager.writeObject(response, key);
		} else {
			response = (SearchContactorResponse) CacheManager.readObject(key);
		}
		return response;
	}

	/**
	 * 注册--2.输入验证码
	 * @param mobile
	 * @param password
	 * @param code
	 * @param sessionId
	 * @return
	 * @throws HttpException
	 */
	public RegisterResponse register(String mobile, String password,
			String code, String sessionId) throws HttpException {
		// Second registration step. It posts the mobile, the MD5 password, the SMS code and the
		// session id to registerStepTwo.
		RegisterResponse response = null;
		String url = getURL("user-api.registerStepTwo", 
				AppConfig.getSpindleDomain());
		RegisterParams input = new RegisterParams();
		input.setMobile(mobile);
		input.setPassword(MD5Util.encrypt(password));
		input.setCode(code);
		input.setSessionId(sessionId);
		String json = getInputJson(input);
		RequestParams params = new RequestParams();
		String result = httpManager.post(mContext, url, params, json);
		if (!TextUtils.isEmpty(result)) {
			// The whole reply is lowercased before parsing, keys and values alike.
			// RegisterResponse is therefore filled from lowercased names, and any string values
			// reach the caller in lower case.
			result = result.toLowerCase();
			response = jsonToBean(result, RegisterResponse.class);
		}
		return response;
	}
	
	/**
	 * 登录
	 * @param account
	 * @param password
	 * @return
	 * @throws HttpException
	 */
	public LoginResponse login(String account, 
			String password) throws HttpException {
		LoginResponse response = null;
		String url = getURL("user-api.login", 
				AppConfig.getSpindleDomain());
		LoginParams input = new LoginParams();
		// appSign is sent empty. The device identity comes from CommonUtils.getUUID, and the
		// server address and encrypt code come from AppConfig.
		input.setAppSign("");
		input.setAccount(account);
		input.setPassword(MD5Util.encrypt(password));
		input.setAppCode(AppConfig.getSpindleAppCode());
		input.setMobileSign(CommonUtils.getUUID(mContext));
		input.setServerIp(AppConfig.getSpindleServerIp());
		input.setEncryptCode(AppConfig.getSpindleEncryptCode());
		String json = getInputJson(input);
		RequestParams params = new RequestParams();
		String result = httpManager.post(mContext, url, params, json);
		if (!TextUtils.isEmpty(result)) {
			// Lowercased like register, so every string in the parsed LoginResponse is lower case.
			result = result.toLowerCase();
			response = jsonToBean(result, LoginResponse.class);
		}
		return response;
	}
	
	/**
	 * 根据sessionId获取用户信息
	 * @param sessionId
	 * @return
	 * @throws HttpException
	 */
	public RegisterResponse getUserInfo(String sessionId) 
			throws HttpException {
		// This overload is keyed only by sessionId on the getSpindleDomain server and is parsed as
		// RegisterResponse. It falls back to the same hash-keyed cache when the body is empty.
		String url = getURL("user-api.getUserInfo", 
				AppConfig.getSpindleDomain());
		GetUserInfoParams input = new GetUserInfoParams();
		input.setSessionId(sessionId);
		String json = getInputJson(input);
		RequestParams params = new RequestParams();
		String key = String.valueOf(json.hashCode());
		String result = httpManager.post(mContext, url, params, json);
		RegisterResponse response;
		if (!TextUtils.isEmpty(result)) {
			response = jsonToBean(result, RegisterResponse.class);
			CacheManager.clearCache(key);
			CacheManager.writeObject(response, key);
		} else {
			response = (RegisterResponse) CacheManager.readObject(key);
		}
		return response;
	}
	
	/**
	 * 上传头像
	 * @param sessionId
	 * @param file
     * @param fileName
	 * @return
	 * @throws HttpException
	 */
	public UploadFileResponse uploadFile(String sessionId, 
			File file, String fileName) throws HttpException {		
		UploadFileResponse response = null;
		// Avatar upload: domain and type are fixed to user and photo on the AppConfig file server.
		String url = AppConfig.getSpindleFileServer()
				+ "file-api.upload?domain=user&type=photo" ;
		RequestParams params = new RequestParams();
		params.put("sessionId", sessionId);
		params.put("app_key", AppConfig.getWeiLianAppKey());
		params.put("app_secret", AppConfig.getWeiLianAppSecret());
		// 上传文件 采用二进制方式
		try {
			params.put("file", new FileInputStream(file), fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String result = httpManager.post(mContext, url, params);
		if (!TextUtils.isEmpty(result)) {
			Log4j.info("uploadFile response json: " + result);
			response = jsonToBean(result, 
					UploadFileResponse.class);
		}
		return response;
	}
	
	/**
	 * 更新个人信息
	 * @param sessionId 
	 * @param name 
	 * @param nick 
	 * @param sex
	 * @param photo
	 * @return
	 * @throws HttpException
	 */
	public BaseResponse updateUserInfo(String sessionId, String name, String nick,
			String sex, String photo) throws HttpException {		
		BaseResponse response = null;
		String url = getURL("user-api.updateUserInfo", 
				AppConfig.getSpindleDomain());
		// This RequestParams only collects fields. Its getUrlParams map is serialized to the JSON
		// body, and a separate empty RequestParams is passed to the post.
		RequestParams rp = new RequestParams();
		rp.put("sessionId", sessionId);
		rp.put("app_key", AppConfig.getWeiLianAppKey());
		rp.put("app_secret", AppConfig.getWeiLianAppSecret());
		rp.put("name", name);
		rp.put("nick", nick);
		rp.put("sex", sex);
		rp.put("photo", photo);
		String json = beanTojson(rp.getUrlParams());
		RequestParams params = new RequestParams();
		String result = httpManager.post(mContext, url, params, json);
		if (!TextUtils.isEmpty(result)) {
			// Lowercased before parsing, as in login.
			result = result.toLowerCase();
			response = jsonToBean(result, BaseResponse.class);
		}
		return response;
	}
	
	/**
	 * 修改电话 (第一步)
	 * @param sessionId sessionId
	 * @param mobile 手机号
	 * @return
	 * @throws HttpException
	 */
	public BaseResponse updatePhoneStepOne(String sessionId, String mobile) throws HttpException {		
		BaseResponse response = null;
		String url = getURL("user-api.updateContactStepOne", 
				AppConfig.getSpindleDomain());
		// Same map-to-JSON pattern as updateUserInfo, carrying only the sessionId, the credentials
		// and the new mobile.
		RequestParams rp = new RequestParams();
		rp.put("sessionId", sessionId);
		rp.put("app_key", AppConfig.getWeiLianAppKey());
		rp.put("app_secret", AppConfig.getWeiLianAppSecret());
		rp.put("mobile", mobile);
		String json = beanTojson(rp.getUrlParams());
		RequestParams params = new RequestParams();
		String result = httpManager.post(mContext, url, params, json);
		// The reply is parsed as received, without the lowercasing that updateUserInfo applies.
		if (!TextUtils.isEmpty(result)) {
			response = jsonToBean(result, BaseResponse.class);
		}
		return response;
	}
	
	/**
	 * 修改电话 (第二步)
	 * @param sessionId sessionId
	 * @param mobile 手机号
	 * @param code 验证码
	 * @return
	 * @throws HttpException
	 */
	public BaseResponse updatePhoneStepTwo(String sessionId, String mobile, String code) throws HttpException {		
		BaseResponse response = null;
		String url = getURL("user-api.updateContactStepTwo", 
				AppConfig.getSpindleDomain());
		// Repeats the step-one fields and adds the verification code, using the same map-to-JSON
		// body.
		RequestParams rp = new RequestParams();
		rp.put("sessionId", sessionId);
		rp.put("app_key", AppConfig.getWeiLianAppKey());
		rp.put("app_secret", AppConfig.getWeiLianAppSecret());
		rp.put("mobile", mobile);
		rp.put("code", code);
		String json = beanTojson(rp.getUrlParams());
		RequestParams params = new RequestParams();
		String result = httpManager.post(mContext, url, params, json);
		if (!TextUtils.isEmpty(result)) {
			response = jsonToBean(result, BaseResponse.class);
		}
		return response;
	}
	
	/**
	 * 注册(第一步）
	 * @param mobile
	 * @return 
	 * @throws HttpException
	 */
	public RegisterStepOneResponse registerStepOne(String mobile) throws HttpException {
		RegisterStepOneResponse response = null;
		String url = getURL("user-api.registerStepOne",
				AppConfig.getSpindleDomain());
		// Sends the mobile with the app code and device UUID and no password. The password is
		// supplied later through register.
		RegisterStepOneParams input = new RegisterStepOneParams();
		input.setMobile(mobile);
		input.setAppCode(AppConfig.getSpindleAppCode());
		input.setMobileSign(CommonUtils.getUUID(mContext));
		String json = getInputJson(input);
		RequestParams params = new RequestParams();
		String result = httpManager.post(mContext, url, params, json);
		if (!TextUtils.isEmpty(result)) {
			response = jsonToBean(result, RegisterStepOneResponse.class);
		}
		return response;
	}
	
	/**
	 * 找回密码 - 1发送短信验证码
	 * @param mobile
	 * @return 
	 * @throws HttpException
	 */
	public FindPasswordResponse findPasswordStepOne(String mobile) throws HttpException {
		FindPasswordResponse response = null;
		String url = getURL("user-api.findPasswordStepOne",
				AppConfig.getSpindleDomain());
		// Carries the same device and server fields as login (UUID, server IP, encrypt code)
		// alongside the mobile.
		FindPasswordParams input = new FindPasswordParams();
		input.setMobile(mobile);
		input.setAppCode(AppConfig.getSpindleAppCode());
		input.setMobileSign(CommonUtils.getUUID(mContext));
		input.setServerIp(AppConfig.getSpindleServerIp());
		input.setEncryptCode(AppConfig.getSpindleEncryptCode());
		String json = getInputJson(input);
		RequestParams params = new RequestParams();
		String result = httpManager.post(mContext, url, params, json);
		if (!TextUtils.isEmpty(result)) {
			response = jsonToBean(result, FindPasswordResponse.class);
		}
		return response;
	}
	
	/**
	 * 找回密码 - 2修改新密码
	 * @param sessionId
	 * @param mobile
	 * @param code
	 * @param newPassword
	 * @return
	 * @throws HttpException
	 */
	public FindPasswordResponse findPasswordStepTwo(String sessionId, 
			String mobile, String code, String newPassword) throws HttpException {
		FindPasswordResponse response = null;
		String url = getURL("user-api.findPasswordStepTwo",
				AppConfig.getSpindleDomain());
		// Step two sends the sessionId, mobile, code and new password, without the app code or the
		// device fields of step one.
		FindPasswordParams input = new FindPasswordParams();
		input.setSessionId(sessionId);
		input.setMobile(mobile);
		input.setCode(code);
		input.setNewPassword(newPassword);
		String json = getInputJson(input);
		RequestParams params = new RequestParams();
		String result = httpManager.post(mContext, url, params, json);
		if (!TextUtils.isEmpty(result)) {
			response = jsonToBean(result, FindPasswordResponse.class);
		}
		return response;
	}
	
	/**
	 * 注销
	 * @param sessionId
	 * @return
	 * @throws HttpException
	 */
	public RegisterResponse logout(String sessionId) throws HttpException {
		RegisterResponse response = null;
		String url = getURL("user-api.logout", 
				AppConfig.getSpindleDomain());
		// Only the session id is sent, and the reply is read into RegisterResponse.
		LogoutParams input = new LogoutParams();
		input.setSessionId(sessionId);
		String json = getInputJson(input);
		RequestParams params = new RequestParams();
		String result = httpManager.post(mContext, url, params, json);
		if (!TextUtils.isEmpty(result)) {
			// Lowercased before parsing, as in register.
			result = result.toLowerCase();
			response = jsonToBean(result, RegisterResponse.class);
		}
		return response;
	}
	
	/**
	 * 根据cUserId数组获取对应用户信息
	 * @param authCde 
	 * @param CUserIds
	 */
	@SuppressLint("DefaultLocale")
	public UserInfoListResponse getUserInfoList(String authCde, String[] CUserIds)
			throws HttpException {

		RequestParams rp = new RequestParams();
		// The ids go into data as a userList array, so the request JSON depends on their order as
		// well as their content. For example, [a,b] and [b,a] serialize differently and so,
		// barring a hash collision, are cached under different keys.
		ContactRequestParams request = new ContactRequestParams();
		request.setMethod("messengerBizAction.getUserInfoList");
		request.setAccess_token(authCde);

		ContactRequestParams.ContactData data = new ContactRequestParams.ContactData();
		data.setUserList(CUserIds);
		request.setData(data);

		String jsonContent = getInputJson(request);
		String key = String.valueOf(jsonContent.hashCode());
		String result = null;
		// Network check as in getUserInfo: calls made offline go to the cache without posting.
		if (NetworkUtils.isNetworkAvailable(WeiLian.getInstance())) {
			result = httpManager.post(mContext, AppConfig.getWeiLianDomain(), rp, jsonContent);
		}

		UserInfoListResponse userInfoListResponse;
		if (!TextUtils.isEmpty(result)) {
			userInfoListResponse = jsonToBean(result, UserInfoListResponse.class);
			CacheManager.clearCache(key);
			CacheManager.writeObject(userInfoListResponse, key);
		} else {
			userInfoListResponse = (UserInfoListResponse) CacheManager.readObject(key);
		}
		return userInfoListResponse;
	}

	/***
	 * 完善资料-修改密码
	 * @param sessionId
	 * @return
	 * @throws HttpException
	 */
	public BaseResponse changePassword(String sessionId, String newPassword, String oldPassword) throws HttpException {
		BaseResponse response = null;
		// Posts the session id with the old and new passwords to changePassword. The reply is
		// lowercased before it is parsed into BaseResponse.
		String url = getURL("user-api.changePassword", AppConfig.getSpindleDomain());
		ChangePasswordParams input = new ChangePasswordParams();
		input.setSessionId(sessionId);
		input.setOldPassword(oldPassword);
		input.setNewPassword(newPassword);
		String json = getInputJson(input);
		RequestParams params = new RequestParams();
		String result = httpManager.post(mContext, url, params, json);
		if (!TextUtils.isEmpty(result)) {
			result = result.toLowerCase();
			response = jsonToBean(result, BaseResponse.class);
		}
		return response;
	}
}
