/*
 * Collects the fields of one learning-record report: who is learning, which training, task,
 * knowledge item and file, and how far playback or paging has got. Most fields start at -1, or 0
 * for elapsed times, so unset values can be told apart, and most setters store values directly. A
 * few setters derive other fields: setSectionId also picks sourceType, setMediaType and
 * setTrainParentType translate incoming codes, and the setTarget overloads copy ids, types and
 * status from course, comment, training-stage or schedule objects. Each instance also gets a
 * random studyId when built, and canJumpToDetail records whether the last course target had the
 * detail it needed.
 */
package com.zalmevik.hiclass.model;

import com.zalmevik.hiclass.util.RightsUtil;
import com.zalmevik.hiclass.util.Utils;

import java.io.Serializable;

/**
 * Serializable, so instances can be written with Java serialization; every instance field here is
 * a primitive or a String.
 */
public class LearningRecordReport implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = -1043567718949056666L;
	
	/**
	 * File type codes written by setMediaType; 4 is not among them, and any unlisted media type
	 * falls back to FILE_TYPE_DOC.
	 */
	public static final int FILE_TYPE_VIDEO = 1;
	public static final int FILE_TYPE_AUDIO = 2;
	public static final int FILE_TYPE_DOC = 3;
	public static final int FILE_TYPE_SCORM = 5;

	private long customerId = -1;// 用户ID

	private long trainInfoId = -1;// 培训项目ID

	private long taskId = -1;// 任务ID

	private long sectionId = -1;// 阶段ID

	private long courseKLDId = -1;// 所属知识库ID，公开课时必填

	private int courseIsFee = 0;// 记录课程是否付费（公开课时必填）

	private long kldId = -1;// 知识库ID

	private int kldType = -1;// 知识库类型

	/**
	 * The task setTarget overloads fill this from the exam or work status when the task type is 3
	 * or 4; otherwise it keeps its earlier value.
	 */
	private int status = -1;// 状态

	private int parentType = -1;// 父资源类型

	/**
	 * setSectionId also overwrites this, so set it after the section whenever a specific value is
	 * needed.
	 */
	private int sourceType = -1;// 来源类型：1我的课程、2首页推荐、3搜索、4首页热门、5首页新增、6培训、7项目培训、69推广页

	private long childId = -1;// 子资源id

	private int childType = -1;// 子资源类型

	private long fileId = -1;// 文件id

	private int fileType = -1;// 文件类型：1视频、2音频、3文档、null通知公告

	private int fileCategory = -1;// 文件分类（用当前上传打点时同样数字定义）

	private long startTime = -1;// 打开时间戳

	private long endTime = -1;// 退出时间戳

	private int currentPage = -1;// 现在到第几页

	private int totalPage = -1;// 一共有多少页

	private long costTime = 0;// 使用时间

	private long currentDuration = 0;// 现在观看到的时长

	private long totalDuration = -1;// 总共时长

	private long learnTime = 0;// 阶段性学习时长(客户端使用)

	private int kldCreditHours = -1;// 学习课时

	/**
	 * Empty string by default, unlike the -1 defaults elsewhere, so it is only null if
	 * setCredit(null) is called.
	 */
	private String credit = "";// 学分

	private long points = -1;// 积分

	private int completeFlag = -1;

	/**
	 * Generated once per instance at construction; there is no setter, so it stays fixed for the
	 * object's life.
	 */
	private String studyId = Utils.genRandomId();

	private boolean report = true;//是否上报
	private int userRight = RightsUtil.RightType.RIGHT_VENDER_OFF;
	/**
	 * Changed only by setTarget(CourseDetailModel.Course); the other setTarget overloads leave it
	 * as it is, and it has no plain setter.
	 */
	private boolean canJumpToDetail = true;
	private String accessToken; // access_token
	private String noteTitle;

	private long specialAreaId = -1; //公开课专区id

	public int getUserRight() {
		return userRight;
	}

	public void setUserRight(int userRight) {
		this.userRight = userRight;
	}

	public boolean isCanJumpToDetail() {
		return canJumpToDetail;
	}

	public boolean isReport() {
		return report;
	}

	public void setReport(boolean report) {
		this.report = report;
	}

	public LearningRecordReport() {
		super();
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public long getTrainInfoId() {
		return trainInfoId;
	}

	public void setTrainInfoId(long trainInfoId) {
		this.trainInfoId = trainInfoId;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getSectionId() {
		return sectionId;
	}

	/**
	 * 阶段/分类，同时决定来源类型
	 */
	public void setSectionId(long sectionId) {
		this.sectionId = sectionId;
		// Any positive id picks source 6, while 0 and the -1 default pick 7. Example:
		// setSectionId(12) gives sourceType 6, and setSectionId(0) gives 7.
		if (sectionId > 0) {
			sourceType = 6;
		} else {
			sourceType = 7;
		}
	}

	// 将培训任务类型映射为上报用的父资源类型
	public void setTrainParentType(int type) {
		// Unlisted codes, such as 5 or 11, map to -1, the value the field starts with. Example:
		// type 3 gives parentType 4, 6 and 7 both give 2, and 19 and 20 map to themselves.
		switch (type) {
		case 1:
			setParentType(6);
			break;
		case 2:
			setParentType(7);
			break;
		case 6:
		case 7:
			setParentType(2);
			break;
		case 3:
			setParentType(4);
			break;
		case 4:
			setParentType(1);
			break;
		case 8:
			setParentType(11);
			break;
		case 9:
			setParentType(12);
			break;
		case 10:
			setParentType(13);
			break;
		case 12:
			setParentType(17);
			break;
		case 19:
			setParentType(19);
			break;
		case 20:
			setParentType(20);
			break;
		default:
			setParentType(-1);
			break;
		}
	}

	public long getCourseKLDId() {
		return courseKLDId;
	}

	public void setCourseKLDId(long courseKLDId) {
		this.courseKLDId = courseKLDId;
	}

	public int getCourseIsFee() {
		return courseIsFee;
	}

	public void setCourseIsFee(int courseIsFee) {
		this.courseIsFee = courseIsFee;
	}

	public long getKldId() {
		return kldId;
	}

	public void setKldId(long kldId) {
		this.kldId = kldId;
	}

	public String getNoteTitle() {
		return noteTitle;
	}

	public void setNoteTitle(String noteTitle) {
		this.noteTitle = noteTitle;
	}

	public int getKldType() {
		return kldType;
	}

	public void setKldType(int kldType) {
		this.kldType = kldType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getParentType() {
		return parentType;
	}

	public void setParentType(int parentType) {
		this.parentType = parentType;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public long getChildId() {
		return childId;
	}

	public void setChildId(long childId) {
		this.childId = childId;
	}

	public int getChildType() {
		return childType;
	}

	public void setChildType(int childType) {
		this.childType = childType;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setMediaType(int mediaType) {
		// Example: mediaType 5 gives FILE_TYPE_SCORM, while 3, 4 or 0 all give FILE_TYPE_DOC.
		if (mediaType == 1) {
			this.fileType = FILE_TYPE_VIDEO;//视频
		} else if (mediaType == 2) {
			this.fileType = FILE_TYPE_AUDIO;//音频
		} else if (mediaType == 5) {
			this.fileType = FILE_TYPE_SCORM;//压缩包SCORM
		} else {
			this.fileType = FILE_TYPE_DOC;//默认文档
		}
	}

	public int getFileCategory() {
		return fileCategory;
	}

	public void setFileCategory(int fileCategory) {
		this.fileCategory = fileCategory;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public long getCostTime() {
		return costTime;
	}

	public void setCostTime(long costTime) {
		this.costTime = costTime;
	}

	public long getCurrentDuration() {
		return currentDuration;
	}

	public void setCurrentDuration(long currentDuration) {
		this.currentDuration = currentDuration;
	}

	public long getLearnTime() {
		return learnTime;
	}

	public void setLearnTime(long learnTime) {
		this.learnTime = learnTime;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(long totalDuration) {
		this.totalDuration = totalDuration;
	}

	public int getKldCreditHours() {
		return kldCreditHours;
	}

	public void setKldCreditHours(int kldCreditHours) {
		this.kldCreditHours = kldCreditHours;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public long getPoints() {
		return points;
	}

	public void setPoints(long points) {
		this.points = points;
	}

	public int getCompleteFlag() {
		return completeFlag;
	}

	public void setCompleteFlag(int completeFlag) {
		this.completeFlag = completeFlag;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setTarget(CourseDetailModel.Course course) {
        // A null course clears canJumpToDetail and leaves every other field untouched.
        if (course == null) {
            canJumpToDetail = false;
            return;
        }
        canJumpToDetail = true;
        // The parent type comes straight from the course type, unlike the task overloads, which
        // translate it through setTrainParentType.
        setParentType(course.getType());
        setSectionId(course.getSectionId());
        // Runs after setSectionId, so the sourceType that call chose is replaced by 6 whatever the
        // section id was.
        setSourceType(6);
        // Only parent types 4, 7, 15 and 18 can keep canJumpToDetail true, and each needs its
        // matching nested info. When that info is missing, the method returns early with childId
        // and childType left as before.
        switch (getParentType()) {
        case 4:
            if (course.getExamInfo() == null || course.getExamInfo().getBaseInfo() == null) {
                canJumpToDetail = false;
                return;
            }
            setChildId(course.getExamInfo().getBaseInfo().getId());
            break;
        case 7:
            if (course.getCourseInfo() == null) {
                canJumpToDetail = false;
                return;
            }
            setChildId(course.getCourseInfo().getId());
            // Only the course case also sets childType, taken from the resource type of the course
            // info.
            setChildType(course.getCourseInfo().getResourceType());
            break;
        case 15:
            if (course.getSceneInfo() == null) {
                canJumpToDetail = false;
                return;
            }
            setChildId(course.getSceneInfo().getSceneTrainId());
            break;
        case 18:
            if (course.getPostInfo() == null) {
                canJumpToDetail = false;
                return;
            }
            setChildId(course.getPostInfo().getId());
            break;
        default:
            // Other types keep the parentType, sectionId and sourceType already set above, but
            // canJumpToDetail is cleared.
            canJumpToDetail = false;
            break;
		}
	}

	public void setTarget(CommentsMineResult.ObjectInfo info) {
		// info must be non-null, since its getters are called directly; parentType is copied
		// untranslated and canJumpToDetail is not touched.
		setParentType(info.getType());
		setChildId(info.getId());
		setChildType(info.getResourceType());
	}

	/**
	 * 培训项目任务点复合类型
	 */
	public void setTarget(TrainingDetailListResult.StageAction action) {
		// taskId is stored before the type is translated. status changes only for task type 3
		// (getExamStatus) or 4 (getWorkStatus), so other types keep any earlier status.
		setTaskId(action.getTaskId());
		setTrainParentType(action.getTaskType());
		setChildId(action.getResourceId());
		setChildType(action.getResourceType());
		setNoteTitle(action.getTaskName());
		if (action.getTaskType() == 3) {
            setStatus(action.getExamStatus());
        } else if (action.getTaskType() == 4) {
            setStatus(action.getWorkStatus());
        }
	}

	public void setTarget(ScheduleResult.Task task) {
		setTaskId(task.getTaskId());
		// A resource id of 0 or less falls back to the task id. Example: resourceId 0 with taskId
		// 88 gives childId 88, while resourceId 5 gives 5.
		setChildId(task.getResourceId() <= 0 ? task.getTaskId() : task.getResourceId());
		setChildType(task.getResourceType());
		setTrainParentType(task.getTaskType());
		setNoteTitle(task.getTaskName());
        // Same status rule as the stage-action overload: type 3 uses getExamStatus and type 4 uses
        // getWorkStatus.
        if (task.getTaskType() == 3) {
            setStatus(task.getExamStatus());
        } else if (task.getTaskType() == 4) {
            setStatus(task.getWorkStatus());
        }
	}

	public long getSpecialAreaId() {
		return specialAreaId;
	}

	public void setSpecialAreaId(long specialAreaId) {
		this.specialAreaId = specialAreaId;
	}

	public String getStudyId() {
		return studyId;
	}
}
