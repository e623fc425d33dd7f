package com.ju.lib.utils.jsonxml;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * JSON reading by a reflected type (Gson), beside JsonUtil's class-based parsing.
 */
public class JsonUtil1 {
	private static final Gson GSON = new Gson();

	public static Object fromJson(Reader reader, Type type) {
		return GSON.fromJson(reader, type);
	}
}
