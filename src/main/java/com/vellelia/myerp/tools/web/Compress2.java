package com.vellelia.myerp.tools.web;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;

/**
 * Build tool for the web2 client: joins the web_src2 scripts into YIGO-all-debug.js and the css
 * into YIGO-all-debug.css, compresses both, and publishes them with the release files to web2.
 * It is the desktop counterpart of Compress4Mobile, whose compressors it uses.
 */
public class Compress2 {

	static String charset = Compress4Mobile.charset;
	static String DIR = SPM.getServerPath() + File.separator;

	public static void main(String[] args) throws Throwable {
		String control = DIR + "web_src2" + File.separator + "control" + File.separator;

		StringBuffer bf = new StringBuffer("");
		bf.append("/*" + DateUtil.format(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss") + "*/\n");
		// The order is the load order in the browser, as in Compress4Mobile.
		bf.append(FileUtil.File2String(control + "YIGO-Prototype.js", charset) + "\n");
		bf.append(FileUtil.File2String(control + "YIGO.js", charset) + "\n");
		bf.append(FileUtil.File2String(control + "YIGO.ui.MessageBus.js", charset) + "\n");
		String[] files = new String[] { "YIGO.ui.form.Component.js", "YIGO.ui.form.Container.js", "YIGO.ui.form.Panel.js",
				"YIGO.ui.form.Window.js", "YIGO.ui.form.BillForm.js", "YIGO.ui.form.BillFormModel.js",
				"YIGO.ui.grid.PagingBar.js", "YIGO.ui.grid.Grid.js", "YIGO.ui.grid.RowModel.js",
				"YIGO.ui.form.ComponentImpl.js", "YIGO.ui.layout.Layout.js" };
		for (String fn : files) {
			bf.append(FileUtil.File2String(control + "ui" + File.separator + fn, charset) + "\n");
		}
		files = new String[] { "YIGO.ui.Util.js", "YIGO.ui.Core.js", "YIGO.ui.Request.js", "YIGO.ui.BillViewer.js",
				"YIGO.ui.BillContext.js", "YIGO.ui.UIOptCenter.js" };
		for (String fn : files) {
			bf.append(FileUtil.File2String(control + fn, charset) + "\n");
		}

		String inputFilename = DIR + "web_src2" + File.separator + "YIGO-all-debug.js";
		String outputFilename = DIR + "web_src2" + File.separator + "YIGO-all.js";
		FileUtil.String2File(bf.toString(), inputFilename, charset);
		Compress4Mobile.compressJS(inputFilename, outputFilename);
		System.out.println("out:" + outputFilename);

		FileUtil.CopyFile(outputFilename, DIR + "web2" + File.separator + "YIGO-all.js");
		FileUtil.CopyFile(inputFilename, DIR + "web2" + File.separator + "YIGO-all-debug.js");

		// css
		String css = FileUtil.File2String(DIR + "web_src2" + File.separator + "css" + File.separator + "YIGO.css", charset) + "\n";
		css = StringUtil.replaceAll(css, "url(../images/", "url(../img/");
		css = StringUtil.replaceAll(css, "url('../images/", "url('../img/");
		inputFilename = DIR + "web_src2" + File.separator + "css" + File.separator + "YIGO-all-debug.css";
		outputFilename = DIR + "web_src2" + File.separator + "css" + File.separator + "YIGO-all.css";
		FileUtil.String2File(css, inputFilename, charset);
		Compress4Mobile.compressCSS(inputFilename, outputFilename);
		System.out.println("out:" + outputFilename);

		FileUtils.copyDirectoryToDirectory(new File(DIR + "web_src2" + File.separator + "css"), new File(DIR + "web2"));

		copyReleaseFile();
	}

	/**
	 * Refreshes the files directly in web2 from their namesakes in web_src2. A file that exists
	 * only in the source folder is not copied, and names containing "_src." are left as they are.
	 */
	public static void copyReleaseFile() throws IOException {
		final File srcDir = new File(FilePathIngoreCase.getPath(DIR + "web_src2"));
		final File releaseDir = new File(FilePathIngoreCase.getPath(DIR + "web2"));

		File[] releaseFiles = releaseDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isFile() && file.getName().indexOf("_src.") < 0;
			}
		});
		if (releaseFiles == null) {
			return;
		}
		for (File releaseFile : releaseFiles) {
			File srcFile = new File(srcDir, releaseFile.getName());
			if (srcFile.exists() && srcFile.isFile()) {
				try {
					FileUtil.CopyFile(srcFile, releaseFile);
				} catch (IOException e) {
					e.printStackTrace();
					DebugUtil.debug("失败..CopyFile:" + srcFile.toString() + " to " + releaseFile.toString() + "  失败");
				}
			} else {
				DebugUtil.debug("失败..CopyFile:" + releaseFile.toString() + " 没有对应的源文件");
			}
		}
	}
}
