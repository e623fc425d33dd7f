/*
 * Provides static copy helpers between char arrays, byte arrays and StructElement arrays for
 * subclasses, which must implement init. The two-array overloads copy the shorter of the two
 * lengths by delegating to the overload with an explicit count. The offset overloads copy up to
 * length items and stop early once the source index passes the source end, with no check on
 * destination bounds.
 */
package com.bradalor.cloud.sdk.utils;

/**
 * 结构体基类，提供数组与 StructElement 之间的拷贝方法
 */
public abstract class Struct {

    /**
     * 初始化数据
     */
    protected abstract void init();


    /**
     * char转换为 StructElement 对象
     */
    public static void arrayCopy(char[] chars, StructElement[] elements) {
        int length = Math.min(chars.length, elements.length);
        arrayCopy(chars, elements, length);
    }

    /**
     * char 转换为 StructElement对象
     */
    public static void arrayCopy(char[] chars, StructElement[] elements, int length) {
        for (int i = 0; i < length; i++) {
            // Writes into existing elements, so every slot below length must already hold a
            // StructElement; arraySwitch creates new ones instead.
            elements[i].setValue(chars[i]);
        }
    }

    /**
     * byte转换为 StructElement 对象
     */
    public static void arrayCopy(byte[] bytes, StructElement[] elements) {
        int length = Math.min(bytes.length, elements.length);
        arrayCopy(bytes, elements, length);
    }

    /**
     * byte转换为 StructElement 对象
     */
    public static void arrayCopy(byte[] bytes, StructElement[] elements, int length) {
        for (int i = 0; i < length; i++) {
            elements[i].setValue(bytes[i]);
        }
    }

    /**
     * char转换为char对象
     */
    public static void arrayCopy(char[] chars, char[] elements) {
        int length = Math.min(chars.length, elements.length);
        arrayCopy(chars, elements, length);
    }

    /**
     * char 转换为char对象
     */
    public static void arrayCopy(char[] chars, char[] elements, int length) {
        for (int i = 0; i < length; i++) {
            elements[i] = chars[i];
        }
    }

    /**
     * StructElement 对象转换为byte
     */
    public static void arrayCopy(StructElement[] elements, byte[] bytes) {
        int length = Math.min(elements.length, bytes.length);
        arrayCopy(elements, bytes, length);
    }

    /**
     * StructElement 对象转换为 byte
     */
    public static void arrayCopy(StructElement[] elements, byte[] bytes, int length) {
        for (int i = 0; i < length; i++) {
            // Keeps only the first byte that toBytes returns for each element and drops any
            // further bytes.
            bytes[i] = elements[i].toBytes()[0];//获取byte
        }
    }

    /**
     * StructElement 对象转换为 char
     */
    public static void arrayCopy(StructElement[] elements, char[] chars) {
        int length = Math.min(elements.length, chars.length);
        arrayCopy(elements, chars, length);
    }

    /**
     * StructElement 对象转换为 char
     */
    public static void arrayCopy(StructElement[] elements, char[] chars, int length) {
        for (int i = 0; i < length; i++) {
            chars[i] = (char) elements[i].getValue();
        }
    }

    /**
     * byte 对象转换为 StructElement
     */
    public static void arraySwitch(byte[] bytes, StructElement[] elements) {
        int length = Math.min(bytes.length, elements.length);
        arraySwitch(bytes, elements, length);
    }

    /**
     * byte 对象转换为 StructElement
     */
    public static void arraySwitch(byte[] bytes, StructElement[] elements, int length) {
        for (int i = 0; i < length; i++) {
            // Replaces slots with new elements instead of updating them.
            elements[i] = new StructElement(bytes[i]);
        }

        // StructElement 子类多余存储空间的设置
        for (int i = length; i < elements.length; i++) {
            elements[i] = new StructElement();
        }
    }

    /**
     * 将char对象转换为 byte
     */
    public static void arrayCopy(char[] elements, int startIndex, byte[] bytes, int bytesStart, int length) {
        for (int i = 0; i < length; i++) {
            int index = startIndex + i;
            // Stops at the source end: with 4 elements, startIndex 2 and length 5, only indices 2
            // and 3 are copied, to bytesStart and bytesStart+1.
            if (index >= elements.length) {
                break;
            }
            // A char cast to byte keeps its low 8 bits, so char 0x0141 becomes byte 0x41.
            bytes[bytesStart + i] = (byte) elements[index];
        }
    }

    /**
     * 将byte转换成char对象
     */
    public static void arrayCopy(byte[] bytes, int startIndex, char[] elements, int elementsStart, int length) {
        for (int i = 0; i < length; i++) {
            int index = startIndex + i;
            if (index >= bytes.length) {
                break;
            }
            // A byte cast to char is sign-extended, so byte 0xF0 becomes char 0xFFF0, not 0x00F0.
            elements[elementsStart + i] = (char) bytes[index];
        }
    }

    /**
     * 将byte转换成byte
     */
    public static void arrayCopy(byte[] bytes1, int startIndex, byte[] bytes2, int bytesStart, int length) {
        for (int i = 0; i < length; i++) {
            int index = startIndex + i;
            if (index >= bytes1.length) {
                break;
            }
            bytes2[bytesStart + i] = bytes1[index];
        }
    }

    /**
     * 将StructElement 转换成byte
     */
    public static void arrayCopy(StructElement[] elements, int startIndex, byte[] bytes, int bytesStart, int length) {
        for (int i = 0; i < length; i++) {
            int index = startIndex + i;
            if (index >= elements.length) {
                break;
            }
            bytes[bytesStart + i] = (byte) elements[index].getValue();
        }
    }

    /**
     * byte转换成 StructElement
     */
    public static void arrayCopy(byte[] bytes, int startIndex, StructElement[] elements, int elementsStart, int length) {
        for (int i = 0; i < length; i++) {
            int index = startIndex + i;
            if (index >= bytes.length) {
                break;
            }
            // Updates existing elements, so every destination slot from elementsStart onward must
            // be non-null.
            elements[elementsStart + i].setValue(bytes[index]);
        }
    }
}
