/*
 * Fetches a company's organization data: the department tree and, page by page, the employees of
 * one department. Each method fills an OrganizeRequest with the app key and secret from AppConfig,
 * a service method name and the session token as access token. It puts its arguments in a nested
 * OrganizeBean, serializes the whole envelope to JSON and posts it to the configured domain. A
 * non-empty reply is parsed into the response type and cached. When the device is offline or the
 * reply is empty, the object cached earlier for the identical request is returned instead.
 */
package com.solveren.weilian.plugins.im.ui.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.sd.core.common.CacheManager;
import com.sd.core.network.http.HttpException;
import com.sd.core.network.http.RequestParams;
import com.solveren.common.utils.NetworkUtils;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.basic.api.BaseAction;
import com.solveren.weilian.plugins.im.models.OrganizeRequest;
import com.solveren.weilian.plugins.im.models.response.DepartmentTreeResponse;
import com.solveren.weilian.plugins.im.models.response.EmployeeResponse;

@SuppressLint("DefaultLocale")
public class ContactsAction extends BaseAction {

    private static final String TAG = ContactsAction.class.getSimpleName();

    public ContactsAction(Context mContext) {
        super(mContext);
    }

    /**
     * 获取企业的部门架构（包含用户）
     */
    public DepartmentTreeResponse getDptTree(String sessionId, String CLevel) throws HttpException {
        // Left empty, because every field travels in the JSON body that is posted below.
        RequestParams params = new RequestParams();

        OrganizeRequest request = new OrganizeRequest();
        request.setApp_key(AppConfig.getWeiLianAppKey());
        request.setApp_secret(AppConfig.getWeiLianAppSecret());
        request.setMethod("dptBizAction.getDptTree");
        request.setAccess_token(sessionId);

        OrganizeRequest.OrganizeBean mOrganizeBean = new OrganizeRequest.OrganizeBean();
        mOrganizeBean.setCLevel(CLevel);
        request.setData(mOrganizeBean);

        String jsonStrings = beanTojson(request);
        // The key is the decimal hashCode of the request JSON, so only an identical request (same
        // session token and same CLevel) reads back what this one stores.
        String cacheKey = String.valueOf(jsonStrings.hashCode());

        DepartmentTreeResponse dptTreeResponse;
        String serviceJsonData = null;
        // When offline, serviceJsonData stays null, so the method falls through to the cached copy
        // without calling the server.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            serviceJsonData = httpManager.post(mContext, AppConfig.getWeiLianDomain(), params, jsonStrings);
        }
        if (!TextUtils.isEmpty(serviceJsonData)) {
            //实例化返回的json对象
            dptTreeResponse = jsonToBean(serviceJsonData, DepartmentTreeResponse.class);
            // The old entry under this key is cleared before the newly parsed tree is written.
            CacheManager.clearCache(cacheKey);
            CacheManager.writeObject(dptTreeResponse, cacheKey);
        } else {
            // This fallback covers both the offline case and an empty reply; if nothing was ever
            // stored under this key, the caller gets whatever CacheManager returns for a miss.
            dptTreeResponse = (DepartmentTreeResponse) CacheManager.readObject(cacheKey);
        }
        return dptTreeResponse;
    }

    /**
     * 根据部门ID获取该部门下的用户列表
     */
    public EmployeeResponse getEmpByDptId(String sessionId, int page_no, int page_size, String CDptId)
            throws HttpException {
        RequestParams params = new RequestParams();

        OrganizeRequest request = new OrganizeRequest();
        request.setApp_key(AppConfig.getWeiLianAppKey());
        request.setApp_secret(AppConfig.getWeiLianAppSecret());
        request.setMethod("dptBizAction.getEmpByDptId");
        request.setAccess_token(sessionId);

        request.setPage_no(String.valueOf(page_no));
        // Page number and size are part of the JSON, so each page is cached under its own key:
        // page 1 and page 2 of the same department never overwrite each other.
        request.setPage_size(String.valueOf(page_size));

        OrganizeRequest.OrganizeBean mOrganizeBean = new OrganizeRequest.OrganizeBean();
        mOrganizeBean.setCDptId(CDptId);
        request.setData(mOrganizeBean);

        String jsonStrings = beanTojson(request);
        String cacheKey = String.valueOf(jsonStrings.hashCode());

        EmployeeResponse employeeResponse;
        String serviceJsonData = null;
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            serviceJsonData = httpManager.post(mContext, AppConfig.getWeiLianDomain(), params, jsonStrings);
        }
        if (!TextUtils.isEmpty(serviceJsonData)) {
            //实例化返回的json对象
            employeeResponse = jsonToBean(serviceJsonData, EmployeeResponse.class);
            CacheManager.clearCache(cacheKey);
            CacheManager.writeObject(employeeResponse, cacheKey);
        } else {
            employeeResponse = (EmployeeResponse) CacheManager.readObject(cacheKey);
        }
        return employeeResponse;
    }
}
