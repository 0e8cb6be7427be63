/*
 * Response type carrying a flat list of ProgramSecondInfo beside the BaseResponse fields; toString
 * prints only the list.
 */
package com.solveren.weilian.plugins.video.response;

import com.solveren.weilian.plugins.video.models.ProgramSecondInfo;

import java.util.ArrayList;
import java.util.List;

public class ProgramsResponse extends BaseResponse {

  private static final long serialVersionUID = 7645146261723650406L;
  
  /**
   * Starts empty rather than null; setData replaces the list itself.
   */
  public List<ProgramSecondInfo> data = new ArrayList<ProgramSecondInfo>();

  public List<ProgramSecondInfo> getData() {
    return data;
  }

  public void setData(List<ProgramSecondInfo> data) {
    this.data = data;
  }

  @Override
  public String toString() {
    return "ProgramsResponse [data=" + data + "]";
  }


}
