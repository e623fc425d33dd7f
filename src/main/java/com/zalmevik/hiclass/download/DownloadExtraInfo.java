/*
 * Packs download options (a video flag, a multi-list flag and a list of media entries) into a JSON
 * string and rebuilds them from one. The string constructor reads the same keys that toJsonString
 * writes, so a round trip keeps both flags and each entry's file id, size, URL and suffix name.
 */
package com.zalmevik.hiclass.download;

import com.zalmevik.hiclass.model.CourseDetailModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadExtraInfo {
    /**
     * Defaults to true, and keeps that value when the parsed JSON has no matching key.
     */
    private boolean isVideo = true;
    public boolean isMultiList = false;
    public List<CourseDetailModel.MediaInfo> mediaInfoList;
    /**
     * On malformed JSON the exception is only printed: the flags keep whatever was read so far,
     * and mediaInfoList stays null if parsing failed before it was created, or is partly filled if
     * a later array element is not an object.
     */
    public DownloadExtraInfo(String extraInfo) {
        try {
            JSONObject jsonObj = new JSONObject(extraInfo);
            isVideo = jsonObj.optBoolean("DOWNLOAD_KEY_VIDEO", true);
            isMultiList = jsonObj.optBoolean("DOWNLOAD_KEY_LIST_MULTI", false);
            JSONArray listArray = jsonObj.optJSONArray("OBJ_LIST");
            mediaInfoList = new ArrayList<>();
            if (listArray != null && listArray.length() > 0) {
                for(int i = 0; i < listArray.length(); i++) {
                    CourseDetailModel.MediaInfo info = new CourseDetailModel.MediaInfo();
                    JSONObject infoJsonObj = listArray.getJSONObject(i);
                    // Missing fields become 0 or an empty string through the opt getters instead
                    // of throwing.
                    info.setFileId(infoJsonObj.optLong("FILEID"));
                    info.setSize(infoJsonObj.optLong("SIZE"));
                    info.setUrl(infoJsonObj.optString("URL"));
                    info.setSuffixName(infoJsonObj.optString("SUFFIXNAME"));

                    mediaInfoList.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves mediaInfoList null, so toJsonString writes no OBJ_LIST for such an instance.
     */
    public DownloadExtraInfo(boolean isVideo) {
        this.isVideo = isVideo;

    }

    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("DOWNLOAD_KEY_VIDEO", isVideo);
            jsonObject.put("DOWNLOAD_KEY_LIST_MULTI", isMultiList);

            // A null or empty list writes no OBJ_LIST key; the parsing constructor turns that back
            // into an empty list, not null.
            if( mediaInfoList != null && mediaInfoList.size() > 0) {
                JSONArray listArray = new JSONArray();
                for(int i = 0; i < mediaInfoList.size(); i++) {
                    CourseDetailModel.MediaInfo info = mediaInfoList.get(i);
                    JSONObject infoJsonObj = new JSONObject();
                    infoJsonObj.put("FILEID", info.getFileId());
                    infoJsonObj.put("SIZE", info.getSize());
                    infoJsonObj.put("URL", info.getUrl());
                    infoJsonObj.put("SUFFIXNAME", info.getSuffixName());
                    listArray.put(infoJsonObj);
                }
                jsonObject.put("OBJ_LIST", listArray);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws; callers then get an empty string rather than null.
        return "";
    }
}
