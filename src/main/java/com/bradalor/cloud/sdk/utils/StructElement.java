package com.bradalor.cloud.sdk.utils;

/**
 * One element of a Struct: a single byte-sized value that is filled from a byte or a char.
 */
public class StructElement {
    private int value;

    public StructElement() {
    }

    public StructElement(byte value) {
        this.value = value;
    }

    public void setValue(byte value) {
        this.value = value;
    }

    public void setValue(char value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public byte[] toBytes() {
        return new byte[]{(byte) value};
    }
}
