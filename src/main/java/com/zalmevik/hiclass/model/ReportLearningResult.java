/*
 * Models the reply to a learning report: its Data carries credit hours and credit hours used as
 * ints, and the credit as a String, all returned as set.
 */
package com.zalmevik.hiclass.model;

public class ReportLearningResult extends CommonResult {


	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		private int creditHours; //学时
		/**
		 * Kept as text, so callers must parse it before doing arithmetic.
		 */
		private String credit; //学分
		private int creditHoursUsed; //学时已用

		public int getCreditHours() {
			return creditHours;
		}

		public void setCreditHours(int creditHours) {
			this.creditHours = creditHours;
		}

		public String getCredit() {
			return credit;
		}

		public void setCredit(String credit) {
			this.credit = credit;
		}

		public int getCreditHoursUsed() {
			return creditHoursUsed;
		}

		public void setCreditHoursUsed(int creditHoursUsed) {
			this.creditHoursUsed = creditHoursUsed;
		}
	}
}
