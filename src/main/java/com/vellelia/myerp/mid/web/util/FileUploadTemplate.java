/*
 * Receives multipart uploads for a bill, stores each file under a directory chosen by a subclass
 * and reports the results. upload parses the request with Commons FileUpload under a configured
 * size cap and reads the bill ID, bill key and file type from form fields. It then hands each file
 * item to fileUpload, which checks the suffix, cleans the name, keeps the path inside the upload
 * directory, stores the file and writes a JSON reply through alert. The stored paths then go to
 * the bill document indexer and the attachment manager, while writeUpLoadProgress reports progress
 * from the shared STATUS map by upload id.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.SessionMap;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.VariableFacade;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IAttachmentMgr;
import com.vellelia.myerp.common.intf.IBillDocIndexerInvoker;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.soa.AttachmentFlag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.naming.SizeLimitExceededException;
import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;

import unnamed.SessionTimeoutMap;
import unnamed.UploadProgressListener;

/**
 * 文件上传模板
 * 
 */
public abstract class FileUploadTemplate {
	/**
	 * Shared by all instances; when it is null, files are written straight to disk and no
	 * attachment registration happens.
	 */
	private static IAttachmentMgr attachmentMgr = Factories.createAttachmentMgr(null);

	/**
	 * Progress values keyed by the upload id; writeUpLoadProgress reads them back.
	 */
	public static final SessionMap STATUS = new SessionTimeoutMap();

	/**
	 * Base directory for both temporary items and stored files; upload and fileUpload each fall
	 * back to java.io.tmpdir when it is blank.
	 */
	protected abstract String getUploadDir(MBillContext ctx);

	/**
	 * Called with the file name, the bill key (pipes already turned into underscores) and the bill
	 * ID, in that order; the result is appended to the upload directory and must resolve inside
	 * it.
	 */
	protected abstract String getRelativePath(Object... params);

	/**
	 * 输出json
	 * 
	 * @param ctx
	 *            UI端传回的上下文
	 */
	@SneakyThrows
	protected void alert(MBillContext ctx, String filePath, String filePathOut) {
		// Written once per stored file, so a request with several files writes several JSON
		// objects; url is built from the absolute path and src carries the relative path.
		JSONObject json = new JSONObject();
		json.put("success", true);
		json.put("msg", "文件上传已成功");
		json.put("srcAllName", "");
		json.put("url", AttachmentUtil.getPictureURL(ctx.getEnv(), ctx.getContextName(), filePath));
		json.put("src", filePathOut);
		ctx.write(json);
	}

	/**
	 * 文件上传
	 * 
	 * @param ctx
	 *            UI端传回的上下文
	 * @param fileFormat
	 *            要求的文件格式,取最后一个"."之后的部分作为后缀,后缀为"*"则不限格式
	 */
	@SneakyThrows
	public List upload(MBillContext ctx, String fileFormat) {
	    // Declared outside the try so the catch block can report the configured size limit.
	    FileUpload upload = null;
		try {
			ctx.setContentType("text/html;charset=UTF-8");

			// 1、Create a factory for disk-based file items
			DiskFileItemFactory factory = new DiskFileItemFactory();

			// The threshold above which you want files to be stored on disk
			// rather than in memory.
			factory.setSizeThreshold(4096);
			// The directory is created up front so the factory can spill items larger than 4096
			// bytes into it.
			String uploadDir = this.getUploadDir(ctx);
			if (StringUtil.isBlankOrNull(uploadDir)) {
				uploadDir = System.getProperty("java.io.tmpdir");
			}
			File dir = new File(uploadDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			factory.setRepository(dir);
 
			// Client-supplied id that keys this upload's progress.
			String uuid =(String) ctx.getParameter("__uuid");
			// 2、Create a new file upload handler
			ServletFileUpload upload1 = new ServletFileUpload(factory);
			// 3、获取上传文件的大小
			upload1.setProgressListener(new UploadProgressListener(this,uuid));
			upload1.setHeaderEncoding("UTF-8");

			// Default cap is 1048576 bytes. The File/MaxFileLength setting overrides it: plain
			// digits are bytes, "512K" gives 512<<10 = 524288, "2M" gives 2<<20 = 2097152, and any
			// value ending in G lifts the cap to Long.MAX_VALUE. Other forms keep the default.
			long fileMaxSize = 1048576;// 1兆
			String maxFileSize = App.getLoginUIIni("File", "MaxFileLength");
			if (!StringUtil.isBlankOrNull(maxFileSize)) {
				if (StringUtil.isNumeric(maxFileSize)) {
					fileMaxSize = VarUtil.toLong(maxFileSize);
				} else if (maxFileSize.endsWith("K")) {
					fileMaxSize = VarUtil.toLong(maxFileSize.replace("K", "")) << 10;
				} else if (maxFileSize.endsWith("M")) {
					fileMaxSize = VarUtil.toLong(maxFileSize.replace("M", "")) << 10 << 10;
				} else if (maxFileSize.endsWith("G")) {
					fileMaxSize = Long.MAX_VALUE;
				}
			}
			// This limits the whole request body, so the cap covers all files and fields together.
			upload1.setSizeMax(fileMaxSize);

			// 4、Parse the request
			upload = upload1;
			// Parsing consumes the request body; a body over the cap raises a size-limit
			// exception, which the catch below handles.
			List/* FileItem */items = upload1.parseRequest(new ServletRequestContext((HttpServletRequest) ctx.getRequest()));

			String fileType = "";
			// Defaults come from the environment variables TBLNAME and PBILLID; the form fields
			// override them.
			String billKey = VarUtil.toString(VariableFacade.getVariable(ctx.getEnv(), "TBLNAME"));
			String billID = VarUtil.toString(VariableFacade.getVariable(ctx.getEnv(), "PBILLID"));

			// Form fields are read in a separate first pass so the bill ID, key and file type are
			// known before any file is stored, whatever order the parts arrive in.
			for (FileItem item : (List<FileItem>) items) {
				if (item.isFormField()) {
					String name = item.getFieldName();
					String value = item.getString();
					if ("BillID".equals(name)) {
						billID = value;
					} else if ("BillKey".equals(name)) {
						billKey = value;
					} else if ("fileType".equals(name)) {
						fileType = value;
					}
				}
			}

			Iterator iter = items.iterator();
			List<String> fileNameList = new ArrayList<String>();
			// 5、文件上传
			uploadFiles(ctx, FileUploadTemplate.getFileFormatSuffix(fileFormat), billID, billKey, iter, fileNameList);

			// Indexing runs only after every file is stored, and only when the invoker exists and
			// accepts this bill key.
			IBillDocIndexerInvoker invoker = MBillDoc.getBillDocIndexerInvoker();
			if (invoker != null) {
				if (invoker.canCreateIndex(ctx, billKey)) {
					invoker.invokeAddAttachments(ctx, fileType, billID, billKey, fileNameList);
				}
			}

			// Registers the stored absolute paths against the bill, flagged as mixed attachments.
			if (attachmentMgr != null) {
				attachmentMgr.invokeAddAttachments(ctx.getEnv(), billID, billKey, fileType, fileNameList, true, AttachmentFlag.MIXTURE, null);
			}

			return fileNameList;
		} catch (Throwable e) {
			DebugUtil.error(e);
			// The text check also matches the parser's own SizeLimitExceededException, which is
			// not the javax.naming type imported here; a 1048576-byte cap is reported as 1024KB.
			if (e instanceof SizeLimitExceededException || e.toString().indexOf("SizeLimitExceededException") >= 0) {
				throw new BKError(12345, "upload", "文件大小不能超过" + (upload.getSizeMax() / 1024) + "KB");
			} else {
				// Any other failure is logged and rethrown unchanged.
				throw e;
			}
		}
	}

	/**
	 * 文件上传
	 * 
	 * @param ctx
	 *            UI端传回的上下文
	 * @param billID
	 *            文件需保存的单据ID
	 * @param iter
	 *            上传表单项的Iterator
	 */
	private void uploadFiles(MBillContext ctx, String fileFormat, String billID, String billKey, Iterator iter, List fileNameList) {
		// Form fields are skipped here, and a blank path from fileUpload is not added to the list.
		while (iter.hasNext()) {
			FileItem item = (FileItem) iter.next();
			if (!item.isFormField()) {
				String sfilePath = fileUpload(ctx, fileFormat, billID, billKey, item);
				if (!StringUtil.isBlankOrNull(sfilePath)) {
					fileNameList.add(sfilePath);
				}
			}
		}
	}

	@SneakyThrows
	protected String fileUpload(MBillContext ctx, String fileFormat, String billID, String billKey, FileItem item) {
		String name = item.getName();
		// Throws before anything is written if the name is empty, has no dot, or its last
		// dot-separated segment does not match the required suffix.
		valieteFileFormat(name, fileFormat);

		// 去掉文件名中的特殊字符,并合并连续空格
		String unlegalReg="[&#%~!@$+'(){}]";
		Pattern p=Pattern.compile(unlegalReg);
		String fileName = p.matcher(name).replaceAll("");
		fileName=fileName.replaceAll(" +", " ");
		
		// Keeps only the part after the last backslash or slash, for clients that send a full
		// local path such as C:\docs\a.pdf.
		int index = fileName.lastIndexOf("\\");
		if (index != -1) {
			fileName = fileName.substring(index + 1);
		}
		index = fileName.lastIndexOf("/");
		if (index != -1) {
			fileName = fileName.substring(index + 1);
		}

		// Pipes in the bill key become underscores before the key is used in the relative path.
		billKey = StringUtil.replaceAll(billKey, "|", "_");

		String uploadDir = this.getUploadDir(ctx);
		if (StringUtil.isBlankOrNull(uploadDir)) {
			uploadDir = System.getProperty("java.io.tmpdir");
		}
		String fileRelPath = this.getRelativePath(fileName, billKey, billID);
		String filePath = uploadDir + File.separator + fileRelPath;
		// Both paths are made canonical so ".." segments are resolved; a relative path that lands
		// outside the upload directory is rejected before anything is written.
		File baseDir = new File(uploadDir).getCanonicalFile();
		File targetFile = new File(filePath).getCanonicalFile();
		if (!targetFile.toPath().startsWith(baseDir.toPath())) {
			throw new BKError("文件路径不正确");
		}
		// With an attachment manager, storage is left to it; otherwise the parent directories and
		// an empty file are created first, then the item is written into that file.
		if (attachmentMgr != null) {
			attachmentMgr.uploadFile(ctx.getEnv(), item, filePath);
		} else {
			File file = new File(filePath);
			if (!file.exists()) {
				File parentFile = file.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				file.createNewFile();
			}
			item.write(file);
		}
		try {
			// The temporary item is deleted once stored, then the JSON reply is written; upload
			// collects the absolute path returned here.
			item.getOutputStream().flush();
			item.delete();
			alert(ctx, filePath, fileRelPath);
			return filePath;
		} finally {
			// Runs even when alert fails.
			if (item.getOutputStream() != null) {
				item.getOutputStream().close();
			}
		}

	}

	/**
	 * 文件格式验证
	 * 
	 * @param filePath
	 * @param fileFormat
	 */
	public static void valieteFileFormat(String filePath, String fileFormat) {
		// Splits on dots: "a.b.PNG" gives the last segment "PNG", which matches "png" ignoring
		// case; "readme" gives one segment and is rejected as an unknown format; a required format
		// of "*" skips the suffix check.
		String[] fileNames = filePath.split("\\.");
		if (!"".equals(filePath) && filePath != null) {
			if (fileNames.length == 1) {
				throw new BKError("未知格式的文件");
			} else if (!fileFormat.equals("*") && !fileFormat.equalsIgnoreCase(fileNames[fileNames.length - 1])) {
				throw new BKError("文件格式不正确");
			}
		} else {
			throw new BKError("文件为空");
		}
	}

	/**
	 * 文件格式验证
	 * 
	 * @param fileFormat
	 * @return suffix
	 */
	public static String getFileFormatSuffix(String fileFormat) {
		// Needs at least one dot: "*.jpg" returns "jpg" and "*.*" returns "*", while "jpg" alone
		// or an empty string throws.
		String[] formatNames = fileFormat.split("\\.");
		if (formatNames.length == 1) {
			throw new BKError("文件要求格式不正确");
		} else {
			String suffix = formatNames[formatNames.length - 1];
			return suffix;
		}
	}

	/**
	 * 获取上传进度
	 * 
	 * @param ctx
	 *            UI端上下文
	 * @throws IOException
	 */
	public static void writeUpLoadProgress(MBillContext ctx,String uuid) throws Throwable {
		try {
			
			double d = VarUtil.toDouble(STATUS.get(uuid));//get key uuid

			ctx.write(("{success:true,progress:" + d + "}").getBytes());
		} catch (Throwable e) {
			// A failure is logged and sent to the client as success false with the exception
			// message, not thrown.
			DebugUtil.error(e);
			ctx.write(("{success:false,error:" + e.getMessage() + "}").getBytes());
		}

	}
}
