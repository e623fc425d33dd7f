/*
 * Stand-in for Matisse (not served): the kinds of media the picker can offer.
 */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * This enum lists fewer kinds than Matisse's own, which also has 3GPP2 and MPEG-TS video.
 */
public enum MimeType {
	JPEG("image/jpeg"),
	PNG("image/png"),
	GIF("image/gif"),
	BMP("image/bmp"),
	WEBP("image/webp"),
	MPEG("video/mpeg"),
	MP4("video/mp4"),
	QUICKTIME("video/quicktime"),
	THREEGPP("video/3gpp"),
	MKV("video/x-matroska"),
	WEBM("video/webm"),
	AVI("video/avi");

	final String mMimeType;

	MimeType(String mimeType) {
		mMimeType = mimeType;
	}

	boolean isImage() {
		return mMimeType.startsWith("image/");
	}

	public static Set<MimeType> ofImage() {
		return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
	}

	public static Set<MimeType> ofVideo() {
		return EnumSet.of(MPEG, MP4, QUICKTIME, THREEGPP, MKV, WEBM, AVI);
	}

	public static Set<MimeType> ofAll() {
		return EnumSet.allOf(MimeType.class);
	}
}
