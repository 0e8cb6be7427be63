/*
 * Maps a MIME type to a message-type code by prefix: "image/png" gives 2, "audio/amr" gives 3, and
 * anything else, including null, gives 5.
 */
package com.solveren.im.utils;

/**
 * mime 类型转消息类型: 2 图片, 3 语音, 5 其它文件
 */
public class MimeTypeUtil {

    public static int convertToCmType(String mimeType) {
        if (mimeType != null) {
            if (mimeType.startsWith("image")) {
                return 2;
            } else if (mimeType.startsWith("audio")) {
                return 3;
            }
        }
        return 5;
    }
}
