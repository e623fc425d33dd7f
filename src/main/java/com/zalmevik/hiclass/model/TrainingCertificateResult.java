/*
 * Holds a list of certificates directly in data, not wrapped in a further object; each certificate
 * carries only a name.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class TrainingCertificateResult extends CommonResult {
    private List<TrainingCertificateResult.Certificate> data;

    public List<TrainingCertificateResult.Certificate> getData() {
        return data;
    }

    public static class Certificate {
        private String name;

        public String getName() {
            return name;
        }
    }
}
