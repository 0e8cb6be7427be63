/*
 * Response type whose payload is a list of AdImageInfo, carried beside the BaseResponse fields;
 * toString prints only that list.
 */
package com.solveren.weilian.plugins.video.response;

import com.solveren.weilian.plugins.video.models.AdImageInfo;

import java.util.List;

public class AdImageResponse extends BaseResponse {

  private static final long serialVersionUID = -1124633068645330937L;
  /**
   * Stays null until setData runs.
   */
  private List<AdImageInfo> data;

  public void setData(List<AdImageInfo> data) {
    this.data = data;
  }

  public List<AdImageInfo> getData() {
    return data;
  }

  @Override
  public String toString() {
    return "AdImageResponse [data=" + data + "]";
  }

}
