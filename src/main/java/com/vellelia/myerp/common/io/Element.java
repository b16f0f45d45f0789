package com.vellelia.myerp.common.io;

/**
 * An entry of the cached file tree: a file or a directory, with its name and its path on disk.
 */
abstract class Element {
	String name;
	String path;

	public abstract boolean isFile();
}
