/*
 * Resolves configuration files only by reading them from one local directory: the path lookups
 * return null, delete and write return false, and the ignore-exception switch has no effect.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.io.FilePathIngoreCase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/** 
 * 从本地配置目录读取文件，不支持写入和删除
 */
public class BillDesignerLocalConfigResolver implements IFileResolver {
	private String configPath = null;

	public BillDesignerLocalConfigResolver(String localPath) {
		this.configPath = localPath;
	}

	@Override
	public String getMapPath(String corpGUID) {
		return null;
	}

	@Override
	public String getModulePath(String ModuleName) {
		return null;
	}

	@Override
	public boolean delete(String fileName, int fileType) {
		return false;
	}

	@Override
	public InputStream getInputStream(String fileName, int fileType)
			throws FileNotFoundException {
		// The file type is not used; the name is joined to configPath and passed through
		// FilePathIngoreCase.getPath, so a missing file throws FileNotFoundException and the
		// caller must close the returned stream.
		fileName = configPath + File.separatorChar + fileName;
		File file = new File(FilePathIngoreCase.getPath(fileName));
		InputStream input = new FileInputStream(file);
		return input;
	}

	@Override
	public boolean write(String ServerPath, byte[] content, int fileType) {
		return false;
	}

	@Override
	public void setIgnoreException(boolean ignoreException) {

	}

}
