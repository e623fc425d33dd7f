package com.zalmevik;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

/** The JS side of a plug-in call: keeps what the module answers, in order. */
public class JsCallback implements UniJSCallback {
	public final List<String> answers = new ArrayList<>();

	@Override
	public void invoke(Object data) {
		answers.add(String.valueOf(data));
	}

	@Override
	public void invokeAndKeepAlive(Object data) {
		answers.add(String.valueOf(data));
	}

	public String last() {
		return answers.isEmpty() ? null : answers.get(answers.size() - 1);
	}
}
