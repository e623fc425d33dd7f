/*
 * Holds a list of AuditResult.Auditor entries under data.employeeList; this class adds no employee
 * fields, so the nested type decides what each entry carries.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class SearchEmployeeResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<AuditResult.Auditor> employeeList;

        public List<AuditResult.Auditor> getEmployeeList() {
            return employeeList;
        }
    }
}
