/*
 * Holds a list of CommunityPostModel entries under data.list, reusing that type for each post;
 * callers must check data for null before reading the list.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class SearchPostResult extends CommonResult {
    private SearchPostResult.Data data;

    public SearchPostResult.Data getData() {
        return data;
    }

    public static class Data {
        private List<CommunityPostModel> list;

        public List<CommunityPostModel> getList() {
            return list;
        }
    }
}
