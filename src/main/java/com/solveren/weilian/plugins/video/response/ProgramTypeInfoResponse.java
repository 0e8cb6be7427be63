/*
 * Response type carrying a nested list of ProgramSecondInfo beside the BaseResponse fields;
 * toString prints only it.
 */
package com.solveren.weilian.plugins.video.response;

import com.solveren.weilian.plugins.video.models.ProgramSecondInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据栏目ID列表
 *
 */
public class ProgramTypeInfoResponse extends BaseResponse {

  private static final long serialVersionUID = -5450201133173732945L;
  
  /**
   * Starts empty, so getData is non-null unless null is assigned; being public, it can also be
   * replaced directly.
   */
  public List<List<ProgramSecondInfo>> data=new ArrayList<List<ProgramSecondInfo>>();

  public List<List<ProgramSecondInfo>> getData() {
    return data;
  }

  public void setData(List<List<ProgramSecondInfo>> data) {
    this.data = data;
  }

  @Override
  public String toString() {
    return "ProgramTypeInfoResponse [data=" + data + "]";
  }

}
