package com.ju.lib.utils.log;

import android.util.Log;

/**
 * Logging for the ju libraries: a tag and any number of message parts, joined by spaces;
 * a Throwable among the parts is logged with its stack trace.
 */
public class LogUtil {
	private LogUtil() {
	}

	public static void v(String tag, Object... parts) {
		print(Log.VERBOSE, tag, parts);
	}

	public static void d(String tag, Object... parts) {
		print(Log.DEBUG, tag, parts);
	}

	public static void i(String tag, Object... parts) {
		print(Log.INFO, tag, parts);
	}

	public static void w(String tag, Object... parts) {
		print(Log.WARN, tag, parts);
	}

	public static void e(String tag, Object... parts) {
		print(Log.ERROR, tag, parts);
	}

	private static void print(int priority, String tag, Object... parts) {
		StringBuilder sb = new StringBuilder();
		Throwable thrown = null;
		for (Object part : parts) {
			if (part instanceof Throwable) {
				thrown = (Throwable) part;
			}
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(part);
		}
		if (thrown != null) {
			sb.append('\n').append(Log.getStackTraceString(thrown));
		}
		Log.println(priority, tag, sb.toString());
	}
}
