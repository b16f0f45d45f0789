/*
 * Builds the calendar module bundles. It copies two raw calendar files into web, joins the Ext
 * base scripts, the calendar extension and the locale and patch scripts into a debug JS file under
 * web_src, compresses it with YUI Compressor, and copies the result into web. It then does the
 * same for the CSS, first pointing image URLs at the img folder. All paths are built on DIR, taken
 * from SPM.getServerPath. Each bundle must be written to disk before it is compressed, because
 * both compressors take an input file name.
 */
package com.vellelia.myerp.tools.web;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.mid.cache.SPM;
import com.yahoo.platform.yui.compressor.CssCompressor;
import com.yahoo.platform.yui.compressor.JavaScriptCompressor;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;

/**
 * 压缩日历模块脚本
 */
public class Compress4Calendar {
	
	/**
	 * Encoding used to read the sources, to write the debug bundles, and for compressor input and
	 * output.
	 */
	static String charset = "UTF-8";
	
	/**
	 * DIR ends in a separator, so relative paths are appended to it directly.
	 */
	static String DIR = SPM.getServerPath() + File.separator;
	
	static FileFilter jsff = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			return pathname.getAbsolutePath().endsWith(".js");
		}
	};


	public static void main(String[] args) throws Throwable {

		// The unbundled calendar.js and calendar.css are copied into web unchanged, next to the
		// bundle.
		FileUtil.CopyFile(DIR + "web_src/calendar/calendar.js", DIR + "web/calendar/calendar.js");
		FileUtil.CopyFile(DIR + "web_src/calendar/calendar.css", DIR + "web/calendar/calendar.css");

		// js
		StringBuffer bf = new StringBuffer("");
		// 1
		bf.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator + "ext" + File.separator
				+ File.separator + "adapter" + File.separator + File.separator + "ext" + File.separator + File.separator
				+ "ext-base-debug.js", charset)
				+ "\n");
		// Files are appended in a fixed order with a newline after each, so one file's last line
		// cannot merge into the next file's first line.
		bf.append(FileUtil.File2String(
				DIR + "js" + File.separator + File.separator + "ext" + File.separator + File.separator
						+ "ext-all-debug.js", charset)
				+ "\n");
		bf.append(FileUtil.File2String(
				DIR + "js" + File.separator + File.separator + "ext" + File.separator + File.separator
						+ "extensible-all-debug.js", charset)
				+ "\n");
		bf.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator + "ext" + File.separator
				+ File.separator + "source" + File.separator + File.separator + "locale" + File.separator
				+ File.separator + "ext-lang-zh_CN_GB2312.js", charset)
				+ "\n");
		bf.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator + "ext" + File.separator
				+ File.separator + "source" + File.separator + File.separator + "locale" + File.separator
				+ File.separator + "extensible-lang-zh_CN.js", charset)
				+ "\n");
		// 2
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator + "calendar" + File.separator
				+ File.separator + "extensible-calendar-patch.js", charset)
				+ "\n");
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator + "calendar" + File.separator
				+ File.separator + "extensible-patch-lang-zh_CN.js", charset)
				+ "\n");

		// 输出
		String inputFilename = DIR + "web_src" + File.separator + File.separator + "MAP-Calendar-all-debug.js";
		String outputFilename = DIR + "web_src" + File.separator + File.separator + "MAP-Calendar-all.js";
		String outputFilename2 = DIR + "web" + File.separator + File.separator + "MAP-Calendar-all.js";

		FileUtil.String2File(bf.toString(), inputFilename, charset);

		// The minified output goes to web_src and is then copied to web, so both locations hold
		// the same file.
		compressJS(inputFilename, outputFilename);
		System.out.println("out:" +outputFilename);
		
		FileUtil.CopyFile(outputFilename, outputFilename2);

		// css
		StringBuffer bf1 = new StringBuffer("");
		// 1
		bf1.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator + "ext" + File.separator
				+ File.separator + "resources" + File.separator + File.separator + "css" + File.separator
				+ File.separator + "ext-all.css", charset)
				+ "\n");
		bf1.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator + "ext" + File.separator
				+ File.separator + "resources" + File.separator + File.separator + "css" + File.separator
				+ File.separator + "extensible-all.css", charset)
				+ "\n");

		// 2
		bf1.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator + "calendar" + File.separator
				+ File.separator + "recurrence.css", charset)
				+ "\n");
		bf1.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator + "calendar" + File.separator
				+ File.separator + "extensible-calendar-patch.css", charset)
				+ "\n");

		// 处理
		String tmp = bf1.toString();
		// Changes only the exact prefix "url(../images/", for example url(../images/x.gif) becomes
		// url(../img/x.gif); quoted forms are not rewritten.
		tmp = StringUtil.replaceAll(tmp, "url(../images/", "url(../img/");

		// 输出
		String inputFilename1 = DIR + "web_src" + File.separator + File.separator + "css" + File.separator
				+ File.separator + "MAP-Calendar-all-debug.css";
		String outputFilename1 = DIR + "web_src" + File.separator + File.separator + "css" + File.separator
				+ File.separator + "MAP-Calendar-all.css";
		String outputFilename21 = DIR + "web" + File.separator + File.separator + "css" + File.separator
				+ File.separator + "MAP-Calendar-all.css";

		FileUtil.String2File(tmp, inputFilename1,  charset);

		compressCSS(inputFilename1, outputFilename1);
		System.out.println("out:" + outputFilename1);

		FileUtil.CopyFile(outputFilename1, outputFilename21);
	}

	/**
	 * The CssCompressor constructor reads the whole input, so the reader can be closed before
	 * output starts. A null outputFilename sends the result to System.out.
	 */
	static void compressCSS(String inputFilename, String outputFilename) throws Throwable {

		Reader in = new InputStreamReader(new FileInputStream(inputFilename), charset);
		CssCompressor compressor = new CssCompressor(in);

		in.close();
		in = null;

		Writer out;
		if (outputFilename == null) {
			// By default use the console
			out = new OutputStreamWriter(System.out, charset);
		} else {
			out = new OutputStreamWriter(new FileOutputStream(outputFilename), charset);
		}

		// A line-break position of -1 means no line breaks are inserted into the output.
		compressor.compress(out, -1);

		out.close();
		out = null;
	}

	static void compressJS(String inputFilename, String outputFilename) throws Throwable {

		Reader in = new InputStreamReader(new FileInputStream(inputFilename), charset);
		// Warnings and errors go to stderr, with line and offset when the line is known.
		// runtimeError reports the message and returns an EvaluatorException for the compressor to
		// throw, which stops the build through main's throws clause.
		JavaScriptCompressor compressor = new JavaScriptCompressor(in, new ErrorReporter() {

			@Override
			public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
				if (line < 0) {
					System.err.println(File.separator + "n[WARNING] " + message);
				} else {
					System.err.println(File.separator + "n[WARNING] " + line + ':' + lineOffset + ':' + message);
				}
			}

			@Override
			public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
				if (line < 0) {
					System.err.println(File.separator + "n[ERROR] " + message);
				} else {
					System.err.println(File.separator + "n[ERROR] " + line + ':' + lineOffset + ':' + message);
				}
			}

			@Override
			public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource,
					int lineOffset) {
				error(message, sourceName, line, lineSource, lineOffset);
				return new EvaluatorException(message);
			}

		});

		// The constructor has already parsed the whole script, so the input reader can be closed
		// here.
		in.close();
		in = null;

		Writer out;
		if (outputFilename == null) {
			// By default use the console
			out = new OutputStreamWriter(System.out, charset);
		} else {
			out = new OutputStreamWriter(new FileOutputStream(outputFilename), charset);
		}

		// The arguments are: no inserted line breaks, rename local symbols, verbose messages, keep
		// all semicolons, and turn off the extra micro-optimizations.
		compressor.compress(out, -1, true, true, true, true);

		out.close();
		out = null;
	}

}
