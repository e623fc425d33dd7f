/*
 * Models a list of recommended courses as a result whose data is a list of RecommendCourse. Each
 * course has an id, object and resource types, a name, a picture URL, a score and a learner count.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class RecommendCourseListResult extends CommonResult {


	private List<RecommendCourse> data;

	/**
	 * Unlike the lazily filled lists in the other models, this returns null when no data was set.
	 */
	public List<RecommendCourse> getData() {
		return data;
	}

	public void setData(List<RecommendCourse> data) {
		this.data = data;
	}

	/**
	 * Declared as an inner, non-static class, so each instance needs an enclosing
	 * RecommendCourseListResult and is created from outside as outer.new RecommendCourse().
	 */
	public class RecommendCourse {
		private long courseKldId;
		private int objectType;//影片类型
		private int resourceType;//资源类型
		private String courseKldName;
		private String picUrl;
		private int score;
		private int learnersNum;

		public long getCourseKldId() {
			return courseKldId;
		}

		public int getObjectType() {
			return objectType;
		}

		public void setObjectType(int objectType) {
			this.objectType = objectType;
		}

		public int getResourceType() {
			return resourceType;
		}

		public void setResourceType(int resourceType) {
			this.resourceType = resourceType;
		}

		public void setCourseKldId(long courseKldId) {
			this.courseKldId = courseKldId;
		}

		public String getCourseKldName() {
			return courseKldName;
		}

		public void setCourseKldName(String courseKldName) {
			this.courseKldName = courseKldName;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}

		public int getLearnersNum() {
			return learnersNum;
		}

		public void setLearnersNum(int learnersNum) {
			this.learnersNum = learnersNum;
		}
	}

}
