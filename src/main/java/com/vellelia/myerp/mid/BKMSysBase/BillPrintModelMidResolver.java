/*
 * Reads and writes bill print model files kept in a fixed Module/SCM/Print folder under the base
 * path given to the constructor. getInputStream and write both resolve their file through
 * resolvePrintFile, which lowercases the name and rejects any path whose canonical form falls
 * outside that folder. delete, getMapPath and getModulePath do no work and return false or null.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.exception.BKException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BillPrintModelMidResolver implements IFileResolver {

	private String basePath = "";

	public BillPrintModelMidResolver(String path) {
		basePath = path;
	}

	@Override
	public InputStream getInputStream(String fileName, int type) {

		try {
			File file = resolvePrintFile(fileName);
			InputStream inputStream = new FileInputStream(file);
			return inputStream;
		} catch (FileNotFoundException e1) {
			// This method declares no checked exceptions, so a missing file, or a name rejected by
			// resolvePrintFile, leaves as the exception built by BKException.dealEx.
			throw BKException.dealEx(e1);
		}
	}

	@Override
	public boolean write(String fileName, byte[] data, int type) throws IOException {
		File file = resolvePrintFile(fileName);
		// Opening the stream creates the file or truncates an existing one, so data replaces the
		// whole model.
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(data);
		fos.close();
		return true;
	}

	private File resolvePrintFile(String fileName) throws FileNotFoundException {
		String printDir = basePath + File.separator + "Module" + File.separator + "SCM" + File.separator + "Print";
		// Names are lowercased, so "Bill.XML" and "bill.xml" resolve to the same file.
		File file = new File(printDir + File.separator + fileName.toLowerCase());
		try {
			String dirPath = new File(printDir).getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// A trailing separator is added to the prefix so that a sibling folder such as
			// .../PrintOld does not pass as inside .../Print. With basePath /app, the name
			// "../../a.xml" becomes /app/Module/a.xml and is rejected.
			if (!filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator)) {
				throw new FileNotFoundException(fileName);
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			// A failure to canonicalize is reported the same way as a rejected path.
			throw new FileNotFoundException(fileName);
		}
		return file;
	}

	@Override
	public boolean delete(String fileName, int type) {
		return false;
	}

	@Override
	public void setIgnoreException(boolean ignoreException) {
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
