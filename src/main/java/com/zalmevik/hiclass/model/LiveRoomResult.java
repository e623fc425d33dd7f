/*
 * Models a live-room response: the result carries a Data holder, which carries one LiveRoom with
 * its status, room number, name, group and channel numbers, partner code, playback position and a
 * playback parameter string. Plain getters and setters hold these values. The only derived value
 * is the replay URL list, which getReplayUrls builds from the JSON text in playbackParam each time
 * it is called.
 */
package com.zalmevik.hiclass.model;

import com.zalmevik.hiclass.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomResult extends CommonResult {


    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private LiveRoom liveRoom;

        public LiveRoom getLiveRoom() {
            return liveRoom;
        }

        public void setLiveRoom(LiveRoom liveRoom) {
            this.liveRoom = liveRoom;
        }
    }

    public static class LiveRoom {

        private int status;
        private String roomNum;
        private String name;
        private long imGroupId;
        private int lessonChannel;
        private String partnerCode;
        private long currentPosition = 0;
        private String playbackParam;
        private List<String> replayUrls;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getRoomNum() {
            return roomNum;
        }

        public void setRoomNum(String roomNum) {
            this.roomNum = roomNum;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getImGroupId() {
            return imGroupId;
        }

        public void setImGroupId(long imGroupId) {
            this.imGroupId = imGroupId;
        }

        public int getLessonChannel() {
            return lessonChannel;
        }

        public void setLessonChannel(int lessonChannel) {
            this.lessonChannel = lessonChannel;
        }

        public String getPartnerCode() {
            return partnerCode;
        }

        public void setPartnerCode(String partnerCode) {
            this.partnerCode = partnerCode;
        }

        public long getCurrentPosition() {
            return currentPosition;
        }

        public void setCurrentPosition(long currentPosition) {
            this.currentPosition = currentPosition;
        }

        public String getPlaybackParam() {
            return playbackParam;
        }

        public void setPlaybackParam(String playbackParam) {
            this.playbackParam = playbackParam;
        }

        // Parses the playback JSON array and collects each entry's mp4 URL
        public List<String> getReplayUrls() {
            // The list is rebuilt and the field replaced on every call, so no earlier result or
            // edit to a returned list carries over. An empty or unset parameter yields an empty
            // list.
            replayUrls = new ArrayList<>();
            if (!StringUtil.isEmpty(getPlaybackParam())) {
                try {
                    JSONArray array = new JSONArray(getPlaybackParam());
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is turned back into text and parsed again as an object, so
                        // an element that is not a JSON object throws here.
                        JSONObject jsonObject = new JSONObject(array.get(i).toString());
                        // A missing key adds an empty string, so the list keeps one entry per
                        // element: [{"https_playpath_mp4":"a"},{}] gives ["a", ""].
                        replayUrls.add(jsonObject.optString("https_playpath_mp4", ""));
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed, and the URLs gathered before it are still
                    // returned.
                    e.printStackTrace();
                }
            }
            return replayUrls;
        }
    }
}
