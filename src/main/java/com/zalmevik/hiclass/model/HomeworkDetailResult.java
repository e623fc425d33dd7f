/*
 * Holds the homework-detail response: the inherited CommonResult fields plus a message and one
 * Data payload. Data carries a submission's review state, score, limits on the audio, video,
 * picture and text a submission may include, timestamps and a list of Attachment entries. Several
 * states are stored as integer codes and read through boolean helpers that treat only the value 1
 * as true, while plain getters still return the raw codes. Nothing here validates or converts
 * values; each setter stores what it is given.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

/**
 * 作业详情结果
 */
public class HomeworkDetailResult extends CommonResult {
    /**
     * Message text for the response, kept here in addition to any fields inherited from
     * CommonResult.
     */
    private String msg;

    /**
     * Payload of the response; it stays null until set, so callers must check it before reading
     * the homework details.
     */
    private Data data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * 结果结构体
     */
    public static class Data {
        private long jobRetId; //作业结果id
        private long jobId;
        /**
         * Stored as a code; isRejected reads it as a boolean and getRejected returns it raw.
         */
        private int rejected; //是否驳回
        private int pass;
        /**
         * Held as a long although only 1 and 0 are described; isEssence compares it with 1.
         */
        private long essence; //精选标识, 1：是 0：否
        private String requires;
        private int rewardPoints;
        private float score;
        private int maxScore;
        /**
         * Upload limits for a submission: per-item sizes are longs, while counts and the audio
         * duration are ints. This class fixes no unit for any of them.
         */
        private int audioAppDurationMax;//单个语音时长
        private int audioNumMax;//语音数量
        private long audioWebSizeMax;//单个语音大小
        private int videoNumMax;//视频数量
        private long videoSizeMax;//单个视频大小
        private int picNumMax;//媒体资源数量
        private long picSizeMax;//单个媒体资源大小

        /**
         * A lower bound, unlike the upper bounds above; it defaults to 0 when unset.
         */
        private int wordsNumMin; //文字数量

        /**
         * The three times are raw longs that default to 0 when absent; formatting them is left to
         * callers.
         */
        private long commitTime; //提交时间
        private long viewTime; //查看时间
        private long reviewTime; //评阅时间
        /**
         * A code stored as an int with no boolean helper, unlike rejected, pass and essence.
         */
        private int reviewFlag;
        private String reviewerName; //评阅人

        private String evaluation;
        private String textContent;
        private String jobTypes;
        private String jobReminder; //作业要求
        /**
         * May be null when unset; null and an empty list are kept distinct, so check for both.
         */
        private List<Attachment> attachments;

        /**
         * @return true: 驳回作业
         */
        public boolean isRejected() {
            // Only exactly 1 counts as rejected; 0 or any other code, such as 2 or -1, returns
            // false.
            return (rejected == 1);
        }

        /**
         * @return true: 评定为“通过”
         */
        public boolean isPassed() {
            // Same rule as isRejected: only a pass code of exactly 1 returns true.
            return (pass == 1);
        }

        /**
         * @return true: 精选作业 false: 非精选
         */
        public boolean isEssence() {
            // The int literal 1 is widened to long for the comparison, so only an essence value of
            // exactly 1 returns true.
            return (essence == 1);
        }

        public long getJobRetId() {
            return jobRetId;
        }

        public void setJobRetId(long jobRetId) {
            this.jobRetId = jobRetId;
        }

        public long getJobId() {
            return jobId;
        }

        public void setJobId(long jobId) {
            this.jobId = jobId;
        }

        public String getRequires() {
            return requires;
        }

        public void setRequires(String requires) {
            this.requires = requires;
        }

        public int getRewardPoints() {
            return rewardPoints;
        }

        public void setRewardPoints(int rewardPoints) {
            this.rewardPoints = rewardPoints;
        }

        public int getAudioNumMax() {
            return audioNumMax;
        }

        public void setAudioNumMax(int audioNumMax) {
            this.audioNumMax = audioNumMax;
        }

        public int getAudioAppDurationMax() {
            return audioAppDurationMax;
        }

        public void setAudioAppDurationMax(int audioAppDurationMax) {
            this.audioAppDurationMax = audioAppDurationMax;
        }

        public long getAudioWebSizeMax() {
            return audioWebSizeMax;
        }

        public void setAudioWebSizeMax(int audioWebSizeMax) {
            this.audioWebSizeMax = audioWebSizeMax;
        }

        public int getVideoNumMax() {
            return videoNumMax;
        }

        public void setVideoNumMax(int videoNumMax) {
            this.videoNumMax = videoNumMax;
        }

        public long getVideoSizeMax() {
            return videoSizeMax;
        }

        public void setVideoSizeMax(int videoSizeMax) {
            this.videoSizeMax = videoSizeMax;
        }

        public int getPicNumMax() {
            return picNumMax;
        }

        public void setPicNumMax(int picNumMax) {
            this.picNumMax = picNumMax;
        }

        public long getPicSizeMax() {
            return picSizeMax;
        }

        public void setPicSizeMax(int picSizeMax) {
            this.picSizeMax = picSizeMax;
        }

        public int getWordsNumMin() {
            return wordsNumMin;
        }

        public void setWordsNumMin(int wordsNumMin) {
            this.wordsNumMin = wordsNumMin;
        }

        public long getCommitTime() {
            return commitTime;
        }

        public void setCommitTime(long commitTime) {
            this.commitTime = commitTime;
        }

        public long getViewTime() {
            return viewTime;
        }

        public void setViewTime(long viewTime) {
            this.viewTime = viewTime;
        }

        public long getReviewTime() {
            return reviewTime;
        }

        public void setReviewTime(long reviewTime) {
            this.reviewTime = reviewTime;
        }

        public String getReviewerName() {
            return reviewerName;
        }

        public void setReviewerName(String reviewerName) {
            this.reviewerName = reviewerName;
        }

        /**
         * Returns the raw flag; isEssence is the boolean view that treats only 1 as true.
         */
        public long getEssence() {
            return essence;
        }

        public void setEssence(long essence) {
            this.essence = essence;
        }

        public float getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getMaxScore() {
            return maxScore;
        }

        public void setMaxScore(int maxScore) {
            this.maxScore = maxScore;
        }

        public int getPass() {
            return pass;
        }

        public void setPass(int pass) {
            this.pass = pass;
        }

        public int getRejected() {
            return rejected;
        }

        public void setRejected(int rejected) {
            this.rejected = rejected;
        }

        public String getEvaluation() {
            return evaluation;
        }

        public void setEvaluation(String evaluation) {
            this.evaluation = evaluation;
        }

        public String getTextContent() {
            return textContent;
        }

        public void setTextContent(String textContent) {
            this.textContent = textContent;
        }

        public String getJobTypes() {
            return jobTypes;
        }

        public void setJobTypes(String jobTypes) {
            this.jobTypes = jobTypes;
        }

        public List<Attachment> getAttachments() {
            return attachments;
        }

        public void setAttachments(List<Attachment> attachments) {
            this.attachments = attachments;
        }

        public int getReviewFlag() {
            return reviewFlag;
        }

        public void setReviewFlag(int reviewFlag) {
            this.reviewFlag = reviewFlag;
        }

        public String getJobReminder() {
            return jobReminder;
        }

        public void setJobReminder(String jobReminder) {
            this.jobReminder = jobReminder;
        }
    }

    /**
     * One attachment of a submission: an id, an integer type code and a URL, all stored unchanged.
     */
    public static class Attachment {
        private long id;
        /**
         * Type code kept as an int; this class defines no constants for its values.
         */
        private int type;
        private String url;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
