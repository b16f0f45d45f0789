package com.vellelia.myerp.common;

import java.io.InputStream;

/**
 * Reads and writes configuration files by name. The int argument tells the implementation which
 * kind of file (or which code base) the name belongs to.
 */
public interface IFileResolver {

	public InputStream getInputStream(String fileName, int type) throws Throwable;

	public boolean write(String fileName, byte[] data, int type) throws Throwable;

	public boolean delete(String fileName, int type);

	public void setIgnoreException(boolean ignoreException);

	public String getMapPath(String fileName);

	public String getModulePath(String fileName);
}
