/*
 * Byte-array helpers: concat joins two arrays into a new one, and noPadding cuts an array to a
 * length or, when none is given, drops trailing zero bytes.
 */
package com.zalmevik.hiclass.util;

public class ArrayUtils {

    public static byte[] concat(byte[] src1, byte[] src2) {
        if (src1 == null || src2 == null) {
            return null;
        }
        byte[] dest = new byte[src1.length + src2.length];
        System.arraycopy(src1, 0, dest, 0, src1.length);
        System.arraycopy(src2, 0, dest, src1.length, src2.length);
        return dest;
    }


    public static byte[] noPadding(byte[] source, int length) {
        if (source == null) {
            return null;
        }
        byte[] dest = null;
        if (length > 0) {
            if (source.length > length) {
                dest = new byte[length];
                System.arraycopy(source, 0, dest, 0, length);
            } else {
                // Not longer than length: the same array is returned, not a copy.
                dest = source;

            }
        } else {
            int len = paddingIndex(source);
            // All-zero input gives -1 here and a null result; {5,7,0,0} gives 2, hence {5,7}.
            if (len > 0) {
                dest = new byte[len];
                System.arraycopy(source, 0, dest, 0, len);
            }
        }
        return dest;
    }


    private static int paddingIndex(byte[] bytes) {
        for (int i = bytes.length - 1; i >= 0; i--) {
            if (bytes[i] != 0) {
                return i + 1;
            }
        }
        return -1;
    }
}
