/*
 * Groups posts by name: data is a list of groups, each with a groupName and a postList. Each post
 * carries two ids, a name, a pre-post flag held as an int and a progress value held as a double.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class PosMoreModel extends CommonResult {
    private List<PosMoreModel.DataBean> data;
    private String msg;

    public List<PosMoreModel.DataBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public static class DataBean {
        private String groupName;
        private List<PosMoreModel.DataBean.PostListBean> postList;

        public String getGroupName() {
            return groupName;
        }

        public List<PosMoreModel.DataBean.PostListBean> getPostList() {
            return postList;
        }

        public static class PostListBean {
            /**
             * isPrePost is an int rather than a boolean, so callers compare it to values; nothing
             * here defines which values mean yes.
             */
            private int isPrePost;
            /**
             * Each post carries both postId and trainPostId; the getters return them separately
             * and nothing here relates one to the other.
             */
            private long postId;
            private String postName;
            private double taskProgress;
            private long trainPostId;

            public int getIsPrePost() {
                return isPrePost;
            }

            public long getPostId() {
                return postId;
            }

            public String getPostName() {
                return postName;
            }

            public double getTaskProgress() {
                return taskProgress;
            }

            public long getTrainPostId() {
                return trainPostId;
            }
        }
    }
}
