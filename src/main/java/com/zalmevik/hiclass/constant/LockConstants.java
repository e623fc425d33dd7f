/*
 * Gathers lock-screen settings and the two lookup tables for its ten bundled default images. The
 * static block fills both tables when the class loads. Nested classes group string and integer
 * codes for image source, network use, favourites, subscriptions and ad events.
 */
package com.zalmevik.hiclass.constant;

import java.util.HashMap;

public class LockConstants {

    public static final String CACHE_DIR="lockscreen";
    public static final String DEFAULT_CACHE_DIR="default_screens";
    public static final String ENCODE="UTF-8";
    public static final int SDK_VERSION=50;
    public static final int DATATYPE_XML=0;
    public static final int DATATYPE_JSON=1;
    public static final String DEFAULT_CHANNEL_ICON="offline_channel_icon_1.png";
    /**
     * Both maps are keyed by the same image file names; one maps to a title key and the other to a
     * detail key.
     */
    public static final HashMap<String, String> DEFAULT_IMGS_TITLE= new HashMap<>();
    public static final HashMap<String, String> DEFAULT_IMGS_CONTENT= new HashMap<>();
    static {
        // The image index starts at 0 but the key number is one higher. For example, at i = 0 the
        // loop maps default_img0.jpg to lock_default1_title and lock_default1_detail, and at i = 9
        // it maps default_img9.jpg to lock_default10_title and lock_default10_detail.
        for (int i = 0; i < 10; i++) {
            String image = "default_img"+i+".jpg";
            String title = "lock_default"+(i+1)+"_title";
            String content = "lock_default"+(i+1)+"_detail";

            DEFAULT_IMGS_TITLE.put(image, title);
            DEFAULT_IMGS_CONTENT.put(image, content);
        }
    }


    /**
     * All the values are lowercase words except ALL_NET_EXCEPT_AD, which is written in uppercase.
     */
    public static class ImgFrom{
        public static final String CUSTOM="custom";
        public static final String DEFAULTIMG="default";
        public static final String TOUTIAO="toutiao";
        public static final String YIKE="yike";
        public static final String AD="ad";
        public static final String ALL_NET_EXCEPT_AD="ALL_NET_EXCEPT_AD";
    }
    public static class NetStatus{
        public static final int ONLY_WIFI=0;
        public static final int CAN_USE_DATA=1;
    }
    public static class FavStatus{
        public static final int UNFAV=0;
        public static final int FAVED=1;
    }
    public static class SubStatus{
        public static final int UNSUB=0;
        public static final int SUBED=1;
    }
    public static class AD{
        public static final int SHOW=1;
        public static final int CLICK=2;
    }
}
