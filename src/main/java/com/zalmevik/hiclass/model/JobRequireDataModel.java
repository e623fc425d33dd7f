/*
 * Holds duty and demand texts, a trainId, and four double credit values: assignStudyCredit and
 * selfStudyCredit with a my-prefixed counterpart for each.
 */
package com.zalmevik.hiclass.model;

public class JobRequireDataModel extends CommonResult {
    private JobRequireDataModel.Data data;

    public JobRequireDataModel.Data getData() {
        return data;
    }

    public static class Data {
        private double assignStudyCredit;
        private String demand;
        private String duty;
        /**
         * Each my-prefixed value pairs with the unprefixed value of the same kind, so
         * myAssignStudyCredit 1.5 can be set directly against assignStudyCredit 3.0 as doubles.
         */
        private double myAssignStudyCredit;
        private double mySelfStudyCredit;
        private double selfStudyCredit;
        private long trainId;

        public double getAssignStudyCredit() {
            return assignStudyCredit;
        }

        public String getDemand() {
            return demand;
        }

        public String getDuty() {
            return duty;
        }

        public double getMyAssignStudyCredit() {
            return myAssignStudyCredit;
        }

        public double getMySelfStudyCredit() {
            return mySelfStudyCredit;
        }

        public double getSelfStudyCredit() {
            return selfStudyCredit;
        }

        public long getTrainId() {
            return trainId;
        }
    }
}
