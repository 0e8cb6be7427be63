/*
 * Holds the comment request: a BaseRequest whose data carries the distribution id being commented
 * on and the comment text, matching the JSON shape above.
 */
package com.solveren.weilian.plugins.im.models.request;

import com.solveren.weilian.basic.models.base.BaseRequest;

/**
 * <pre>
 *     desc   : 朋友圈评论 请求模型
 * </pre>
 * <p/>
 * "data": {
 * "CDistributionId":"123456",
 * "CCnt":"评论内容"
 * }
 */
public class SocialReplyRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Not created up front, so getData returns null until setData supplies a
     * SocialReplyRequestData.
     */
    private SocialReplyRequestData data;

    public SocialReplyRequestData getData() {
        return data;
    }

    public void setData(SocialReplyRequestData data) {
        this.data = data;
    }

    public static class SocialReplyRequestData {
        private String CDistributionId;
        private String CCnt;

        public String getCDistributionId() {
            return CDistributionId;
        }

        public void setCDistributionId(String CDistributionId) {
            this.CDistributionId = CDistributionId;
        }

        public String getCCnt() {
            return CCnt;
        }

        /**
         * Assigns without "this." because the parameter name cCnt differs from the field CCnt in
         * case.
         */
        public void setCCnt(String cCnt) {
            CCnt = cCnt;
        }
    }


}
