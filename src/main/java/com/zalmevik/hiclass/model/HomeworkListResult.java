/*
 * Holds a homework list. Data pairs a WorkInfo (cover picture, end time, name) with a list of
 * JobRet entries, one per job, each with status, scores, commit time and flags. JobRet keeps
 * rejected as an int and also offers isRejected, which reduces that int to a boolean.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class HomeworkListResult extends CommonResult {
    private HomeworkListResult.Data data;

    public HomeworkListResult.Data getData() {
        return data;
    }

    /**
     * Replaces the payload as a whole; the inner job list and work info have no setters of their
     * own.
     */
    public void setData(HomeworkListResult.Data data) {
        this.data = data;
    }

    public static class Data {
        private List<HomeworkListResult.JobRet> jobRetList;
        private WorkInfo workInfo;

        public List<HomeworkListResult.JobRet> getJobRetList() {
            return jobRetList;
        }

        public WorkInfo getWorkInfo() {
            return workInfo;
        }
    }

    public static class JobRet {
        private long commitTime;
        private long jobId;
        private int jobStatus;
        /**
         * Scores are floats and can hold fractions, such as a score of 7.5 against a maxScore of
         * 10.
         */
        private float maxScore;
        private String name;
        /**
         * Kept as an int beside the boolean flags, so getRejected returns the raw number while
         * isRejected reduces it.
         */
        private int rejected;
        private float score;
        private int scoreType;
        private boolean essence;
        private boolean passed;
        private boolean timeout;

        public long getCommitTime() {
            return commitTime;
        }

        public long getJobId() {
            return jobId;
        }

        public int getJobStatus() {
            return jobStatus;
        }

        public float getMaxScore() {
            return maxScore;
        }

        public String getName() {
            return name;
        }

        public int getRejected() {
            return rejected;
        }

        public float getScore() {
            return score;
        }

        public int getScoreType() {
            return scoreType;
        }

        public boolean isEssence() {
            return essence;
        }

        public boolean isPassed() {
            return passed;
        }

        /**
         * Only exactly 1 counts as rejected: 1 gives true, while 0, 2 or -1 all give false.
         */
        public boolean isRejected() {
            return rejected == 1;
        }

        public boolean isTimeout() {
            return timeout;
        }
    }

    public static class WorkInfo {
        private String coverPic;
        private long endTime;
        private String workName;

        public String getCoverPic() {
            return coverPic;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getWorkName() {
            return workName;
        }
    }
}
