/*
 * Wraps one appraisal record whose content and judgment fields hold JSON text; the getters parse
 * that text with GsonUtil on first use and keep the parsed form for later calls.
 */
package com.zalmevik.hiclass.model;

import android.text.TextUtils;

import com.zalmevik.hiclass.util.GsonUtil;

import java.util.List;
import java.util.Map;

public class TrainAppraiseResultModel extends CommonResult {

    public Appraise data;

    public static class Appraise {
        public long id;
        public long sceneId;
        public String content;
        public int language;
        public String judgment;

        private Content content1;
        private Map<String, List<String>> judgment1;
        /**
         * Returns the cached Content once parsed; empty content returns null without caching, and
         * a null parse result leaves the next call to parse again.
         */
        public Content getContent() {
            if (content1 != null) {
                return content1;
            }
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            content1 = GsonUtil.getInstance().toObject(content, Content.class);
            return content1;
        }

        /**
         * Looks up the list for a rate by its decimal string key, so rate 4 reads key "4"; if that
         * is absent and rate is not 0 it falls back to key "0", and a missing "0" yields null.
         */
        public List<String> getJudgment(int rate) {
            if (TextUtils.isEmpty(judgment)) {
                return null;
            }
            if (judgment1 == null) {
                judgment1 = GsonUtil.getInstance().toMapList(judgment, String.class);
            }
            // A null parse result is not cached, so each later call parses again.
            if(judgment1 == null) {
                return null;
            }
            List<String> value = judgment1.get(String.valueOf(rate));
            if (value == null && rate != 0) {
                value = judgment1.get("0");
            }
            return value;
        }
    }

    public static class Content {
        public String title;
        public List<ContentItem> content;
    }

    public static class ContentItem {
        public String title;
        public String text;
        public int score;
        public int type;
        public int required;
    }
}
