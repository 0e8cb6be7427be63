/*
 * A named roster group holding its contacts and a separately kept online count.
 */
package com.solveren.im.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * 花名册分组
 */
public class SEIMGroup {
    public String groupName;
    public List<SEIMUserInfo> userInfos = new ArrayList<SEIMUserInfo>();
    public int onlineUserCount;
}
