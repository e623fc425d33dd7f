/*
 * Holds the polling settings for payment queries inside a result's Response: max times, delay, max
 * query minutes and interval, each with a fallback default.
 */
package com.zalmevik.hiclass.model;

public class PayQueryPollPolicy extends CommonResult {

	private Response response;

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public static class Response {

		private int maxTimes;

		private int delay;

		private int maxQueryMinutes;

		private int interval;

		private static final int DEFAULT_MAX_TIMES = 300;
		private static final int DEFAULT_DELAY = 0;
		private static final int DEFAULT_MAX_QUERY_MINUTES = 15;
		private static final int DEFAULT_INTERVAL = 3;

		public int getMaxTimes() {
			// A zero or negative count is replaced by 300 and written back, so once read, the
			// field holds the default.
			if (maxTimes <= 0) {
				maxTimes = DEFAULT_MAX_TIMES;
			}
			return maxTimes;
		}

		public void setMaxTimes(int maxTimes) {
			this.maxTimes = maxTimes;
		}

		public int getDelay() {
			// Only negatives are replaced here, so a delay of 0 is kept as given.
			if (delay < 0) {
				delay = DEFAULT_DELAY;
			}
			return delay;
		}

		public void setDelay(int delay) {
			this.delay = delay;
		}

		public int getMaxQueryMinutes() {
			if (maxQueryMinutes <= 0) {
				maxQueryMinutes = DEFAULT_MAX_QUERY_MINUTES;
			}
			return maxQueryMinutes;
		}

		public void setMaxQueryMinutes(int maxQueryMinutes) {
			this.maxQueryMinutes = maxQueryMinutes;
		}

		public int getInterval() {
			// Zero or negative becomes 3, written back the same way.
			if (interval <= 0) {
				interval = DEFAULT_INTERVAL;
			}
			return interval;
		}

		public void setInterval(int interval) {
			this.interval = interval;
		}
	}
}
