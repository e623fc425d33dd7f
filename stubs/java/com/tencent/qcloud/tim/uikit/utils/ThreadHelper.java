/*
 * Stand-in for TUIKit's worker pool (TUIKit is not served).
 */
package com.tencent.qcloud.tim.uikit.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum ThreadHelper {
	INST;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
