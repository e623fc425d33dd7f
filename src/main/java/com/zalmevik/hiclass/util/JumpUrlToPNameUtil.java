/*
 * Rewrites a JSON object string so that a "packageName" key, if present, holds this app's package
 * name; all other keys are kept. Input that is not a JSON object yields "".
 */
package com.zalmevik.hiclass.util;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpUrlToPNameUtil {

    private static final String PACKAGENAME = "packageName";

    public static String jumpUrlToStr(Context mContext,String str){
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(str);
            for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String jsonKey = (String) iterator.next();
                if (PACKAGENAME.equals(jsonKey)){
                    // Replacing the value of an existing key does not add or remove keys, so the
                    // key iteration can continue.
                    jsonObject.put(PACKAGENAME, mContext.getApplicationContext().getPackageName());
                }
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
