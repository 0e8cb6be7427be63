/*
 * Request body for publishing a social post. The post content travels as one
 * PublicSocialRequestRowData in data, which is null until set.
 */
package com.solveren.weilian.plugins.im.models.request;

import com.solveren.weilian.basic.models.base.BaseRequest;

/**
 * 发布动态 请求体（distributeBizAction.createDistribution）
 */
public class SocialRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;

    private PublicSocialRequestRowData data;

    public PublicSocialRequestRowData getData() {
        return data;
    }

    public void setData(PublicSocialRequestRowData data) {
        this.data = data;
    }
}
