/*
 * Turns a path string into a chain of Elements looked up from the shared FilePathIngoreCase.root,
 * one segment at a time. The walk stops at the first segment not found, or at a file even when
 * segments remain; the unmatched slots stay null. getRealPath then rebuilds a path. If every
 * segment matched, it returns the last Element's stored path. Otherwise it joins the deepest
 * matched Element's path with the remaining input segments unchanged.
 */
package com.vellelia.myerp.common.io;

import com.vellelia.myerp.common.StringUtil;

import java.io.File;
import java.util.ArrayList;

class FilePath {

	Element[] elements; // 存放路径中的所有元素
	String[] paths;		// 存放所有路径
	String orgFilePath;	// 存放原始文件路径

	public FilePath(String filePath) {
		orgFilePath = filePath;
		// Segments are split on both slash and backslash, and null or empty pieces are dropped
		// before the walk.
		paths = StringUtil.split(filePath, "/\\");
		ArrayList<String> tmp = new ArrayList<String>();
		for (String path : paths) {
			if (path != null && path.length() > 0) {
				tmp.add(path);
			}
		}
		paths = tmp.toArray(new String[0]);

		int count = paths.length;
		elements = new Element[count];
		// Every path, relative or absolute, is resolved starting from the root directory.
		Directory parent = FilePathIngoreCase.root;

		for (int i = 0; i < count; i++) {
			Element elm = parent.getElement(paths[i]);
			if (elm != null) {
				elements[i] = elm;
				if (i == count - 1) {
					break;
				}
				if (elm.isFile()) {
					break;
				}
				parent = (Directory) elm;
				continue;
			} else {
				break;
			}
		}
	}

	public String getRealPath() {
		int count = elements.length;
		if (isExist()) {
			return elements[count - 1].path;
		}

		// Example: for "/home/demo/x" with home and demo matched and x missing, lastExistIndex is
		// 1, and the result is "/home/demo/" plus "x".
		int lastExistIndex = count - 1;
		while (lastExistIndex >= 0 && elements[lastExistIndex] == null) {
			lastExistIndex--;
		}

		String result = lastExistIndex >= 0 ? elements[lastExistIndex].path
				: "";
		if (!result.endsWith(File.separator)) {
			result += File.separator;
		}

		for (int i = lastExistIndex + 1; i < count; i++) {
			result += paths[i];
			if (i != count - 1) {
				result += File.separator;
			}
		}

		// A trailing separator on the input is kept, so a directory-style path stays
		// directory-style.
		if (orgFilePath.endsWith(File.separator)) {
			result += File.separator;
		}

		return result;
	}

	/**
	 * 检查文件是否存在本地文件系统中
	 */
	private boolean isExist() {
		int count = elements.length;
		return count != 0 && elements[count - 1] != null;
	}

}
