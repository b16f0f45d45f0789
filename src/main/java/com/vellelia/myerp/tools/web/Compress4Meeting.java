/*
 * Builds the minified script and stylesheet bundles for the meeting page, after first copying
 * meeting.js and meeting.css unchanged from web_src/meeting to web/meeting. For each bundle, main
 * reads the sources under the server path in a fixed order and joins them with newlines into a
 * -debug file under web_src. It then minifies that file with the YUI Compressor into an -all file
 * beside it and copies the result to web. compressJS and compressCSS both take their encoding from
 * the shared static charset, and both finish reading the input before they open the output.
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

public class Compress4Meeting {
    /**
     * One encoding for every read, write and compressor stream; every source in both bundles must
     * be stored in it.
     */
    static String charset = "UTF-8";
    static String DIR = "";
    
    static{
    	// Set when the class loads; it ends with a separator, so each path below only appends
    	// relative segments.
    	DIR = SPM.getServerPath() + File.separator ;
    }
    
    /**
     * Matches by the case-sensitive suffix .js on the absolute path.
     */
    static FileFilter jsff = new FileFilter(){
        @Override
        public boolean accept(File pathname) {
            return pathname.getAbsolutePath().endsWith(".js");
        }
    };
    
    
	/**
	 * The two copies use literal forward slashes, unlike the File.separator paths below; they run
	 * before any bundling, so these files are updated even if a later step throws.
	 */
	public static void main(String[] args) throws Throwable {

		FileUtil.CopyFile(DIR + "web_src/meeting/meeting.js", DIR + "web/meeting/meeting.js");
		FileUtil.CopyFile(DIR + "web_src/meeting/meeting.css", DIR + "web/meeting/meeting.css");
		
		StringBuffer bf = new StringBuffer("");

		// The order of appends is the load order in the bundle: library base and core first, then
		// the extensible library and the calendar patch, then the locale files and a locale patch,
		// then the page's own scripts; a file placed later can replace what an earlier one defined
		// at top level.
		bf.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator +"ext" + File.separator + File.separator +"adapter" + File.separator + File.separator +"ext" + File.separator + File.separator +"ext-base-debug.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator +"ext" + File.separator + File.separator +"ext-all-debug.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator +"ext" + File.separator + File.separator +"extensible-all-debug.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"calendar" + File.separator + File.separator +"extensible-calendar-patch.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator +"ext" + File.separator + File.separator +"source" + File.separator + File.separator +"locale" + File.separator + File.separator +"ext-lang-zh_CN_GB2312.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator +"ext" + File.separator + File.separator +"source" + File.separator + File.separator +"locale" + File.separator + File.separator +"extensible-lang-zh_CN.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"calendar" + File.separator + File.separator +"extensible-patch-lang-zh_CN.js" , charset) + "\n");
		
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"meeting" + File.separator + File.separator +"CTemplate.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"meeting" + File.separator + File.separator +"PagingTreeLoader.js" , charset) + "\n");
		bf.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"meeting" + File.separator + File.separator +"extensible-meeting.js" , charset) + "\n");
        
        // The bundle is written to the -debug file first because compressJS reads from a path; it
        // is then minified into the -all file in web_src and copied to web.
        String inputFilename = DIR + "web_src" + File.separator + File.separator + "MAP-Meeting-all-debug.js";
        String outputFilename = DIR + "web_src" + File.separator + File.separator + "MAP-Meeting-all.js";
        String outputFilename2 = DIR + "web" + File.separator + File.separator + "MAP-Meeting-all.js";
        FileUtil.String2File(bf.toString(), inputFilename,  charset);
        compressJS(inputFilename, outputFilename);
        System.out.println("out:" + outputFilename);
        FileUtil.CopyFile(outputFilename, outputFilename2);
		
		
		StringBuffer bf1 = new StringBuffer("");

		// For rules of equal specificity the later stylesheet wins, so the calendar and meeting
		// styles, placed last, take precedence over the library styles before them.
		bf1.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator +"ext" + File.separator + File.separator +"resources" + File.separator + File.separator +"css" + File.separator + File.separator +"ext-all.css" , charset) + "\n");
		bf1.append(FileUtil.File2String(DIR + "js" + File.separator + File.separator +"ext" + File.separator + File.separator +"resources" + File.separator + File.separator +"css" + File.separator + File.separator +"extensible-all.css" , charset) + "\n");
		bf1.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"calendar" + File.separator + File.separator +"recurrence.css" , charset) + "\n");
		bf1.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"calendar" + File.separator + File.separator +"extensible-calendar-patch.css" , charset) + "\n");

		bf1.append(FileUtil.File2String(DIR + "web_src" + File.separator + File.separator +"meeting" + File.separator + File.separator +"extensible-meeting.css" , charset) + "\n");
        
		String tmp = bf1.toString();
		// The prefix is rewritten before writing, so the -debug and minified stylesheets both hold
		// the new prefix.
		tmp = StringUtil.replaceAll(tmp, "url(../images/", "url(../img/");

        String inputFilename1 = DIR + "web_src" + File.separator + File.separator + "css" + File.separator + File.separator + "MAP-Meeting-all-debug.css";
        String outputFilename1 = DIR + "web_src" + File.separator + File.separator + "css" + File.separator + File.separator + "MAP-Meeting-all.css";
        String outputFilename21 = DIR + "web" + File.separator + File.separator + "css" + File.separator + File.separator + "MAP-Meeting-all.css";
        FileUtil.String2File(tmp, inputFilename1, charset);
        compressCSS(inputFilename1, outputFilename1);
        System.out.println("out:" + outputFilename1);
        FileUtil.CopyFile(outputFilename1, outputFilename21);

	}
	
    /**
     * Reads the whole stylesheet in the CssCompressor constructor, then writes it minified with no
     * inserted line breaks (-1); a null output name writes to standard output instead.
     */
    static void compressCSS(String inputFilename, String outputFilename) throws Throwable {
        Reader in =  new InputStreamReader(new FileInputStream(inputFilename), charset);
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
        compressor.compress(out, -1);
        out.close();
        out = null;
    }
    
    /**
     * Rhino parses the script inside the constructor; a syntax error goes to runtimeError, whose
     * exception is thrown and stops main before the output is opened or the CSS bundle is built.
     */
    static void compressJS(String inputFilename, String outputFilename) throws Throwable {
        Reader in =  new InputStreamReader(new FileInputStream(inputFilename), charset);
        JavaScriptCompressor compressor = new JavaScriptCompressor(in, new ErrorReporter() 
        {
	            public void warning(String message, String sourceName, 
	                    int line, String lineSource, int lineOffset) {
	                // Without a known line only the message is printed; with one, the line and
	                // offset precede the message, as in 40:8:message.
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
        // Arguments in order: no line breaks, munge local names, verbose warnings, keep every
        // semicolon, and disable micro-optimizations.
        compressor.compress(out, -1, true, true, true, true);
        out.close();
        out = null;
        
    }
}
