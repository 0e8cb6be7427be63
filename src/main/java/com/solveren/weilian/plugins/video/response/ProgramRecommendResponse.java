/*
 * Response type that carries a list of ProgramRecommendInfo entries beside the BaseResponse
 * fields; toString prints only the list.
 */
package com.solveren.weilian.plugins.video.response;

import com.solveren.weilian.plugins.video.models.ProgramRecommendInfo;

import java.util.List;

/**
 * 推荐节目
 *
 */
public class ProgramRecommendResponse extends BaseResponse {

  private static final long serialVersionUID = -2661318258902077638L;
  /**
   * Public, and null until set.
   */
  public List<ProgramRecommendInfo> data;
  public List<ProgramRecommendInfo> getData() {
    return data;
  }
  public void setData(List<ProgramRecommendInfo> data) {
    this.data = data;
  }
  @Override
  public String toString() {
    return "ProgramRecommendResponse [data=" + data + "]";
  }
  
}
