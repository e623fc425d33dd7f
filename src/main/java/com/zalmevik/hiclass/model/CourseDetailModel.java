/*
 * Models the detail reply for one course. Data joins the course's BaseInfo, its ControlInfo
 * switches, exercises, recommendations, the last play record and the list of KLDSection entries.
 * Each KLDSection is an expandable node of the com.chad.library adapter node API, and its child
 * nodes are its Course entries, which are leaves, so the sections can feed an expandable list
 * directly. A Course in turn can point to an embedded BaseInfo and to ExamInfo, PostInfo or
 * SceneInfo. CourseInfo and Customer are shared building blocks, and CourseInfo is also used by
 * CourseListModel and CourseListResult.
 */
package com.zalmevik.hiclass.model;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import java.util.List;

public class CourseDetailModel extends CommonResult {
    private CourseDetailModel.Data data;

    public CourseDetailModel.Data getData() {
        return data;
    }

    /**
     * This is the only setter on the outer class. It replaces the whole data block, and passing
     * null makes getData() return null.
     */
    public void setData(CourseDetailModel.Data data) {
        this.data = data;
    }

    /**
     * Names an author. Its customer field reuses Customer, the same type BaseInfo uses for
     * masterLecturer.
     */
    public static class Author {
        private Customer customer;
        private String name;
        private String type;

        public Customer getCustomer() {
            return customer;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Core course record. The same class also serves as the base info inside ExamInfo, so for any
     * one use some fields may be left unset, reading as 0 or null.
     */
    public static class BaseInfo {
        private CourseDetailModel.Author author;
        private String coverPic;
        /**
         * credit is a String, while creditHours and creditHoursUsed are ints. PostInfo stores
         * creditHoursUsed as a String, so moving values between the two needs a conversion.
         */
        private String credit;
        private int creditHours;
        private int creditHoursUsed;
        private String desc;
        private long id;
        private int isFee;
        /**
         * lastAuditCourseKldId is a plain long, so an absent value reads as 0 and cannot be told
         * apart from an id of 0.
         */
        private long lastAuditCourseKldId;
        private long learnersNum;
        private CourseDetailModel.Customer masterLecturer;
        /**
         * The list is returned by reference, so a caller that edits it edits this object. It reads
         * as null when the reply left it out.
         */
        private List<CourseDetailModel.MediaInfo> mediaInfoList;
        private String name;
        private String partnerCode;
        private String playUrl;
        private long points;
        /**
         * Here price and points are longs and score is a long. CourseInfo keeps price as a double
         * and score as a float, so the two course views do not share number formats.
         */
        private long price;
        private long priceId;
        private int resourceType;
        private int rightType;
        private long score;
        private int type;
        private String updateNotice;
        private long userLikeNum;
        private int times;

        public CourseDetailModel.Author getAuthor() {
            return author;
        }

        public String getCoverPic() {
            return coverPic;
        }

        public String getCredit() {
            return credit;
        }

        public int getCreditHours() {
            return creditHours;
        }

        public int getCreditHoursUsed() {
            return creditHoursUsed;
        }

        public String getDesc() {
            return desc;
        }

        public long getId() {
            return id;
        }

        public int getIsFee() {
            return isFee;
        }

        public long getLastAuditCourseKldId() {
            return lastAuditCourseKldId;
        }

        public long getLearnersNum() {
            return learnersNum;
        }

        public CourseDetailModel.Customer getMasterLecturer() {
            return masterLecturer;
        }

        public List<CourseDetailModel.MediaInfo> getMediaInfoList() {
            return mediaInfoList;
        }

        public String getName() {
            return name;
        }

        public String getPartnerCode() {
            return partnerCode;
        }

        public String getPlayUrl() {
            return playUrl;
        }

        public long getPoints() {
            return points;
        }

        public long getPrice() {
            return price;
        }

        public long getPriceId() {
            return priceId;
        }

        public int getResourceType() {
            return resourceType;
        }

        public int getRightType() {
            return rightType;
        }

        public long getScore() {
            return score;
        }

        public int getType() {
            return type;
        }

        public String getUpdateNotice() {
            return updateNotice;
        }

        public long getUserLikeNum() {
            return userLikeNum;
        }

        public int getTimes() {
            return times;
        }
    }

    /**
     * One entry inside a KLDSection. getChildNode always returns null, which the node API reads as
     * no children, so a Course is always a leaf in the expandable tree.
     */
    public static class Course extends BaseNode {
        private CourseDetailModel.BaseInfo courseInfo;
        private ExamInfo examInfo;
        private int isFee;
        private String learningRate;
        private int pass;
        private PostInfo postInfo;
        private CourseDetailModel.SceneInfo sceneInfo;
        /**
         * sectionId and enabled are the only fields with setters, so code can tag a course with a
         * section and switch it on or off after construction. enabled is false until set.
         */
        private long sectionId;
        private int type;
        private boolean enabled;

        @Override
        public List<BaseNode> getChildNode() {
            return null;
        }

        public CourseDetailModel.BaseInfo getCourseInfo() {
            return courseInfo;
        }

        public ExamInfo getExamInfo() {
            return examInfo;
        }

        public int getIsFee() {
            return isFee;
        }

        public String getLearningRate() {
            return learningRate;
        }

        public int getPass() {
            return pass;
        }

        public PostInfo getPostInfo() {
            return postInfo;
        }

        public CourseDetailModel.SceneInfo getSceneInfo() {
            return sceneInfo;
        }

        public long getSectionId() {
            return sectionId;
        }

        public int getType() {
            return type;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setSectionId(long sectionId) {
            this.sectionId = sectionId;
        }
    }

    /**
     * Compact course summary with its own id, name, type, cover, price and score. Recommend wraps
     * it here, and CourseListModel and CourseListResult wrap it for their lists.
     */
    public static class CourseInfo {
        private long courseKLDId;
        private String courseKLDName;
        private int courseKLDType;
        private String coverPic;
        private int isNew;
        private int learnersNum;
        private double price;
        private int resourceType;
        private int rightType;
        private float score;

        public long getCourseKLDId() {
            return courseKLDId;
        }

        public String getCourseKLDName() {
            return courseKLDName;
        }

        public int getCourseKLDType() {
            return courseKLDType;
        }

        public String getCoverPic() {
            return coverPic;
        }

        public int getIsNew() {
            return isNew;
        }

        public int getLearnersNum() {
            return learnersNum;
        }

        public double getPrice() {
            return price;
        }

        public int getResourceType() {
            return resourceType;
        }

        public int getRightType() {
            return rightType;
        }

        public float getScore() {
            return score;
        }
    }

    /**
     * Person record shared by Author.customer and BaseInfo.masterLecturer; positions is a single
     * String.
     */
    public static class Customer {
        private long customerId;
        private String name;
        private String picUrl;
        private String positions;

        public long getCustomerId() {
            return customerId;
        }

        public String getName() {
            return name;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getPositions() {
            return positions;
        }
    }

    /**
     * Top of the detail payload. Every member is a reference, so any part the reply leaves out
     * reads as null, and callers must check each list and block before using it.
     */
    public static class Data {
        private CourseDetailModel.BaseInfo baseInfo;
        private ControlInfo controlInfo;
        private List<CourseDetailModel.Exercise> exerciseList;
        private List<CourseDetailModel.KLDSection> kldSectionList;
        private PlayRecordInfo playRecordInfo;
        private List<CourseDetailModel.Recommend> recommendList;

        public CourseDetailModel.BaseInfo getBaseInfo() {
            return baseInfo;
        }

        public ControlInfo getControlInfo() {
            return controlInfo;
        }

        public List<CourseDetailModel.Exercise> getExerciseList() {
            return exerciseList;
        }

        public List<CourseDetailModel.KLDSection> getKldSectionList() {
            return kldSectionList;
        }

        public PlayRecordInfo getPlayRecordInfo() {
            return playRecordInfo;
        }

        public List<CourseDetailModel.Recommend> getRecommendList() {
            return recommendList;
        }
    }

    public static class Exercise {
        private long exerciseId;
        private String exerciseName;
        private int participantNum;

        public long getExerciseId() {
            return exerciseId;
        }

        public String getExerciseName() {
            return exerciseName;
        }

        public int getParticipantNum() {
            return participantNum;
        }
    }

    /**
     * Expandable section of the course tree; for the node API its children are the Course entries
     * of courseList.
     */
    public static class KLDSection extends BaseExpandNode {
        private int completedTaskNum;
        private List<CourseDetailModel.Course> courseList;
        private long id;
        private int jumpFlag;
        private String learningRate;
        private String name;
        /**
         * orderLearn is a per-section boolean, while ControlInfo carries sectionLearnByOrder for
         * the whole course; nothing here combines the two.
         */
        private boolean orderLearn;

        @Override
        @SuppressWarnings("unchecked")
        public List<BaseNode> getChildNode() {
            // List<Course> is not a List<BaseNode> under Java generics, so the cast passes through
            // List<?>. No copy is made, so the node API works on courseList itself, and a null
            // courseList is returned as null, meaning no children.
            return (List<BaseNode>) (List<?>) courseList;
        }

        public int getCompletedTaskNum() {
            return completedTaskNum;
        }

        public List<CourseDetailModel.Course> getCourseList() {
            return courseList;
        }

        public long getId() {
            return id;
        }

        public int getJumpFlag() {
            return jumpFlag;
        }

        public String getLearningRate() {
            return learningRate;
        }

        public String getName() {
            return name;
        }

        public boolean isOrderLearn() {
            return orderLearn;
        }
    }

    /**
     * One media file of a course. fileId, size, suffixName and url can be set, but definition can
     * only be read, so code can rewrite an entry's location and size but not its definition.
     */
    public static class MediaInfo {
        private int definition;
        private long fileId;
        private long size;
        private String suffixName;
        private String url;

        public int getDefinition() {
            return definition;
        }

        public long getFileId() {
            return fileId;
        }

        public long getSize() {
            return size;
        }

        public String getSuffixName() {
            return suffixName;
        }

        public String getUrl() {
            return url;
        }

        public void setFileId(long fileId) {
            this.fileId = fileId;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setSuffixName(String suffixName) {
            this.suffixName = suffixName;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Wraps one CourseInfo under courseKLDInfo, which reads as null when absent.
     */
    public static class Recommend {
        private CourseDetailModel.CourseInfo courseKLDInfo;

        public CourseDetailModel.CourseInfo getCourseKLDInfo() {
            return courseKLDInfo;
        }
    }

    /**
     * isPassed is an int, not a boolean, and its values are not interpreted here.
     */
    public static class SceneInfo {
        private int isPassed;
        private String name;
        private long sceneTrainId;

        public int getIsPassed() {
            return isPassed;
        }

        public String getName() {
            return name;
        }

        public long getSceneTrainId() {
            return sceneTrainId;
        }
    }

    /**
     * Exam attached to a Course. baseInfo is CourseDetailModel.BaseInfo, not
     * ExamListResult.BaseInfo, and ControlParams here has no examDuration, so the two exam shapes
     * cannot be used for each other.
     */
    public static class ExamInfo {
        private BaseInfo baseInfo;
        private ControlParams controlParams;

        public BaseInfo getBaseInfo() {
            return baseInfo;
        }

        public ControlParams getControlParams() {
            return controlParams;
        }
    }

    /**
     * Join window given as two longs, plus the int values allowTimes and allowViewScore; no order
     * between joinStartTime and joinEndTime is enforced here.
     */
    public static class ControlParams {
        private int allowTimes;
        private int allowViewScore;
        private long joinEndTime;
        private long joinStartTime;

        public int getAllowTimes() {
            return allowTimes;
        }

        public int getAllowViewScore() {
            return allowViewScore;
        }

        public long getJoinEndTime() {
            return joinEndTime;
        }

        public long getJoinStartTime() {
            return joinStartTime;
        }
    }

    /**
     * Post linked to a Course, with its own id, name and credit fields.
     */
    public static class PostInfo {
        private String credit;
        private int creditHours;
        private String creditHoursUsed;
        private long id;
        private String name;

        public String getCredit() {
            return credit;
        }

        public int getCreditHours() {
            return creditHours;
        }

        public String getCreditHoursUsed() {
            return creditHoursUsed;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Switches that apply to the whole course, most of them int flags. collectionFlag and likeFlag
     * have setters, so code can change them after construction, while the other fields keep the
     * values they were built with. showWatermark() reads the boolean of the same name, and
     * watermarkText holds the text.
     */
    public static class ControlInfo {
        private int collectionFlag;
        private int downloadFlag;
        private int jumpFlag;
        private int likeFlag;
        private int notOperatedIntervel;
        private int shareFlag;
        private String watermarkText;
        private boolean sectionLearnByOrder;
        private boolean showWatermark;

        public int getCollectionFlag() {
            return collectionFlag;
        }

        public int getDownloadFlag() {
            return downloadFlag;
        }

        public int getJumpFlag() {
            return jumpFlag;
        }

        public int getLikeFlag() {
            return likeFlag;
        }

        public int getNotOperatedIntervel() {
            return notOperatedIntervel;
        }

        public int getShareFlag() {
            return shareFlag;
        }

        public String getWatermarkText() {
            return watermarkText;
        }

        public boolean isSectionLearnByOrder() {
            return sectionLearnByOrder;
        }

        public void setCollectionFlag(int collectionFlag) {
            this.collectionFlag = collectionFlag;
        }

        public void setLikeFlag(int likeFlag) {
            this.likeFlag = likeFlag;
        }

        public boolean showWatermark() {
            return showWatermark;
        }
    }

    /**
     * Last play position. currentDuration is a long, totalDuration an int, and currentPageNum a
     * separate int. Nothing here computes progress or checks that the current value stays within
     * the total.
     */
    public static class PlayRecordInfo {
        private long courseId;
        private long currentDuration;
        private int currentPageNum;
        private int fileType;
        private int resourceType;
        private long sectionId;
        private int totalDuration;

        public long getCourseId() {
            return courseId;
        }

        public long getCurrentDuration() {
            return currentDuration;
        }

        public int getCurrentPageNum() {
            return currentPageNum;
        }

        public int getFileType() {
            return fileType;
        }

        public int getResourceType() {
            return resourceType;
        }

        public long getSectionId() {
            return sectionId;
        }

        public int getTotalDuration() {
            return totalDuration;
        }
    }
}
