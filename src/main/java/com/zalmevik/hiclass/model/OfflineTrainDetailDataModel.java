/*
 * Models the detail of an offline training as a result wrapping a Data record. The record holds
 * times, level, manager, position, result and conclusion, comment, goal, audience, reward credits
 * and credit hours, certificates, a registration channel, a scene and points. Most members are
 * plain accessors. isClassic and isAssigned derive flags from scene and registChannel, and
 * getCertificateList creates its list on first use, so callers can iterate or add without a null
 * check.
 */
package com.zalmevik.hiclass.model;

import java.util.ArrayList;
import java.util.List;

public class OfflineTrainDetailDataModel extends CommonResult {

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {

		private long id;
		private int trainCat;
		private int trainType;
		private int trainTerminated;
		private String trainName;
		/**
		 * startTime and endTime are longs returned as set, and no check keeps start before end.
		 */
		private long startTime;
		private long endTime;
		private int trainLevel;
		private String trainManager;
		private String trainPos;
		private double trainResult;

		private int trainConclusion;
		private String trainComment;

		private String trainGoal;
		private String trainAudience;//培训成员
		private double rewardCredits;
		private long rewardCreditHours;
		/**
		 * Null until it is set or first read through getCertificateList, which then stores a new
		 * empty list here.
		 */
		private List<Certificate> certificateList;

		private int registChannel;

		/**
		 * 活动场景
		 */
		private String scene;
		private int points;

		public int getPoints() {
			return points;
		}

		public void setPoints(int points) {
			this.points = points;
		}

		public boolean isClassic() {
			// The literal comes first, so a null or unset scene gives false instead of throwing.
			// The match is case-sensitive, so "Classic" also gives false.
			return "classic".equals(scene);
		}

		public boolean isAssigned() {
			// True only when registChannel holds exactly 2. The unset default of 0 and every other
			// value give false.
			return registChannel == 2;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public int getTrainCat() {
			return trainCat;
		}

		public void setTrainCat(int trainCat) {
			this.trainCat = trainCat;
		}

		public int getTrainType() {
			return trainType;
		}

		public void setTrainType(int trainType) {
			this.trainType = trainType;
		}

		public int getTrainTerminated() {
			return trainTerminated;
		}

		public void setTrainTerminated(int trainTerminated) {
			this.trainTerminated = trainTerminated;
		}

		public String getTrainName() {
			return trainName;
		}

		public void setTrainName(String trainName) {
			this.trainName = trainName;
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

		public int getTrainLevel() {
			return trainLevel;
		}

		public void setTrainLevel(int trainLevel) {
			this.trainLevel = trainLevel;
		}

		public String getTrainManager() {
			return trainManager;
		}

		public void setTrainManager(String trainManager) {
			this.trainManager = trainManager;
		}

		public String getTrainPos() {
			return trainPos;
		}

		public void setTrainPos(String trainPos) {
			this.trainPos = trainPos;
		}

		public double getTrainResult() {
			return trainResult;
		}

		public void setTrainResult(double trainResult) {
			this.trainResult = trainResult;
		}

		public int getTrainConclusion() {
			return trainConclusion;
		}

		public void setTrainConclusion(int trainConclusion) {
			this.trainConclusion = trainConclusion;
		}

		public String getTrainComment() {
			return trainComment;
		}

		public void setTrainComment(String trainComment) {
			this.trainComment = trainComment;
		}

		public String getTrainGoal() {
			return trainGoal;
		}

		public void setTrainGoal(String trainGoal) {
			this.trainGoal = trainGoal;
		}

		public String getTrainAudience() {
			return trainAudience;
		}

		public void setTrainAudience(String trainAudience) {
			this.trainAudience = trainAudience;
		}

		/**
		 * The getter and setter pair uses the singular name rewardCredit, while the field it reads
		 * and writes is rewardCredits.
		 */
		public double getRewardCredit() {
			return rewardCredits;
		}

		public void setRewardCredit(double rewardCredit) {
			this.rewardCredits = rewardCredit;
		}

		public long getRewardCreditHours() {
			return rewardCreditHours;
		}

		public void setRewardCreditHours(long rewardCreditHours) {
			this.rewardCreditHours = rewardCreditHours;
		}

		public List<Certificate> getCertificateList() {
			if (certificateList == null) {
				// The new list is stored, so items added through the returned list stay with this
				// record, and later calls return the same list.
				certificateList = new ArrayList<>();
			}
			return certificateList;
		}

		public void setCertificateList(List<Certificate> certificateList) {
			this.certificateList = certificateList;
		}

		public String getScene() {
			return scene;
		}

		public void setScene(String scene) {
			this.scene = scene;
		}
	}

	/**
	 * A certificate entry that pairs an id with a name, as held in Data's certificate list.
	 */
	public static class Certificate {
		private long certId;
		private String certName;

		public long getCertId() {
			return certId;
		}

		public void setCertId(long certId) {
			this.certId = certId;
		}

		public String getCertName() {
			return certName;
		}

		public void setCertName(String certName) {
			this.certName = certName;
		}
	}
}
