package com.zalmevik.hiclass.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * One shared Gson for the app. Parsing never throws: a null, empty or malformed string gives
 * null, which RequestUtil's callers treat as a failed request.
 */
public class GsonUtil {

    private static final GsonUtil INSTANCE = new GsonUtil();

    private final Gson mGson = new Gson();

    private GsonUtil() {
    }

    public static GsonUtil getInstance() {
        return INSTANCE;
    }

    public String toJson(Object object) {
        return mGson.toJson(object);
    }

    public <V> String mapToJson(Map<String, V> map) {
        return mGson.toJson(map);
    }

    public <T> T toObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    /**
     * Reads a JSON object whose values are arrays, e.g. {"0":["a","b"],"5":["c"]}.
     */
    public <T> Map<String, List<T>> toMapList(String json, Class<T> clazz) {
        Type type = TypeToken.getParameterized(Map.class, String.class,
                TypeToken.getParameterized(List.class, clazz).getType()).getType();
        return fromJson(json, type);
    }

    private <T> T fromJson(String json, Type type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return mGson.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }
}
