/*
 * Holds the like request body: a BaseRequest whose data carries the target distribution id and a
 * type string, matching the JSON shape shown above.
 */
package com.solveren.weilian.plugins.im.models.request;

import com.solveren.weilian.basic.models.base.BaseRequest;

/**
 * <pre>
 *     desc   : 动态点赞 请求体
 * </pre>
 * <p/>
 * "data": {
 * "CDistributionId":"123",
 * "CType":"1"
 * }
 */
public class SocialDigRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike ContactRequestParams, data is not created up front, so getData returns null until
     * setData is called.
     */
    private SocialDigRequestData data;

    public SocialDigRequestData getData() {
        return data;
    }

    public void setData(SocialDigRequestData data) {
        this.data = data;
    }

    public static class SocialDigRequestData {
        private String CDistributionId;
        private String CType;

        public String getCDistributionId() {
            return CDistributionId;
        }

        public void setCDistributionId(String CDistributionId) {
            this.CDistributionId = CDistributionId;
        }

        public String getCType() {
            return CType;
        }

        public void setCType(String CType) {
            this.CType = CType;
        }
    }


}
