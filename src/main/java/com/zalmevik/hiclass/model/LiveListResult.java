/*
 * Models a live-lesson list response: a total count plus LiveLesson entries, each wrapping base
 * lesson data, replay data and a teacher list. LiveLesson.init() turns these into display values:
 * id, cover URL, title, a localized time range, a localized teacher line, status, room number, and
 * replay URLs with a duration parsed from a JSON string. The derived fields are transient and stay
 * at their null or -1 defaults until init() runs, so callers must call init() before using those
 * getters. Each field is filled only while it still holds its default, so calling init() again
 * leaves fields that already hold a value in place.
 */
package com.zalmevik.hiclass.model;

import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * data stays null until set, so check it before reading the lesson list.
 */
public class LiveListResult extends CommonResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }



    public static class Data {
        /**
         * Held apart from the list; nothing here ties it to the list's size.
         */
        private long totalCount;
        private List<LiveLesson> liveLessonList;

        public long getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(long totalCount) {
            this.totalCount = totalCount;
        }

        public List<LiveLesson> getLiveLessonList() {
            return liveLessonList;
        }

        public void setLiveLessonList(List<LiveLesson> liveLessonList) {
            this.liveLessonList = liveLessonList;
        }
    }

    public static class LiveLesson {
        /**
         * Raw parts of one lesson; any of them may be null, and init() substitutes a default for
         * each missing part.
         */
        private LiveLessonBase liveLesson;
        private Replay playBackInfo;
        private List<CourseDetailModel.Customer> lessonTeacherList;

        /**
         * Display fields derived by init(). Here -1 and null mean "not yet derived", and transient
         * marks them as outside the object's serialized state.
         */
        private transient long id = -1;
        private transient String url = null;
        private transient String title = null;
        private transient String time = null;
        private transient String tutor = null;
        private transient int status = -1;
        private transient String roomNum = null;
        private transient List<String> replayUrls = null;

        /**
         * init() fills this from the base lesson only while it is still 0, so a value set earlier
         * through setPoints is kept.
         */
        private int points = 0; //积分
        /**
         * Filled by init() from the first replay entry with a nonzero duration, unless it is
         * already nonzero.
         */
        private long duration = 0;

        public void init() {
            // With no base lesson, id becomes 0 rather than staying -1, so a later init() does not
            // derive it again.
            if (id == -1) {
                if (liveLesson != null) {
                    id = liveLesson.getId();
                } else {
                    id = 0;
                }
            }

            if (url == null) {
                if (liveLesson != null) {
                    url = liveLesson.getBackgroundUrl();
                } else {
                    url = "";
                }
            }

            if (title == null) {
                if (liveLesson != null) {
                    title = liveLesson.getName();
                } else {
                    title = "";
                }
            }

            // Base-lesson points are used only when positive, so 0 or a negative value there
            // leaves points at 0.
            if (points == 0) {
                if (liveLesson != null && liveLesson.getPoints() > 0) {
                    points = liveLesson.getPoints();
                }
            }

            if (time == null) {
                if (liveLesson != null) {
                    // Both ends are formatted by TimeUtil.getMonthDateHourMinute from the lesson's
                    // start and end times.
                    String start = TimeUtil.getMonthDateHourMinute(liveLesson.getStartTime());
                    String end = TimeUtil.getMonthDateHourMinute(liveLesson.getEndTime());
                    // 同一天结束时只显示结束的时分
                    if (start.substring(0, 5).equals(end.substring(0, 5))) {
                        end = end.substring(6);
                    }
                    // The range is built first with from_to_s_s and then wrapped by live_time_s,
                    // both from the application's resources; with no base lesson, the wrapper gets
                    // "--" instead.
                    String when = HiClassApp.getInstance().getApplicationContext()
                            .getResources().getString(R.string.from_to_s_s, start, end);
                    time = HiClassApp.getInstance().getApplicationContext().getResources()
                            .getString(R.string.live_time_s, when);
                } else {
                    time = HiClassApp.getInstance().getApplicationContext().getResources()
                            .getString(R.string.live_time_s, "--");
                }
            }

            if (tutor == null) {
                // Names are joined with a full-width comma and the trailing one removed. Example:
                // teachers A and B give "A，B，", trimmed to "A，B"; an empty list gives an empty
                // name, while a null list gives "--".
                if (lessonTeacherList != null) {
                    StringBuilder sb = new StringBuilder();
                    for (CourseDetailModel.Customer customer : lessonTeacherList) {
                        // A null name appends the text "null", as StringBuilder does.
                        sb.append(customer.getName());
                        sb.append("，");
                    }
                    String name = sb.toString();
                    // 去掉末尾的分隔符
                    if (name.length() > 0) {
                        name = name.substring(0, name.length() - 1);
                    }
                    tutor = HiClassApp.getInstance().getApplicationContext().getResources()
                            .getString(R.string.live_tutor_s, name);
                } else {
                    tutor = HiClassApp.getInstance().getApplicationContext().getResources()
                            .getString(R.string.live_tutor_s, "--");
                }
            }

            // Only a negative value counts as unset here, so a base lesson with a negative status
            // leaves status negative, and init() reads it again next time.
            if (status < 0) {
                if (liveLesson != null) {
                    status = liveLesson.getStatus();
                } else {
                    status = 0;
                }
            }

            if (roomNum == null) {
                if (liveLesson != null) {
                    roomNum = liveLesson.getRoomNum();
                } else {
                    roomNum = "";
                }
            }

            if (replayUrls == null) {
                // The list is created before parsing, so even with no replay or a parse failure it
                // is non-null and init() will not parse again.
                replayUrls = new ArrayList<>();
                if (playBackInfo != null) {
                    try {
                        // playbackParam must be a JSON array string. Each element is turned back
                        // into text and parsed as an object, and a missing https_playpath_mp4 key
                        // adds an empty string, so the list keeps one entry per element.
                        JSONArray jsonArray = new JSONArray(playBackInfo.getPlaybackParam());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                            String replayUrl = jsonObject.optString("https_playpath_mp4", "");
                            replayUrls.add(replayUrl);
                            // Takes the first element whose duration is nonzero; optLong yields 0
                            // when the key is absent. Example: durations 0, 300 and 450 give 300.
                            if (duration == 0) {
                                duration = jsonObject.optLong("duration", 0);
                            }
                        }
                    } catch (JSONException e) {
                        // On a parse error, URLs added before it stay in the list and the error is
                        // only printed.
                        e.printStackTrace();
                    }
                }
            }
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public long getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public String getTutor() {
            return tutor;
        }

        public int getStatus() {
            return status;
        }

        public String getRoomNum() {
            return roomNum;
        }

        public List<String> getReplayUrls() {
            return replayUrls;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }



    /**
     * Base lesson data as received; init() reads id, name, times, status, room number, background
     * URL and points, but not imGroupId or description.
     */
    public static class LiveLessonBase {
        private long id;
        private String name;
        private long startTime;
        private long endTime;
        private String roomNum;
        private long imGroupId;
        private int status;
        private String backgroundUrl;
        private String description;
        private int points;

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getRoomNum() {
            return roomNum;
        }

        public void setRoomNum(String roomNum) {
            this.roomNum = roomNum;
        }

        public long getImGroupId() {
            return imGroupId;
        }

        public void setImGroupId(long imGroupId) {
            this.imGroupId = imGroupId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getBackgroundUrl() {
            return backgroundUrl;
        }

        public void setBackgroundUrl(String backgroundUrl) {
            this.backgroundUrl = backgroundUrl;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }


    /**
     * Replay data; init() uses only playbackParam, the JSON array string of replay entries.
     */
    public static class Replay {
        private long liveLessonId;
        private String serial;
        private int playbackFlag;
        private String playbackParam;

        public long getLiveLessonId() {
            return liveLessonId;
        }

        public void setLiveLessonId(long liveLessonId) {
            this.liveLessonId = liveLessonId;
        }

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public int getPlaybackFlag() {
            return playbackFlag;
        }

        public void setPlaybackFlag(int playbackFlag) {
            this.playbackFlag = playbackFlag;
        }

        public String getPlaybackParam() {
            return playbackParam;
        }

        public void setPlaybackParam(String playbackParam) {
            this.playbackParam = playbackParam;
        }
    }
}
