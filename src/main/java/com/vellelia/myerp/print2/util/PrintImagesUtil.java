/*
 * Reads print template images and uploads them to the server file bank. openPrintImage reads
 * strFile directly when it exists on disk. Otherwise it downloads the image from the template's
 * folder under the config path, or from the common folder when the template's folder lacks it.
 * uploadImages goes the other way: each existing local image path listed in a template XML is
 * uploaded under the template's folder and replaced by its bare file name, and the XML is
 * rewritten.
 */
package com.vellelia.myerp.print2.util;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.PrintTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class PrintImagesUtil
{
	/**
	 * 获取打印图片内容
	 * 
	 * @param env
	 * @param strFile
	 *            图片文件名称
	 * @param bcId
	 *            打印模板BCID
	 * @return
	 */
	public static InputStream openPrintImage(Env env, String strFile, String bcId) throws Throwable {
		// Normalises the config path: backslashes become slashes, pairs of slashes become one in a
		// single pass, and one trailing slash is removed, so C:\cfg\ becomes C:/cfg/ and then
		// C:/cfg.
		String configPath = App.getConfigPath();
		if (configPath == null)
			configPath = "";
		// 先去掉"\"变为"/"
		configPath = configPath.replace("\\", "/");
		// 再去掉"//"符号
		configPath = configPath.replace("//", "/");
		// 去掉path后面的"/"结尾
		if (!configPath.isEmpty()) {
			int len = configPath.length();
			if (configPath.charAt(len - 1) == '/') {
				configPath = configPath.substring(0, len - 1);
			}
		}
		File file = new File(strFile);
		InputStream isTmp = null;
		// strFile is tried first as a local path, and the caller must close the returned stream.
		if (file.exists()) {
			isTmp = new FileInputStream(file);
		}
		else {
			// 模板目录下不存在该图片时，改用 common 目录下的图片
			String strFileName = configPath + "/Module/SCM/print/" + bcId + "/" + strFile;
			// For bcId B1 and strFile logo.png, C:/cfg/Module/SCM/print/B1/logo.png is checked
			// first, otherwise C:/cfg/Module/SCM/print/common/logo.png is downloaded without a
			// check.
			if (!BKMSysBase.isExistAbsFile(strFileName, env)) {
				strFileName = configPath + "/Module/SCM/print/common/" + strFile;
			}

			byte[] byteTmp = BKMSysBase.downLoadAbsFile(strFileName, env);
			// A missing or empty download gives null rather than an empty stream.
			if (byteTmp == null || byteTmp.length == 0) {
				return null;
			}
			isTmp = new ByteArrayInputStream(byteTmp);
		}
		return isTmp;
	}

	/**
	 * Errors are only printed. If one happens midway, the images already uploaded stay uploaded
	 * and the XML is not rewritten, so the file keeps their full paths.
	 */
	public static void uploadImages(Env env, String strBcId, String strXmlFilePath, String strCatg) {
		PrintTable dt = new PrintTable();
		dt.readXML(strXmlFilePath);
		try {
			for (AppendInfo appInfo : dt.getAppendinfo()) {
				if (appInfo == null || appInfo.getData() == null || StringUtil.isBlankOrNull(appInfo.getData().getPath()))
					continue;
				String fullPathFilename = appInfo.getData().getPath();
				// Get file name
				File file = new File(fullPathFilename);
				// Entries whose path does not exist locally are left unchanged.
				if (file.exists()) {
					// The last piece after splitting on the platform separator is taken as the
					// file name.
					String[] arrStr = StringUtil.split(fullPathFilename, java.io.File.separator);
					String strFileName = arrStr[arrStr.length - 1];
					InputStream in = new FileInputStream(file);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int l;
					// Copies the whole file into memory in 1 KB chunks; read returns -1 at the end
					// of the file, which ends the loop.
					l = in.read(buffer);
					while (l > 0) {
						bos.write(buffer, 0, l);
						l = in.read(buffer);
					}
					in.close();

					// mkdir creates only the last folder, so the local strCatg directory appears
					// only when its parent already exists; the upload path below uses strBcId, not
					// strCatg, as the folder.
					File dir = new File(App.getConfigPath() + java.io.File.separator + "Module" + java.io.File.separator + "SCM" + java.io.File.separator + "Print" + java.io.File.separator + strCatg);
					if (!dir.exists()) {
						dir.mkdir();
					}
					BKMSysBase.SysFileBank_FileUpload(//
							strCatg, //
							java.io.File.separator + "Module" + java.io.File.separator + "SCM" + java.io.File.separator + "Print" + java.io.File.separator + strBcId + java.io.File.separator + strFileName, //
							bos.toByteArray(), App.getServer(), env);
					// The template now names the image by its bare file name, which openPrintImage
					// resolves under the template's folder or the common folder.
					appInfo.getData().setPath(strFileName);
				}
			}
			dt.writeXML(strXmlFilePath);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
