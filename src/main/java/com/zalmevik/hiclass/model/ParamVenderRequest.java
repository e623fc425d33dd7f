/*
 * Carries one code value that can only be written, through setCode; nothing here reads it back.
 */
package com.zalmevik.hiclass.model;

public class ParamVenderRequest {
    private String code;

    public void setCode(String code) {
        this.code = code;
    }
}
