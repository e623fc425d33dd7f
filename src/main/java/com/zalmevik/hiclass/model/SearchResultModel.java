/*
 * Holds one page of search results: data carries a content list, a pageNum and a totalNum. Each
 * Content entry describes one resource with a title, cover, department, id, learner count, price,
 * score and several int codes, all read-only.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class SearchResultModel extends CommonResult {
    private SearchResultModel.Data data;

    public SearchResultModel.Data getData() {
        return data;
    }

    public static class Content {
        private String coverPic;
        private String dept;
        private long id;
        /**
         * isNew is an int rather than a boolean; nothing here defines which values count as new.
         */
        private int isNew;
        private int kldType;
        private int learnersNum;
        private double price;
        /**
         * kldType, resourceType and rightType are three separate int codes; nothing here links
         * them.
         */
        private int resourceType;
        private int rightType;
        /**
         * score is a float while price is a double, so the two keep different precision; a float
         * holds about seven significant digits.
         */
        private float score;
        private String title;

        public String getCoverPic() {
            return coverPic;
        }

        public String getDept() {
            return dept;
        }

        public long getId() {
            return id;
        }

        public int getIsNew() {
            return isNew;
        }

        public int getKldType() {
            return kldType;
        }

        public int getLearnersNum() {
            return learnersNum;
        }

        public double getPrice() {
            return price;
        }

        public int getResourceType() {
            return resourceType;
        }

        public int getRightType() {
            return rightType;
        }

        public float getScore() {
            return score;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class Data {
        private List<SearchResultModel.Content> content;
        private int pageNum;
        /**
         * totalNum is stored apart from content; nothing here checks it against the number of
         * entries returned, and pageNum is read as given.
         */
        private int totalNum;

        public List<SearchResultModel.Content> getContent() {
            return content;
        }

        public int getPageNum() {
            return pageNum;
        }

        public int getTotalNum() {
            return totalNum;
        }
    }
}
