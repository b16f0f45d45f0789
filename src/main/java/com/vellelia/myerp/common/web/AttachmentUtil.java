/*
 * Builds rfc.do URLs that make the server show or download a file, and queues browser script in
 * the current request context to open, print or download that file. The public getPictureURL and
 * getDownloadURL take an absolute path, run it through TripleDES.getEncString and UTF-8 URL
 * encoding, and pass the result to private builders that place it inside a WebShowPicture or
 * WebDownload expression. The write and open methods get the context from ContextUtil.get(), build
 * such a URL, and add a script line through CommonApp.addJavascriptList; the file-based ones first
 * throw BKError when the file does not exist. The deprecated writeWeb and webShell instead write a
 * "javascript:"-prefixed string straight to the context. A static attachment manager, created once
 * when the class loads, decides whether writeWebCommand handles the file itself or hands it over.
 */
package com.vellelia.myerp.common.web;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.TripleDES;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IAttachmentMgr;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.CommonApp;
import com.vellelia.myerp.exception.BKError;

import java.io.File;
import java.net.URLEncoder;

public class AttachmentUtil {

	/**
	 * 获取预览图片的URL
	 * 
	 * @param env
	 * @param srcpath
	 *            文件的全路径，绝对路径
	 * @return
	 * @throws Throwable
	 */
	public static final String getPictureURL(Env env, String contextName, String srcpath) throws Throwable {
		// The absolute path is passed through getEncString and then URL-encoded, so the result can
		// sit inside the rfc.do query string.
		TripleDES des = TripleDES.getInstance();
		String desSrcpath = des.getEncString(srcpath);
		desSrcpath = URLEncoder.encode(desSrcpath, "UTF-8");
		return getPictureURL(env, contextName, desSrcpath, srcpath);
	}

	/**
	 * 获取预览图片的URL
	 * 
	 * @param env
	 * @param desSrcpath
	 *            文件的全路径经加密URLEncoder后的字符串
	 * @param realFileName
	 *            文件的全路径，绝对路径
	 * @return
	 */
	private static final String getPictureURL(Env env, String contextName, String desSrcpath, String realFileName) {
		// For contextName "/erp" and desSrcpath "abc", the result is
		// "/erp/rfc.do?__out=1&__exp=WebShowPicture({abc$})".
		return new StringBuilder().append(contextName).append("/rfc.do?__out=1")
				.append("&__exp=WebShowPicture({")
				.append(desSrcpath)
				.append("$})").toString();
	}

	/**
	 * 根据文件的全路径，绝对路径得到下载URL
	 * 
	 * @param srcpath
	 *            文件的全路径，绝对路径
	 * @return
	 * @throws Throwable
	 */
	public static final String getDownloadURL(Env env, String contextName, String srcpath)
			throws Throwable {
		// A null mimeType makes the builder leave out the second WebDownload argument.
		return getDownloadURL(env, contextName, srcpath, null);
	}

	/**
	 * 根据文件的全路径，绝对路径得到下载URL
	 * 
	 * @param srcpath
	 *            文件的全路径，绝对路径
	 * @param mimeType
	 *            文件类型
	 * @return
	 * @throws Throwable
	 */
	public static final String getDownloadURL(Env env, String contextName, String srcpath, String mimeType) throws Throwable {
		// The path is encoded the same way as in getPictureURL, so both kinds of URL carry the
		// path in one form.
		TripleDES des = TripleDES.getInstance();
		String desSrcpath = des.getEncString(srcpath);
		desSrcpath = URLEncoder.encode(desSrcpath, "UTF-8");
		return getDownloadURL(env, contextName, desSrcpath, srcpath, mimeType);
	}

	/**
	 * 根据加密后的文件路径、MIME得到下载URL
	 * 
	 * @param desSrcpath
	 *            文件的全路径经加密URLEncoder后的字符串
	 * @param realFileName
	 *            文件的全路径，绝对路径
	 * @param mimeType
	 *            文件类型
	 * @return
	 */
	private static final String getDownloadURL(Env env, String contextName, String desSrcpath, String realFileName, String mimeType) {
		// For contextName "/erp", desSrcpath "abc" and mimeType "application/pdf", the result is
		// "/erp/rfc.do?__out=1&__exp=WebDownload({abc},{application/pdf})&time=<current millis>".
		// A blank or null mimeType drops ",{...}". The time value means two calls for the same
		// file give different URLs.
		return new StringBuilder().append(contextName).append("/rfc.do?__out=1")
				.append("&__exp=WebDownload({")
				.append(desSrcpath).append("}")
				.append(StringUtil.isBlankOrNull(mimeType)?"":(",{"+mimeType+"}"))
				.append(")&time=").append(System.currentTimeMillis()).toString();
	}
	
	/**
	 * 写入一行WEB命令，直接调用js的print方法打印
	 * 
	 * @param url
	 * @throws Throwable
	 */
	public static final boolean writeURLReport(String url) throws Throwable {
		// The regex matches a single backslash and replaces it with "/". A URL that does not start
		// with "http" gets a leading "/", so "rep\a.html" is printed as "/rep/a.html".
		url = url.replaceAll("\\\\", "\\/");
		IContext context = ContextUtil.get();
		if(url.startsWith("http")){
			CommonApp.addJavascriptList(context, "MAP_UIOptCenter.print('"+url+"');");
		}else{
			CommonApp.addJavascriptList(context, "MAP_UIOptCenter.print('/"+url+"');");
		}
		return true;
	}
	
	/**
	 * Unlike writeURLReport, the context name is always put in front: "rep\x.html" under "/erp"
	 * becomes "/erp/rep/x.html". That page opens in a new window, whose print() is then called.
	 */
	public static final boolean writeHTMLReport(String url) throws Throwable {
		url = url.replaceAll("\\\\", "\\/");
		IContext context = ContextUtil.get();
		String contextName = context.getContextName();
		String desUrl = contextName + "/" + url;
		CommonApp.addJavascriptList(context, "(function(){var w=window.open('"+desUrl+"');w.print();})()");
		return true;
	}
	
	/**
	 * Queues the same print call as writeURLReport, but for a local PDF served through a
	 * WebDownload URL with MIME "application/pdf", and passes 'true' as a second argument to
	 * print.
	 */
	public static final boolean writePDFReport2(String filePath) throws Throwable {
		File file = new File(filePath);
		if(!file.exists()){
			throw new BKError("#文件："+file.getName()+" 不存在#");
		}
		
		IContext context = ContextUtil.get();
		String contextName = context.getContextName();
		String url = getDownloadURL(context.getEnv(), contextName, filePath, "application/pdf");
		url = url.replaceAll("\\\\", "\\/");
		if(url.startsWith("http")){
			CommonApp.addJavascriptList(context, "MAP_UIOptCenter.print('"+url+"','true');");
		}else{
			CommonApp.addJavascriptList(context, "MAP_UIOptCenter.print('/"+url+"','true');");
		}
		
		return true;
	}
	
	/**
	 * 写入一行WEB命令，在新窗口中打开PDF文件的打印预览页面
	 * 
	 * @param filePath
	 * @throws Throwable
	 */
	public static final boolean writePDFReport(String filePath) throws Throwable {
		File file = new File(filePath);
		if(!file.exists()){
			throw new BKError("#文件："+file.getName()+" 不存在#");
		}
		
		IContext context = ContextUtil.get();
		String contextName = context.getContextName();
		String url = getDownloadURL(context.getEnv(), contextName, filePath, "application/pdf");
		
		String desUrl = null;
		// The PrinterView page lives under "/web2" for the new web UI and under "/web" otherwise.
		if (ContextUtil.isNewWebUI(context)) {
			// 新的WebUI PrinterView在web2下
			desUrl = contextName + "/web2/PrinterView.jsp?fileName=" + URLEncoder.encode(url, "UTF-8");
		} else {
			desUrl = contextName + "/web/PrinterView.jsp?fileName=" + URLEncoder.encode(url, "UTF-8");
		}
		CommonApp.addJavascriptList(context, "window.open('" + desUrl + "');");
		return true;
	}

	/**
	 * 打印指定文件
	 * 
	 * @param file
	 * @throws Throwable
	 */
	public static final void writeWebPrintCommand(File file) throws Throwable {
		// Defaults: the script is not stopped and no MIME type is added to the URL.
		writeWebPrintCommand(file, false, null);
	}

	/**
	 * 写入一行WEB命令，可打印文件
	 * 
	 * @param file
	 * @param brk
	 *            是否终止脚本执行
	 * @param mimeType
	 *            文件的MIMEType
	 * @throws Throwable
	 */
	public static final void writeWebPrintCommand(File file, boolean brk, String mimeType) throws Throwable {
		// The URL base comes from SharedBundle.getProperties with the key "server.soa.downloads"
		// and the request's context name as the second argument. When brk is true, the appended
		// "throw{ignore:true};" stops the rest of the queued script after the print call.
		if(!file.exists()){
			throw new BKError("#文件："+file.getName()+" 不存在#");
		}
		String srcpath = file.getAbsolutePath();
		IContext context = ContextUtil.get();
		Env env = context.getEnv();
		String contextName = SharedBundle.getProperties("server.soa.downloads", context.getContextName());
		CommonApp.addJavascriptList(context, "MAP_UIOptCenter.print('" + getDownloadURL(env, contextName, srcpath, mimeType) + "');"+ (brk?"throw{ignore:true};":""));
	}

	/**
	 * 下载指定文件
	 * 
	 * @param file
	 * @throws Throwable
	 */
	public static final void writeWebCommand(File file) throws Throwable {
		// Defaults: brk is false and mimeType is null, so the plain download branch below is used.
		writeWebCommand(file, false, null);
	}

	/**
	 * 下载指定文件
	 * 
	 * @param file
	 * @throws Throwable
	 */
	public static final void writeWebCommand(File file, String mimeType) throws Throwable {
		// brk is false, so the rest of the queued script still runs after the download.
		writeWebCommand(file, false, mimeType);
	}

	// 附件管理
	private static IAttachmentMgr attachmentMgr = Factories.createAttachmentMgr(null);
	// javascript:标识
	private static final String scriptlabel1 = "javascript:";
	/**
	 * Both labels are 11 characters long, so substring(scriptlabel1.length()) removes either
	 * prefix.
	 */
	private static final String scriptlabel2 = "javascript@";

	// 以Office方式打开Word/Excel等格式文档
	public static final void openOfficeCommand(File file, String mimeType) throws Throwable {
		// Works like writeWebPrintCommand, but the download URL is passed to
		// MAP_UIOptCenter.openOffice instead of print.
		IContext context = ContextUtil.get();
		Env env = context.getEnv();
		if (!file.exists()) {
			throw new BKError("#文件：" + file.getName() + " 不存在#");
		}
		String srcpath = file.getAbsolutePath();
		String contextName = SharedBundle.getProperties("server.soa.downloads", context.getContextName());
		CommonApp.addJavascriptList(context, "MAP_UIOptCenter.openOffice('" + getDownloadURL(env, contextName, srcpath, mimeType) + "');");
	}

	/**
	 * 写入一行WEB命令，可下载文件
	 * 
	 * @param file
	 * @param brk
	 *            是否终止脚本执行
	 * @param mimeType
	 *            文件的MIMEType
	 * @throws Throwable
	 */
	public static final void writeWebCommand(File file, boolean brk, String mimeType) throws Throwable {
		IContext context = ContextUtil.get();
		Env env = context.getEnv();
		// 如果附件管理器有效，则由附件管理器处理附件
		if (attachmentMgr != null) {
			// The manager gets file.getPath() as given, not the absolute path; brk and mimeType
			// are not passed to it.
			attachmentMgr.writeWebCommand(env, file.getPath());
		} else {
			if (!file.exists()) {
				throw new BKError("#文件：" + file.getName() + " 不存在#");
			}
			String srcpath = file.getAbsolutePath();

			String contextName = SharedBundle.getProperties("server.soa.downloads", context.getContextName());

			// Here mimeType is compared with extension strings. "xls", "xlsx", "doc" or "docx"
			// uses window.open; any other value, including null, uses MAP_UIOptCenter.download.
			// The second argument is the text "true" or "false", depending on whether mimeType is
			// null.
			if ("xls".equals(mimeType) || "xlsx".equals(mimeType) || "doc".equals(mimeType) || "docx".equals(mimeType)) {
				CommonApp.addJavascriptList(context, "window.open('" + getDownloadURL(env, contextName, srcpath, mimeType) + "', "+(mimeType!=null)+");"+ (brk?"throw{ignore:true};":""));
			} else {
				CommonApp.addJavascriptList(context, "MAP_UIOptCenter.download('" + getDownloadURL(env, contextName, srcpath, mimeType) + "', "+(mimeType!=null)+");"+ (brk?"throw{ignore:true};":""));
			}
		}
	}

	/**
	 * 写入一行WEB命令，可下载文件
	 * 
	 * @param file
	 * @throws Throwable
	 */
	@Deprecated
	public static final void writeWeb(File file) throws Throwable {
		// Unlike the writeWebCommand overloads, these deprecated defaults set brk to true, so the
		// script stops after the download.
		writeWeb(file, true, null);
	}

	/**
	 * 写入一行WEB命令，可下载文件
	 * 
	 * @param file
	 * @param mimeType
	 *            文件的MIMEType
	 * @throws Throwable
	 */
	@Deprecated
	public static final void writeWeb(File file, String mimeType) throws Throwable {
		writeWeb(file, true, mimeType);
	}

	/**
	 * 写入一行WEB命令，可下载文件
	 * 
	 * @param file
	 * @param brk
	 *            是否终止脚本执行
	 * @param mimeType
	 *            文件的MIMEType
	 * @throws Throwable
	 */
	@Deprecated
	public static final void writeWeb(File file, boolean brk, String mimeType) throws Throwable {
		// Output goes straight to context.write, prefixed with "javascript:", instead of the
		// addJavascriptList queue.
		if(!file.exists()){
			throw new BKError("#文件："+file.getName()+" 不存在#");
		}
		String srcpath = file.getAbsolutePath();
		IContext context = ContextUtil.get();
		Env env = context.getEnv();
		String contextName = SharedBundle.getProperties("server.soa.downloads", context.getContextName());
		context.write(scriptlabel1 + "MAP_UIOptCenter.download('" + getDownloadURL(env, contextName, srcpath, mimeType) + "', "+(mimeType!=null)+");"	+ (brk?"throw{ignore:true};":""));
	}

	/**
	 * Web平台级操作命令
	 * 
	 * @param content
	 *            web脚本
	 * @return 是否有效
	 * @throws Throwable
	 */
	public static final boolean webShellCommand(String content) throws Throwable {
		// A request that carries any __exp parameter other than "weballmenu()" is rejected. With a
		// prefix, "javascript:alert(1)" queues "alert(1)" and "javascript:/s/a.js" queues the
		// contents of /s/a.js. Content without a prefix is queued unchanged. The result is always
		// true.
		IContext context = ContextUtil.get();
		if (context.getParameter("__exp") != null && "weballmenu()".equals(context.getParameter("__exp"))==false) {
			throw new BKError(0x3039, "WebShell", "不支持的WS");
		}
		if (content.startsWith(scriptlabel1) || content.startsWith(scriptlabel2)) {
			content = content.substring(scriptlabel1.length());
			if (content.endsWith(".js")) {
				File file = new File(content);
				String s = FileUtil.File2String(file, null);
				CommonApp.addJavascriptList(context, s);
				return true;
			}
		}
		CommonApp.addJavascriptList(context, content);
		return true;
	}
	
	/**
	 * Web平台级操作命令
	 * 
	 * @param absFileName
	 *            JS脚本文件名称，包含路径，路径为绝对路径
	 * @throws Throwable
	 */
	@Deprecated
	public static final boolean webShell(String absFileName, boolean brk) throws Throwable {
		// Stricter than webShellCommand: any __exp parameter is rejected. A .js file must exist.
		// Text without a prefix is treated as a file path and downloaded through writeWeb, which
		// stops the script. Every path that returns gives false.
		IContext context = ContextUtil.get();
		if (context.getParameter("__exp") != null) {
			throw new BKError(0x3039, "WebShell", "不支持的WS");
		}
		if (absFileName.startsWith(scriptlabel1) || absFileName.startsWith(scriptlabel2)) {
			absFileName = absFileName.substring(scriptlabel1.length());
			if (absFileName.endsWith(".js")) {
				File file = new File(absFileName);
				if(!file.exists()){
					throw new BKError("#文件："+file.getName()+" 不存在#");
				}
				String s = FileUtil.File2String(file, null);
				context.write(scriptlabel1 + s + (brk?";throw{ignore:true};":""));
				return false;
			} else {
				context.write(scriptlabel1 + absFileName + (brk?";throw{ignore:true};":""));
				return false;
			}
		}
		File file = new File(absFileName);
		writeWeb(file);
		return false;
	}

	@Deprecated
	public byte[] readFile(Env env, String filePath) throws Throwable {
		// For config path "/cfg", DSN "main" and filePath "a/b.txt", the path is
		// "/cfg/DSN/main/a/b.txt". A new manager is created on each call rather than using the
		// static one.
		String configPath = SharedBundle.getConfigPath(null);
		String prefixPath = configPath + File.separator + "DSN" + File.separator + env.getDSN();
		IAttachmentMgr attMgr = Factories.createAttachmentMgr(null);
		if (attMgr != null) {
			return attMgr.downloadFile(env, prefixPath + File.separator + filePath);
		} else {
			return FileUtil.readFile(new File(prefixPath + File.separator + filePath));
		}
	}

	@Deprecated
	public void writeFile(Env env, String filePath, byte[] bytes) throws Throwable {
		// The manager receives only the relative filePath. The local write on the last line runs
		// whether or not a manager exists.
		String configPath = SharedBundle.getConfigPath(null);
		String prefixPath = configPath + File.separator + "DSN" + File.separator + env.getDSN();
		IAttachmentMgr attMgr = Factories.createAttachmentMgr(null);
		if (attMgr != null) {
			attMgr.uploadFile(env, bytes, filePath);
		}
		FileUtil.writeFile(bytes, new File(prefixPath + File.separator + filePath));
	}

}
