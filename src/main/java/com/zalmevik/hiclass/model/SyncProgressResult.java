/*
 * Reports a single synced flag, read through isSynced, which is false unless set by other means.
 */
package com.zalmevik.hiclass.model;

public class SyncProgressResult extends CommonResult {
    private boolean synced;

    public boolean isSynced() {
        return synced;
    }
}
