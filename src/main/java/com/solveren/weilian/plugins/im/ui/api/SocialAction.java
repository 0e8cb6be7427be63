/*
 * Sends the task-feed calls: publishing a task, listing tasks, adding a review and adding a favor.
 * Each method builds its own request type with the app key and secret from AppConfig, a service
 * method name and the session token. It attaches a nested data object holding its arguments,
 * serializes it to JSON and posts it to the configured domain. Unlike the contacts calls, there is
 * no network check and no cache. A non-empty reply is parsed into the response type, an empty one
 * leaves the result null, and an HttpException from the post reaches the caller.
 */
package com.solveren.weilian.plugins.im.ui.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.sd.core.network.http.HttpException;
import com.sd.core.network.http.RequestParams;
import com.solveren.im.Log4j;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.basic.api.BaseAction;
import com.solveren.weilian.plugins.im.models.request.PublicSocialRequestRowData;
import com.solveren.weilian.plugins.im.models.request.SocialDigRequest;
import com.solveren.weilian.plugins.im.models.request.SocialListRequest;
import com.solveren.weilian.plugins.im.models.request.SocialReplyRequest;
import com.solveren.weilian.plugins.im.models.request.SocialRequest;
import com.solveren.weilian.plugins.im.models.response.SocialListResponse;
import com.solveren.weilian.plugins.im.models.response.SocialResponse;

import java.util.List;

@SuppressLint("DefaultLocale")
public class SocialAction extends BaseAction {
    public SocialAction(Context mContext) {
        super(mContext);
    }

    /**
     * 发布新的任务
     */
    @SuppressLint("DefaultLocale")
    public SocialResponse publicSocial(String sessionId, String CTitle, String CType, List<String> CUrl,
                                       List<String> Cimg) throws HttpException {
        // Stays null when the server reply is null or empty, so callers have to handle a null
        // result.
        SocialResponse response = null;
        // No form parameters are added; the whole request travels as the JSON body.
        RequestParams params = new RequestParams();

        SocialRequest request = new SocialRequest();
        request.setMethod("distributeBizAction.createDistribution");
        request.setApp_key(AppConfig.getWeiLianAppKey());
        request.setApp_secret(AppConfig.getWeiLianAppSecret());
        request.setAccess_token(sessionId);

        PublicSocialRequestRowData PublicSocialRequestRowData = new PublicSocialRequestRowData();
        PublicSocialRequestRowData.setCTitle(CTitle);
        PublicSocialRequestRowData.setCType(CType);
        // The URL and image lists are stored as given, without checks on their size or content.
        PublicSocialRequestRowData.setCUrl(CUrl);
        PublicSocialRequestRowData.setCImg(Cimg);

        request.setData(PublicSocialRequestRowData);

        String jsonStrings = beanTojson(request);

        // Posted with no prior network availability check and no cached fallback, so nothing from
        // an earlier call is ever returned.
        String serviceJsonData = httpManager.post(mContext, AppConfig.getWeiLianDomain(), params, jsonStrings);

        if (!TextUtils.isEmpty(serviceJsonData)) {
            response = jsonToBean(serviceJsonData, SocialResponse.class);

        }
        return response;
    }

    /**
     * 获取任务列表
     */
    public SocialListResponse getSocialList(String sessionId, int page_no, int page_size, String CUserId)
            throws HttpException {
        SocialListResponse response = null;

        RequestParams params = new RequestParams();

        SocialListRequest request = new SocialListRequest();
        request.setMethod("distributeBizAction.getDistributeList");
        request.setApp_key(AppConfig.getWeiLianAppKey());
        request.setApp_secret(AppConfig.getWeiLianAppSecret());
        request.setAccess_token(sessionId);

        // Paging values go out as decimal strings; for example, page 3 of size 20 becomes "3" and
        // "20".
        request.setPage_no(String.valueOf(page_no));
        request.setPage_size(String.valueOf(page_size));
        SocialListRequest.SocialListRequestData mSocialListRequestData = new SocialListRequest.SocialListRequestData();
        // CUserId is the only field sent in the data object for the list call.
        mSocialListRequestData.setCUserId(CUserId);
        request.setData(mSocialListRequestData);

        String jsonStrings = beanTojson(request);

        String serviceJsonData = httpManager.post(mContext, AppConfig.getWeiLianDomain(), params, jsonStrings);
        // Logs the raw reply before parsing, including when it is null or empty, which helps tell
        // an empty reply apart from a parse problem.
        Log4j.info("SocialFragemnt serviceJsonData :" + serviceJsonData);
        if (!TextUtils.isEmpty(serviceJsonData)) {
            response = jsonToBean(serviceJsonData, SocialListResponse.class);
        }
        return response;
    }

    /**
     * 添加评论
     */
    public SocialResponse createReview(String sessionId, String CDistributionId, String CCnt) throws HttpException {
        RequestParams params = new RequestParams();

        SocialResponse response = null;
        SocialReplyRequest request = new SocialReplyRequest();
        request.setApp_key(AppConfig.getWeiLianAppKey());
        request.setApp_secret(AppConfig.getWeiLianAppSecret());
        request.setMethod("distributeBizAction.createReview");
        request.setAccess_token(sessionId);
        SocialReplyRequest.SocialReplyRequestData SocialReplyRowData = new SocialReplyRequest.SocialReplyRequestData();
        SocialReplyRowData.setCCnt(CCnt);
        // The review text and the id of the task being reviewed make up the data object.
        SocialReplyRowData.setCDistributionId(CDistributionId);

        request.setData(SocialReplyRowData);

        String jsonStrings = beanTojson(request);

        String serviceJsonData = httpManager.post(mContext, AppConfig.getWeiLianDomain(), params, jsonStrings);

        if (!TextUtils.isEmpty(serviceJsonData)) {
            response = jsonToBean(serviceJsonData, SocialResponse.class);
        }
        return response;
    }

    /**
     * 发布点赞
     */
    public SocialResponse createFavor(String sessionId, String CDistributionId, String CType) throws HttpException {
        RequestParams params = new RequestParams();

        SocialResponse response = null;
        SocialDigRequest request = new SocialDigRequest();
        request.setApp_key(AppConfig.getWeiLianAppKey());
        request.setApp_secret(AppConfig.getWeiLianAppSecret());
        // Uses the same envelope as the other calls; only the method name and the data object
        // differ.
        request.setMethod("distributeBizAction.createFavor");
        request.setAccess_token(sessionId);

        SocialDigRequest.SocialDigRequestData socialDigRequestData = new SocialDigRequest.SocialDigRequestData();
        // CType is sent unchanged together with the task id, and this class does not check its
        // value.
        socialDigRequestData.setCType(CType);
        socialDigRequestData.setCDistributionId(CDistributionId);

        request.setData(socialDigRequestData);

        String jsonStrings = beanTojson(request);

        String serviceJsonData = httpManager.post(mContext, AppConfig.getWeiLianDomain(), params, jsonStrings);
        if (!TextUtils.isEmpty(serviceJsonData)) {
            // Parsed into the same SocialResponse type that publishing and reviews use.
            response = jsonToBean(serviceJsonData, SocialResponse.class);
        }
        return response;
    }
}
