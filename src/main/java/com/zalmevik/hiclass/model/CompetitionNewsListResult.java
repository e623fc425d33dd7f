/*
 * Carries a list of competition news items together with a total count. Each item has a name, a
 * cover picture, a detail URL, a view count, a template type and an effect time held as a long.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class CompetitionNewsListResult extends CommonResult {
    private CompetitionNewsListResult.Data data;

    public CompetitionNewsListResult.Data getData() {
        return data;
    }

    public static class CompetitionNews {
        private String coverPic;
        private String detailUrl;
        private long effectTime;
        private long id;
        private String name;
        private int pageViews;
        private int templateType;

        public String getCoverPic() {
            return coverPic;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public long getEffectTime() {
            return effectTime;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPageViews() {
            return pageViews;
        }

        public int getTemplateType() {
            return templateType;
        }
    }

    public static class Data {
        private List<CompetitionNewsListResult.CompetitionNews> newsList;
        /**
         * totalNum arrives as its own value and is not worked out from newsList, so it need not
         * equal newsList.size(). If the data block is missing, getData() returns null and neither
         * value can be read.
         */
        private int totalNum;

        public List<CompetitionNewsListResult.CompetitionNews> getNewsList() {
            return newsList;
        }

        public int getTotalNum() {
            return totalNum;
        }
    }
}
