/*
 * Holds the feed-list request: a BaseRequest whose data holds only the user id whose list is asked
 * for.
 */
package com.solveren.weilian.plugins.im.models.request;

import com.solveren.weilian.basic.models.base.BaseRequest;

/**
 * <pre>
 *     desc   : 朋友圈列表 请求体
 * </pre>
 * <p/>
 * "data": {
 * "CUserId": "1"
 * }
 */
public class SocialListRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;

    /**
     * This is null until setData is called, so callers must build a SocialListRequestData first.
     */
    private SocialListRequestData data;

    public SocialListRequestData getData() {
        return data;
    }

    public void setData(SocialListRequestData data) {
        this.data = data;
    }

    public static class SocialListRequestData {
        private String CUserId;

        public String getCUserId() {
            return CUserId;
        }

        public void setCUserId(String CUserId) {
            this.CUserId = CUserId;
        }
    }


}
