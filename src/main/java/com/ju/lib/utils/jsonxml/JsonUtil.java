/*
 * Converts between JSON text and Java objects, mainly through LoganSquare, with one Gson-backed
 * reader for reflected types. Each LoganSquare wrapper first returns null if any argument is null,
 * then delegates and turns a caught IOException into a printed stack trace and a null result. The
 * parse methods also log the failure through LogUtil under TAG with the JSON_FILTER code; the
 * serialize methods only print the trace. The only shared state is the single Gson instance used
 * by fromJson.
 */
package com.ju.lib.utils.jsonxml;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.google.gson.Gson;
import com.ju.lib.utils.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Every LoganSquare method returns null both for a null argument and for a failed conversion, so
 * callers cannot tell the two cases apart. fromJson reads with Gson and does not catch.
 */
public class JsonUtil {

    /**
     * *JSON解析异常Code定义
     * 统一为：005{JSON_XX}
     * code 位数：1到3为模块，4到5为模块内子模块，6为模块异常类型
     */
    public final static class DataJsonFailCode {

        private static final String DATAJSON = "005";

        /**
         * Builds "005" + "02" + "0" = "005020": module 005, sub-module 02, exception type 0,
         * following the digit layout described above.
         */
        public static final String JSON_FILTER = DATAJSON + "02" + "0";

    }

    /**
     * Resolves to "JsonUtil" and tags every parse failure log entry.
     */
    private final static String TAG = JsonUtil.class.getSimpleName();

    private static final Gson GSON = new Gson();

    /**
     * 将json输入流转化为object相应的对象
     */
    public static <E> E parse(InputStream inputStream, Class<E> jsonObjectClass) {
        // Checking before delegating means a null stream or class never reaches LoganSquare and
        // gives null without any logging.
        if (inputStream == null || jsonObjectClass == null) {
            return null;
        }
        try {
            return LoganSquare.parse(inputStream, jsonObjectClass);
        } catch (IOException e) {
            e.printStackTrace();
            // All parse overloads log the same message and code, so the log entry alone does not
            // tell which overload failed.
            LogUtil.e(TAG, "JSONException parseFilterData", DataJsonFailCode.JSON_FILTER, e);
        }
        // Reached only after a caught IOException, since a successful parse returns from inside
        // the try.
        return null;
    }

    /**
     * 将json字符串转化为object相应的对象
     */
    public static <E> E parse(String jsonObjectData, Class<E> jsonObjectClass) {
        if (jsonObjectData == null || jsonObjectClass == null) {
            return null;
        }

        try {
            return LoganSquare.parse(jsonObjectData, jsonObjectClass);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "JSONException parseFilterData", DataJsonFailCode.JSON_FILTER, e);
        }
        return null;
    }

    /**
     * 将json数组字符串转化为相应数组类型（list）
     */
    public static <E> List<E> parseList(String jsonListObjectData, Class<E> jsonListObjectClass) {
        if (jsonListObjectData == null || jsonListObjectClass == null) {
            return null;
        }

        try {
            // The element class is passed separately because erasure hides E at runtime; the text
            // is expected to be a top-level JSON array.
            return LoganSquare.parseList(jsonListObjectData, jsonListObjectClass);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "JSONException parseFilterData", DataJsonFailCode.JSON_FILTER, e);
        }
        return null;
    }

    /**
     * 将json对象字符串转换为map
     */
    public static <E> Map<String, E> parseMap(String jsonMapObjectData, Class<E> jsonMapObjectClass) {
        if (jsonMapObjectData == null || jsonMapObjectClass == null) {
            return null;
        }

        try {
            // Field names of the top-level JSON object become map keys, and each value is
            // converted to E.
            return LoganSquare.parseMap(jsonMapObjectData, jsonMapObjectClass);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "JSONException parseFilterData", DataJsonFailCode.JSON_FILTER, e);
        }
        return null;
    }

    /**
     * 嵌套类型的解析方法
     */
    public static <E> E parse(String jsonObjectData, ParameterizedType<E> jsonObjectType) {
        if (jsonObjectData == null || jsonObjectType == null) {
            return null;
        }
        try {
            // The ParameterizedType carries a full generic type, such as a wrapper of a list,
            // which a plain Class cannot express.
            return LoganSquare.parse(jsonObjectData, jsonObjectType);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "JSONException parseFilterData", DataJsonFailCode.JSON_FILTER, e);
        }
        return null;
    }

    /**
     * 将对象序列化为json字符串
     */
    public static <E> String serialize(E object) {
        if (object == null) {
            return null;
        }

        try {
            // This overload alone also catches NullPointerException, so such a failure here also
            // ends in a null result.
            return LoganSquare.serialize(object);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 将list对象序列化为json字符串
     */
    public static <E> String serialize(List<E> object, Class<E> clazz) {
        if (object == null || clazz == null) {
            return null;
        }

        try {
            // Like parseList, the class stands in for the element type that erasure removes from
            // the list.
            return LoganSquare.serialize(object, clazz);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 将map对象序列化为json字符串
     */
    public static <E> String serialize(Map<String, E> object, Class<E> clazz) {
        if (object == null || clazz == null) {
            return null;
        }

        try {
            return LoganSquare.serialize(object, clazz);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 将嵌套的对象序列化为json字符串
     */
    public static <E> String serialize(E object, ParameterizedType<E> parameterizedType) {
        if (object == null || parameterizedType == null) {
            return null;
        }

        try {
            return LoganSquare.serialize(object, parameterizedType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * JSON reading by a reflected type (Gson), beside the class-based parsing above.
     */
    public static Object fromJson(Reader reader, Type type) {
        // The Type may be generic, for example one built with Gson's TypeToken; the result is a
        // plain Object that the caller must cast.
        return GSON.fromJson(reader, type);
    }

}
