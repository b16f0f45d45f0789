/*
 * Builds the mobile script and stylesheet bundles under the server path and publishes them into
 * the web2 release tree. main appends a fixed, ordered list of sources from web_src2/control into
 * one debug script, writes it to disk, minifies it with the YUI compressor, and copies both
 * versions into web2. It then merges the stylesheet, rewrites its image paths, and minifies it the
 * same way. Both compress helpers read their whole input and close it before opening the output,
 * so output may overwrite input. Finally it copies the css directory, calls
 * Compress2.copyReleaseFile, and refreshes existing web2/mobile files from their sources.
 */
package com.vellelia.myerp.tools.web;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.mid.cache.SPM;
import com.yahoo.platform.yui.compressor.CssCompressor;
import com.yahoo.platform.yui.compressor.JavaScriptCompressor;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;

//将src所有的js文件压缩到一个文件
public class Compress4Mobile {

	/**
	 * Charset for every read, write and compressor stream in this class.
	 */
	static String charset = "UTF-8";
	/**
	 * Resolved once, when the class loads, from SPM.getServerPath; every path built below starts
	 * from it.
	 */
	static String DIR = SPM.getServerPath() + File.separator;
	static FileFilter jsff = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			return pathname.getAbsolutePath().endsWith(".js");
		}
	};

	public static void main(String[] args) throws Throwable {

		StringBuffer bf = new StringBuffer("");

		// The debug bundle opens with a block comment holding the build time, so its first line
		// shows when it was generated.
		bf.append("/*" + DateUtil.format(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss") + "*/\n");
		// Each source gets a trailing newline so its last line cannot run into the first line of
		// the next file in the concatenation.
		bf.append(FileUtil.File2String(
				DIR + "web_src2" + File.separator + File.separator + "control" + File.separator + File.separator + "YIGO-Prototype.js",
				charset) + "\n");
		bf.append(FileUtil.File2String(
				DIR + "web_src2" + File.separator + File.separator + "control" + File.separator + File.separator + "YIGO.js",
				charset) + "\n");

		bf.append(FileUtil.File2String(DIR + "web_src2" + File.separator + File.separator + "control" + File.separator + File.separator + "YIGO.ui.MessageBus.js",
				charset) + "\n");
		// Files under control/ui go into the bundle in exactly this array order, after the files
		// above and before the ones below.
		String[] files = new String[] { "YIGO.ui.form.Component.js", "YIGO.ui.form.Container.js", "YIGO.ui.form.Panel.js", "YIGO.ui.form.Window.js",
				"YIGO.ui.form.BillForm.js", "YIGO.ui.form.BillFormModel.js", "YIGO.ui.grid.PagingBar.js", "YIGO.ui.grid.Grid-Mobile.js",
				"YIGO.ui.grid.RowModel.js", "YIGO.ui.form.ComponentImpl.js",
				"YIGO.ui.layout.Layout-Mobile.js" };
		for (String fn : files) {
			bf.append(FileUtil.File2String(
					DIR + "web_src2" + File.separator + File.separator + "control" + File.separator + File.separator + "ui" + File.separator + File.separator + fn,
					charset) + "\n");
		}

		bf.append(FileUtil.File2String(
				DIR + "web_src2" + File.separator + File.separator + "control" + File.separator + File.separator + "YIGO.ui.Util.js",
				charset) + "\n");

		bf.append(FileUtil.File2String(DIR + "web_src2" + File.separator + File.separator + "control" + File.separator + File.separator + "YIGO.ui.Core.js",
				charset) + "\n");

		bf.append(FileUtil.File2String(DIR + "web_src2" + File.separator + File.separator + "control" + File.separator + File.separator + "YIGO.ui.Request.js",
				charset) + "\n");

		bf.append(FileUtil.File2String(
				DIR + "web_src2" + File.separator + File.separator + "control" + File.separator + File.separator + "YIGO.ui.BillViewer.js",
				charset) + "\n");

		bf.append(FileUtil.File2String(
				DIR + "web_src2" + File.separator + File.separator + "control" + File.separator + File.separator + "YIGO.ui.BillContext.js",
				charset) + "\n");

		bf.append(FileUtil.File2String(DIR + "web_src2" + File.separator + File.separator + "control" + File.separator + File.separator + "YIGO.ui.UIOptCenter.js",
				charset) + "\n");

		String inputFilename = DIR + "web_src2" + File.separator + File.separator + "YIGO-Mobile-all-debug.js";
		String outputFilename = DIR + "web_src2" + File.separator + File.separator + "YIGO-Mobile-all.js";
		String outputFilename2 = DIR + "web2" + File.separator + File.separator + "YIGO-Mobile-all.js";
		String outputFilename3 = DIR + "web2" + File.separator + File.separator + "YIGO-Mobile-all-debug.js";

		// The concatenation is saved as the debug bundle first, because compressJS takes file
		// names rather than a string.
		FileUtil.String2File(bf.toString(), inputFilename, charset);

		compressJS(inputFilename, outputFilename);
		System.out.println("out:" + outputFilename);

		// Both the minified and the unminified bundle are published to web2 under the same names
		// they have in web_src2.
		FileUtil.CopyFile(outputFilename, outputFilename2);
		System.out.println("out:" + outputFilename2);

		FileUtil.CopyFile(inputFilename, outputFilename3);
		System.out.println("out:" + outputFilename3);

		// css
		StringBuffer bf1 = new StringBuffer("");
		// The stylesheet bundle is built from this single file.
		bf1.append(FileUtil.File2String(DIR + "web_src2" + File.separator + File.separator + "css" + File.separator + "YIGO.css", charset) + "\n");

		String tmp = bf1.toString();
		// Image references move from ../images/ to ../img/ in the unquoted form and in the
		// single-quoted form.
		tmp = StringUtil.replaceAll(tmp, "url(../images/", "url(../img/");
		tmp = StringUtil.replaceAll(tmp, "url('../images/", "url('../img/");

		inputFilename = DIR + "web_src2" + File.separator + File.separator + "css" + File.separator + "YIGO-Mobile-all-debug.css";
		outputFilename = DIR + "web_src2" + File.separator + File.separator + "css" + File.separator + File.separator + "YIGO-Mobile-all.css";

		FileUtil.String2File(tmp, inputFilename, charset);
		compressCSS(inputFilename, outputFilename);
		System.out.println("out:" + outputFilename);

		// Copies the whole web_src2/css directory, including the two files just written, into web2
		// as web2/css.
		FileUtils.copyDirectoryToDirectory(new File(DIR + "web_src2" + File.separator + "css"), new File(DIR + "web2"));
		
		Compress2.copyReleaseFile();
		
		copyReleaseFileMobile();
	}
	
	/**
	 * Refreshes files already in web2/mobile from web_src2/mobile. listFiles is used only to visit
	 * each entry; the filter returns false, so the returned array is empty and ignored. A source
	 * file with no release copy is never copied over.
	 */
	private static void copyReleaseFileMobile() throws IOException {
		final File srcDir = new File(FilePathIngoreCase.getPath(DIR + "web_src2" + File.separator + File.separator + "mobile"));
		final File releaseDir = new File(FilePathIngoreCase.getPath(DIR + "web2" + File.separator + File.separator + "mobile"));

		releaseDir.listFiles(new FileFilter() {
			public boolean accept(File releaseFile) {
				if (!releaseFile.isFile()) {
					return false;
				}

				String fileName = releaseFile.getName();
				// Names containing "_src." are skipped, e.g. "app_src.js".
				if (fileName.indexOf("_src.") >= 0) {
					return false;
				}
				
				File srcFile = new File(srcDir, fileName);

				// A failed copy or a missing source is only logged, so one bad file does not stop
				// the rest.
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

				return false;
			}
		});

	}
	
	
	/**
	 * CssCompressor reads the whole stylesheet in its constructor, which is why the reader can be
	 * closed before the output opens. A null output name sends the result to standard output.
	 */
	static void compressCSS(String inputFilename, String outputFilename) throws Throwable {

		Reader in = new InputStreamReader(new FileInputStream(inputFilename), charset);
		CssCompressor compressor = new CssCompressor(in);
		in.close();
		in = null;

		// Close the input stream first, and then open the output stream,
		// in case the output file should override the input file.
		Writer out = null;
		if (outputFilename == null) {
			out = new OutputStreamWriter(System.out, charset);
		} else {
			out = new OutputStreamWriter(new FileOutputStream(outputFilename), charset);
		}

		// A line-break value of -1 tells the compressor to insert no line breaks.
		compressor.compress(out, -1);

		out.close();
		out = null;
	}

	/**
	 * Minifies a script file. The reporter prints warnings and errors to standard error, with line
	 * and column only when the parser knows the line (line >= 0).
	 */
	static void compressJS(String inputFilename, String outputFilename) throws Throwable {

		// munge renames local variables, semicolons are kept, micro-optimizations are off, and
		// verbose turns on extra warnings.
		boolean munge = true;
		boolean preserveAllSemiColons = true;
		boolean disableOptimizations = true;
		boolean verbose = true;

		Reader in = new InputStreamReader(new FileInputStream(inputFilename), charset);

		JavaScriptCompressor compressor = new JavaScriptCompressor(in, new ErrorReporter() {
			public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
				if (line < 0) {
					System.err.println("" + File.separator + "n[WARNING] " + message);
				} else {
					System.err.println("" + File.separator + "n[WARNING] " + line + ':' + lineOffset + ':' + message);
				}
			}

			public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
				if (line < 0) {
					System.err.println("" + File.separator + "n[ERROR] " + message);
				} else {
					System.err.println("" + File.separator + "n[ERROR] " + line + ':' + lineOffset + ':' + message);
				}
			}

			// Reports the error through error(), then returns an exception for the parser to
			// throw.
			public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset) {
				error(message, sourceName, line, lineSource, lineOffset);
				return new EvaluatorException(message);
			}
		});

		in.close();
		in = null;

		// Close the input stream first, and then open the output stream,
		// in case the output file should override the input file.
		Writer out = null;
		if (outputFilename == null) {
			out = new OutputStreamWriter(System.out, charset);
		} else {
			out = new OutputStreamWriter(new FileOutputStream(outputFilename), charset);
		}

		compressor.compress(out, -1, munge, verbose, preserveAllSemiColons, disableOptimizations);

		out.close();
		out = null;
	}

}
