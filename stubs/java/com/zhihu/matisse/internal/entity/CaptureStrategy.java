/*
 * Stand-in for Matisse (not served): where a capture is saved and the FileProvider authority
 * that hands it to the camera app.
 */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
	public final boolean isPublic;
	public final String authority;
	public final String directory;

	/**
	 * @param isPublic  saved under the shared Pictures/Movies folders (when they can be written)
	 *                  rather than this app's own
	 * @param directory the sub-folder there
	 */
	public CaptureStrategy(boolean isPublic, String authority, String directory) {
		this.isPublic = isPublic;
		this.authority = authority;
		this.directory = directory;
	}
}
