/*
 * Exposes a single employeeCertId string through a getter; nothing here writes it, so it stays
 * null unless set by other means.
 */
package com.zalmevik.hiclass.model;

public class ParamsModel {
    private String employeeCertId;

    public String getEmployeeCertId() {
        return employeeCertId;
    }
}
