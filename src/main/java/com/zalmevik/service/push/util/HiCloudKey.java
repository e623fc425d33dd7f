package com.zalmevik.service.push.util;

import com.zalmevik.hiclass.util.HiCloudKey2;

/**
 * The push server's signatures: the body's MD5 the requests carry, and the check of the
 * server's signed replies (HiCloudKey2's).
 */
public class HiCloudKey extends HiCloudKey2 {
    public static String encyptStringMD5(String content) {
        return com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey.encyptStringMD5(content);
    }
}
