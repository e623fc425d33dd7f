/*
 * Adds one audit-status string to CommonResult, readable only through its getter.
 */
package com.zalmevik.hiclass.model;

public class FaceAuditResult extends CommonResult {
    private String auditStatus;

    public String getAuditStatus() {
        return auditStatus;
    }
}
