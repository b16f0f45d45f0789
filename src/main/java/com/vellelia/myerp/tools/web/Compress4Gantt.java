/*
 * Builds two minified bundles for the Gantt page, one for scripts and one for stylesheets, from
 * sources under the server path. For each bundle, main reads the sources in a fixed order and
 * joins them with newlines. It writes the joined text to a -debug file under web_src, compresses
 * that file with the YUI Compressor into an -all file beside it, and copies the result into the
 * web folder. compressJS and compressCSS share the static charset, so every read and write uses
 * one encoding, and both finish reading their input before they open the output.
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

public class Compress4Gantt {
    /**
     * Encoding for every file read and written here, including the readers and writers handed to
     * the compressors; the source files must be stored in this encoding or non-ASCII text will be
     * garbled in the bundles.
     */
    static String charset = "UTF-8";
    static String DIR = "";
    
    static{
    	// Runs once when the class loads, before main; every path below is built by appending
    	// relative segments to this value, which already ends with a separator.
    	DIR = SPM.getServerPath() + File.separator ;
    }
    
    /**
     * Accepts a file only when its absolute path ends with the exact, case-sensitive suffix .js,
     * so a name ending in .JS is rejected.
     */
    static FileFilter jsff = new FileFilter(){
        @Override
        public boolean accept(File pathname) {
            return pathname.getAbsolutePath().endsWith(".js");
        }
    };
    
    
	/**
	 * Each append adds one source plus a newline, and the append order is the order of the code in
	 * the bundle, so the top-level code of earlier files runs first; reordering these lines
	 * changes what is already defined when later files run.
	 */
	public static void main(String[] args) throws Throwable {

		StringBuffer bf = new StringBuffer("");

		// The trailing newline keeps a file whose last line is a // comment, or lacks a semicolon,
		// from merging with the first line of the next file.
		bf.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator +"ext" + File.separator + File.separator +"adapter" + File.separator + File.separator +"prototype" + File.separator + File.separator +"prototype-debug.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator +"ext" + File.separator + File.separator +"adapter" + File.separator + File.separator +"ext" + File.separator + File.separator +"ext-base-debug.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator +"ext" + File.separator + File.separator +"ext-all-debug.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator +"ext" + File.separator + File.separator +"ext-extends.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator +"ext" + File.separator + File.separator +"adapter" + File.separator + File.separator +"ext" + File.separator + File.separator +"ext-gantt-base-debug.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator +"ext" + File.separator + File.separator +"ext-gantt-all-debug.js" , charset) + "\n");
		
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"ui" + File.separator + File.separator +"data" + File.separator + File.separator +"MAP.ui.data.BKRowSet.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"ui" + File.separator + File.separator +"data" + File.separator + File.separator +"MAP.ui.data.TreeLoader.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"ui" + File.separator + File.separator +"data" + File.separator + File.separator +"MAP.ui.data.XmlTreeLoader.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"ui" + File.separator + File.separator +"data" + File.separator + File.separator +"MAP.ui.data.ArrayTreeLoader.js" , charset) + "\n");
		
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"control" + File.separator + File.separator +"MAP.ui.Util.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"control" + File.separator + File.separator +"MAP.ui.Core.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"control" + File.separator + File.separator +"MAP.ui.Request.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"control" + File.separator + File.separator +"MAP.ui.BillDocument.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"control" + File.separator + File.separator +"MAP.ui.BillViewer.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"control" + File.separator + File.separator +"MAP.ui.BillContext.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"control" + File.separator + File.separator +"MAP.ui.UIOptCenter.js" , charset) + "\n");
		

		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"ui" + File.separator + File.separator +"form" + File.separator + File.separator +"MAP.ui.form.gantt.exp.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"ui" + File.separator + File.separator +"form" + File.separator + File.separator +"MAP.ui.form.gantt.js" , charset) + "\n");

        
        // The joined text goes to the -debug file and is compressed into the -all file in the same
        // folder, and that -all file is then copied into web.
        String inputFilename = DIR + "web_src" + File.separator + File.separator + "MAP-Gantt-all-debug.js";
        String outputFilename = DIR + "web_src" + File.separator + File.separator + "MAP-Gantt-all.js";
        String outputFilename2 = DIR + "web" + File.separator + File.separator + "MAP-Gantt-all.js";
        // The bundle must be on disk before compressJS runs, because compressJS reads from a file
        // name rather than from the buffer.
        FileUtil.String2File(bf.toString(), inputFilename,  charset);
        compressJS(inputFilename, outputFilename);
        System.out.println("out:" + outputFilename);
        FileUtil.CopyFile(outputFilename, outputFilename2);
		
		
		StringBuffer bf1 = new StringBuffer("");

		// Stylesheets are joined the same way; for rules of equal specificity the later one wins
		// in the cascade, so this order decides which of them applies.
		bf1.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator +"ext" + File.separator + File.separator +"resources" + File.separator + File.separator +"css" + File.separator + File.separator +"ext-all.css" , charset) + "\n");
		bf1.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator +"ext" + File.separator + File.separator +"resources" + File.separator + File.separator +"css" + File.separator + File.separator +"ext-LockingGridView.css" , charset) + "\n");
		bf1.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator +"ext" + File.separator + File.separator +"resources" + File.separator + File.separator +"css" + File.separator + File.separator +"ext-gantt-all.css" , charset) + "\n");
		bf1.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"css" + File.separator + File.separator +"MAP.ui.Gantt.css" , charset) + "\n");
				
		
		String tmp = bf1.toString();
		// The prefix rewrite runs on the joined text before it is written, so both the -debug
		// stylesheet and the compressed one carry the rewritten paths.
		tmp = StringUtil.replaceAll(tmp, "url(../images/", "url(../img/");

        String inputFilename1 = DIR + "web_src" + File.separator + File.separator + "css" + File.separator + File.separator + "MAP-Gantt-all-debug.css";
        String outputFilename1 = DIR + "web_src" + File.separator + File.separator + "css" + File.separator + File.separator + "MAP-Gantt-all.css";
        String outputFilename21 = DIR + "web" + File.separator + File.separator + "css" + File.separator + File.separator + "MAP-Gantt-all.css";
        FileUtil.String2File(tmp, inputFilename1, charset);
        compressCSS(inputFilename1, outputFilename1);
        System.out.println("out:" + outputFilename1);
        FileUtil.CopyFile(outputFilename1, outputFilename21);

	}
	
    /**
     * Minifies one stylesheet file; a null outputFilename sends the result to standard output
     * through a writer in charset, while main always passes a file name.
     */
    static void compressCSS(String inputFilename, String outputFilename) throws Throwable {
        Reader in =  new InputStreamReader(new FileInputStream(inputFilename), charset);
        // The constructor reads the whole input into memory, which is why the reader can be closed
        // on the next line.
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
        // A line-break position of -1 inserts no line breaks, so the stylesheet comes out on one
        // line.
        compressor.compress(out, -1);
        out.close();
        out = null;
    }
    
    /**
     * Minifies one script file; parsing happens in the JavaScriptCompressor constructor, so a
     * syntax failure surfaces before the output file is created and an existing output file is
     * left untouched in that case.
     */
    static void compressJS(String inputFilename, String outputFilename) throws Throwable {
        Reader in =  new InputStreamReader(new FileInputStream(inputFilename), charset);
        JavaScriptCompressor compressor = new JavaScriptCompressor(in, new ErrorReporter() 
        {
	            public void warning(String message, String sourceName, 
	                    int line, String lineSource, int lineOffset) {
	                // A negative line means no position is known, so only the message is printed;
	                // otherwise the line and offset come first, as in 12:5:message.
	                if (line < 0) {
	                    System.err.println("" + File.separator + "n[WARNING] " + message);
	                } else {
	                    System.err.println("" + File.separator + "n[WARNING] " + line + ':' + lineOffset + ':' + message);
	                }
	            }
	            public void error(String message, String sourceName,
	                    int line, String lineSource, int lineOffset) {
	                if (line < 0) {
	                    System.err.println("" + File.separator + "n[ERROR] " + message);
	                } else {
	                    System.err.println("" + File.separator + "n[ERROR] " + line + ':' + lineOffset + ':' + message);
	                }
	            }
	            // Logs through error and returns the exception for the parser to throw, which ends
	            // compressJS and, because main declares Throwable, the whole run before the CSS
	            // bundle is built.
	            public EvaluatorException runtimeError(String message, String sourceName,
	                    int line, String lineSource, int lineOffset) {
	                error(message, sourceName, line, lineSource, lineOffset);
	                return new EvaluatorException(message);
	            }
	        }
        );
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
        // The arguments are line break -1 (no line breaks), munge true (local names shortened),
        // verbose true (extra warnings sent to the reporter), preserve all semicolons true, and
        // disable optimizations true.
        compressor.compress(out, -1, true, true, true, true);
        out.close();
        out = null;
        
    }
}
