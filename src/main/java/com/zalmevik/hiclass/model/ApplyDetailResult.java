/*
 * Holds one application's details inside a CommonResult. Apply has private fields, no setters and
 * no constructor, so its values can only be set by reflection after construction. Its getters
 * return the raw values without checks or conversion. Apply is also the element type of
 * ApplyListResult's list, so one change here affects both responses.
 */
package com.zalmevik.hiclass.model;

public class ApplyDetailResult extends CommonResult {
    /**
     * Stays null when never set, and getData does no check, so callers handle null.
     */
    private ApplyDetailResult.Apply data;

    public ApplyDetailResult.Apply getData() {
        return data;
    }

    /**
     * Shared with ApplyListResult.Data, whose rows are Apply objects as well.
     */
    public static class Apply {
        private boolean canAbandon;
        /**
         * The times are longs whose unit this class does not fix; no code here checks that the
         * start time comes before the end time.
         */
        private long abandonEndTime;
        private long acceptAuditProcessId;
        private int applicationsNumber;
        /**
         * approvalStatus, registerStatus, status and userRegisterStatus are int codes whose values
         * are not defined in this class.
         */
        private int approvalStatus;
        private long auditProcessInstanceId;
        private long createdTime;
        private String curApproverName;
        private String description;
        private long endTime;
        private int enrollmentNumber;
        private String expelReason;
        private long giveUpTime;
        private long id;
        /**
         * limit is kept as text, so a reader that needs a number has to parse it.
         */
        private String limit;
        private String name;
        private String noPassReason;
        private String personInCharge;
        private int registerApplyNum;
        private int registerStatus;
        private long startTime;
        private int status;
        private long trainId;
        private int userRegisterStatus;
        private boolean matchRequest;
        private boolean train;
        private boolean needApproval;

        /**
         * Boolean getters use mixed names: canAbandon(), isMatchRequest(), isTrain() and
         * needApproval().
         */
        public boolean canAbandon() {
            return canAbandon;
        }

        public long getAbandonEndTime() {
            return abandonEndTime;
        }

        public long getAcceptAuditProcessId() {
            return acceptAuditProcessId;
        }

        public int getApplicationsNumber() {
            return applicationsNumber;
        }

        public int getApprovalStatus() {
            return approvalStatus;
        }

        public long getAuditProcessInstanceId() {
            return auditProcessInstanceId;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public String getCurApproverName() {
            return curApproverName;
        }

        public String getDescription() {
            return description;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getEnrollmentNumber() {
            return enrollmentNumber;
        }

        public String getExpelReason() {
            return expelReason;
        }

        public long getGiveUpTime() {
            return giveUpTime;
        }

        public long getId() {
            return id;
        }

        public String getLimit() {
            return limit;
        }

        public String getName() {
            return name;
        }

        public String getNoPassReason() {
            return noPassReason;
        }

        public String getPersonInCharge() {
            return personInCharge;
        }

        public int getRegisterApplyNum() {
            return registerApplyNum;
        }

        public int getRegisterStatus() {
            return registerStatus;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getStatus() {
            return status;
        }

        public long getTrainId() {
            return trainId;
        }

        public int getUserRegisterStatus() {
            return userRegisterStatus;
        }

        public boolean isMatchRequest() {
            return matchRequest;
        }

        public boolean isTrain() {
            return train;
        }

        public boolean needApproval() {
            return needApproval;
        }
    }
}
