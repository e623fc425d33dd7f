/*
 * Carries a single int directly in data rather than a nested object; it reads 0 when not set.
 */
package com.zalmevik.hiclass.model;

public class TrainingPositionResult extends CommonResult {
    private int data;

    public int getData() {
        return data;
    }
}
