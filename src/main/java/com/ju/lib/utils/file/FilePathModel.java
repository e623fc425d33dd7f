package com.ju.lib.utils.file;

/**
 * A parsed file uri: its full path, its file name and the kind of file.
 */
public class FilePathModel {
	public final String path;
	public final String name;
	public final FilePathConstants.Type type;

	public FilePathModel(String path, String name, FilePathConstants.Type type) {
		this.path = path;
		this.name = name;
		this.type = type;
	}
}
