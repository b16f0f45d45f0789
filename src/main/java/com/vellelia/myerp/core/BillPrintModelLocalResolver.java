/*
 * Serves print templates from a local directory per subdirectory, one cached instance each in a
 * static map. getInputStream downloads a missing template through BillPrintModelRemoteResolver for
 * the same subdirectory, writes it locally, then opens the local file, so later reads skip the
 * remote call. The constructor creates the directory so writes can assume it exists. delete,
 * getMapPath and getModulePath return fixed values.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class BillPrintModelLocalResolver implements IFileResolver {
	
	/**
	 * Set once by the constructor; it is the map key and selects the remote resolver.
	 */
	private String subDirectory = "";
	/**
	 * Created lazily on the first getInstance call, keyed by subdirectory.
	 */
	private static HashMap instances;

	private BillPrintModelLocalResolver(final String subDirectory) {
		this.subDirectory = subDirectory;
		final String localPrintDir = this.getLocalPrintDir();
		final File dir;
		if (!(dir = new File(localPrintDir)).exists()) {
			dir.mkdirs();
		}
	}

	private String getLocalPrintDir() {
		String suffix = StringUtil.isBlankOrNull(subDirectory) ? "" : (subDirectory + File.separator);
		// Web middle-tier deployments insert Module and SCM before Print, while others put Print
		// directly under the config path plus subdirectory.
		if (App.isWebMid()) {
			return App.getLocalConfigPath() + File.separator + suffix + File.separator + "Module"
					+ File.separator + "SCM" + File.separator + "Print" + File.separator;
		}
		return App.getLocalConfigPath() + File.separator + suffix + File.separator + "Print" + File.separator;
	}

	/**
	 * FilePathIngoreCase resolves the joined path, so the name is matched inside the print
	 * directory rather than used verbatim.
	 */
	public String getPrintModelLocalPath(String printName) {
		return FilePathIngoreCase.getPath(getLocalPrintDir() + printName);
	}

	private String ensureLocalTemplate(final String printName, final boolean absolute) {
		final String localPath = this.getPrintModelLocalPath(printName);
		final File file = new File(localPath);
		if (!file.exists()) {
			// fetching the stream copies the remote template to the local path
			try {
				final InputStream inputStream;
				(inputStream = this.getInputStream(printName, -1)).close();
			} catch (final IOException e) {
				throw BKException.dealEx(e);
			}
		}

		return localPath;
	}

	public String ensureLocalAbsTemplateFileName(final String printName) {
		return this.ensureLocalTemplate(printName, true);
	}

	/**
	 * The mode is passed only to the remote resolver; once a local copy exists it is opened
	 * regardless of mode.
	 */
	@Override
	public InputStream getInputStream(String printName, int mode) {
		try {
			String localPath = this.getPrintModelLocalPath(printName);
			File file;
			if (!(file = new File(localPath)).exists()) {
				BillPrintModelRemoteResolver remoteResolver;
				InputStream remoteStream = (remoteResolver = BillPrintModelRemoteResolver.getInstance(subDirectory)).getInputStream(printName,
						mode);
				FileUtil.writeInputStreamToFile(remoteStream, localPath);
			}
			return new FileInputStream(new File(localPath));
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Caches one resolver per subdirectory, so the directory creation in the constructor happens
	 * at most once per key.
	 */
	public static BillPrintModelLocalResolver getInstance(final String subdirectory) {
		if (instances == null) {
			instances = new HashMap();
		}
		if (!instances.containsKey(subdirectory)) {
			instances.put(subdirectory, new BillPrintModelLocalResolver(subdirectory));
		}
		return (BillPrintModelLocalResolver) instances.get(subdirectory);
	}

	/**
	 * Overwrites any existing local template; an IOException is printed and not rethrown.
	 */
	public void createPrintTemplate(String printName, final InputStream stream) {
		final String localPath = this.getPrintModelLocalPath(printName);
		try {
			FileUtil.writeInputStreamToFile(stream, localPath);
		} catch (final IOException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public boolean write(String path, byte[] data, int mode) {
        FileOutputStream stream = null;
        try {
           String localPath = this.getPrintModelLocalPath(path);
           File file = new File(localPath);
           stream = new FileOutputStream(file);
           stream.write(data);
           return true;
        } catch (Throwable e) {
           return false;
        } finally {
           if (stream != null) {
              try {
                 stream.close();
              } catch (IOException e) {
                 e.printStackTrace();
              }
           }

        }
	}

	@Override
	public boolean delete(String path, int mode) {
		return false;
	}

	@Override
	public void setIgnoreException(boolean ignore) {
	}

	@Override
	public String getMapPath(String path) {
		return null;
	}

	@Override
	public String getModulePath(String path) {
		return null;
	}

}
