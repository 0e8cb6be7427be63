/*
 * Result holder with a code, a message, an untyped payload and a string-to-boolean invite map.
 */
package com.solveren.im.entry;

import java.util.Map;

/**
 * 操作结果: resultCode 0 成功, 1 失败, 2 未确认
 */
public class SEIMResponse {
    public int resultCode;
    public String message;
    public Object object;
    public Map<String, Boolean> inviteResult;
}
