/*
 * Caches one directory's entries in a HashMapKeyIgnoreCase so path segments can be looked up by
 * name. The map is filled lazily on the first lookup. A lookup that misses rebuilds the whole map
 * from a fresh directory listing and tries once more. Directory paths always end with
 * File.separator, and child paths are built by appending the child's name to that path.
 */
package com.vellelia.myerp.common.io;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.io.File;
import java.io.FileFilter;

class Directory extends Element {
	// 子目录及文件列表
	HashMapKeyIgnoreCase<Element> children;

	public Directory(String name, String path) {
		this.name = name;
		this.path = path;
	}

	@Override
	public boolean isFile() {
		return false;
	}

	public Directory getDirectory(String name) {
		Element result = getElement(name);
		if (result != null && !result.isFile()) {
			return (Directory) result;
		}
		return null;
	}

	public File_ getFile_(String name) {
		Element result = getElement(name);
		if (result != null && result.isFile()) {
			return (File_) result;
		}
		return null;
	}

	public Element getElement(String name) {
		if (children == null) {
			load();
		}
		Element result = children.get(name);
		// 未找到时，重新加载文件结构
		if (result == null) {
			// A miss triggers one full rescan, so entries created since the last load are found; a
			// name that is still absent returns null, but only after a full listing.
			load();
			result = children.get(name);
		}
		return result;
	}

	private void load() {
		children = new HashMapKeyIgnoreCase<Element>();
		File file = new File(path);
		// 过滤器仅用于遍历目录内容并填充 children，本身不返回任何文件
		file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				synchronized (Directory.class) {
					String name = pathname.getName();
					if (pathname.isDirectory()) {
						// A child directory's path keeps the trailing separator so its own
						// children can append names directly, e.g. path "/home/" with name "demo"
						// gives "/home/demo/".
						children.put(name, new Directory(name, path + name + File.separator));
					} else {
						children.put(name, new File_(name, path + name));
					}
				}
				return false;
			}
		});
	}

}
