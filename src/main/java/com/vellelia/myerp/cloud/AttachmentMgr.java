/*
 * Stores and fetches attachment files through the cloud provider returned by CloudLadder. Each
 * file path is first converted to a DFS path, and file bytes are mirrored in the provider's local
 * cache under the "ATTACHMENTS" store. Reads try the local disk, then the cache, then the
 * provider. A second part builds search-engine jobs that index, query or remove attachments. Each
 * job carries one Task sent to a write or read channel whose names come from SharedBundle. Query
 * results are picked up later from the provider cache by task ID.
 */
package com.vellelia.myerp.cloud;

import com.vellelia.myerp.billform.type.UnitDataPicture;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.PictureUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IAttachmentMgr;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.CommonApp;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.soa.AbstractCloudProvider;
import com.vellelia.myerp.soa.AttachmentFlag;
import com.vellelia.myerp.soa.CloudLadder;
import com.vellelia.myerp.soa.ICloudProvider;
import com.vellelia.myerp.soa.ICloudRequest;
import com.vellelia.myerp.soa.ed.Job;
import com.vellelia.myerp.soa.ed.JobManager4Search;
import com.vellelia.myerp.soa.ed.Task;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.fileupload.FileItem;

import test.search.IndexMetaData;

public class AttachmentMgr implements IAttachmentMgr {

	protected static ICloudProvider getProvider() {
		return CloudLadder.getProvider();
	}

	protected final String getCacheStoreID() {
		return "ATTACHMENTS";
	}

	/**
	 * The bytes are saved remotely and also cached, so an immediate download of the same path is
	 * served from the cache.
	 */
	public void uploadFile(Env env, byte[] bytes, String filePath)
			throws Throwable {
		String dfsPath = this.toDFSPath(env, filePath);
		ICloudProvider CP = getProvider();
		CP.saveFile(env, dfsPath, bytes);
		CP.setLocalCache(this.getCacheStoreID(), dfsPath, bytes);
	}

	public static int BUF_SIZE = 65536;

	public void uploadFile(Env env, FileItem fileItem, String filePath)
			throws Throwable {
		String dfsPath = this.toDFSPath(env, filePath);
		ICloudProvider CP = this.getProvider();
		InputStream input = fileItem.getInputStream();
		final long size = fileItem.getSize();
		// The threshold is BUF_SIZE * 10, which is 655360 bytes by default. Smaller files are read
		// fully into memory and cached.
		if (size < BUF_SIZE * 10) {
			byte[] bytes = ByteUtil.getBytes(input);
			CP.saveFile(env, dfsPath, bytes);
			CP.setLocalCache(this.getCacheStoreID(), dfsPath, bytes);
		} else if(CP instanceof AbstractCloudProvider) {
			ICloudRequest request = null;
			try {
				request = ((AbstractCloudProvider)CP).getCloudRequest();
				if(request == null) {
					throw new BKException("CloudRequest创建失败");
				}
				request.saveLargeFile(env, dfsPath, input, fileItem.getSize());
			}finally {
				if (request != null)
					request.close();
			}
		} else {
			byte[] bytes = ByteUtil.getBytes(input);
			CP.saveFile(env, dfsPath, bytes);
			CP.setLocalCache(this.getCacheStoreID(), dfsPath, bytes);			
		}
	}

	public void writeWebCommand(Env env, String filePath)
			throws Throwable {
		IContext context = ContextUtil.get();
		// The download context name comes from server.soa.downloads and falls back to the current
		// context's name. This requires ContextUtil.get() to return a context.
		String contextName = SharedBundle.getProperties("server.soa.downloads", context.getContextName());
		CommonApp.addJavascriptList(context, "MAP_UIOptCenter.download('"
				+ AttachmentUtil.getDownloadURL(env, contextName, filePath, null) + "');");
	}

	// 缓存图片所用的目录名与文件名前缀
	protected static final String IMAGE_DIRPREFIX = "Images";

	protected static final String IMAGE_FILEPREFIX = "^Local_";

	/**
	 * Returns the cached file path when one is already set. Otherwise it derives a path, stores it
	 * on the unit and returns it, so later calls skip the derivation.
	 */
	public String getPictureData(Env env, UnitDataPicture u)
			throws Throwable {
		String caption = u.getCachedFilePath();
		if (StringUtil.isBlankOrNull(caption)) {
			byte[] bytes = u.getImageByte("gif");
			if (bytes != null) {
				// The name uses the identity hash of the byte array. The bytes are only placed in
				// the local cache under the derived DFS path, and are not saved to the provider.
				caption = IMAGE_FILEPREFIX + bytes.hashCode() + ".gif";
				String directory = PathUtil
						.createAttFile(env, SharedBundle.getServerConfigPath(), IMAGE_DIRPREFIX, "").getAbsolutePath();
				String filePath = directory + File.separator + caption;
				String dfsPath = this.toDFSPath(env, filePath);
				ICloudProvider CP = getProvider();
				CP.setLocalCache(this.getCacheStoreID(), dfsPath, bytes);
			} else {
				// With no image bytes, a String data value is used as the path, otherwise "".
				Object o = u.getData();
				if (o instanceof String) {
					caption = (String) o;
				}
				if (caption == null) {
					caption = "";
				}
			}
			u.setCachedFilePath(caption);
		}
		return caption;
	}

	public byte[] showPicture(Env env, String filePath, int width)
			throws Throwable {
		// Writes a copy of the image at the requested width, then downloads the path that
		// PictureUtil derives for that width.
		PictureUtil.copyImage(filePath, width);
		return this.downloadFile(env, PictureUtil.getFilePathChangedWidth(filePath, width));
	}

	public byte[] showPicture(Env env, String filePath)
			throws Throwable {
		return this.downloadFile(env, filePath);
	}

	public byte[] downloadFile(Env env, String filePath)
			throws Throwable {
		// A path ending in a separator names a directory, so no bytes are returned.
		if (filePath.endsWith("/") || filePath.endsWith("\\"))
			return null;
		// Paths without a DSN segment are read from the local file system when the file exists.
		// All other paths go to the cache and the provider.
		if (filePath.indexOf("/DSN/") < 0 && filePath.indexOf("\\DSN\\") < 0) {
			File file = new File(filePath);
			if (file.exists() && file.isFile())
				return FileUtil.readFile(file);
		}
		String dfsPath = this.toDFSPath(env, filePath);
		ICloudProvider CP = getProvider();
		if (CP.isKeyInLocalCache(this.getCacheStoreID(), dfsPath))
			return (byte[]) CP.getLocalCache(this.getCacheStoreID(), dfsPath);
		else {
			// On a cache miss the bytes are loaded from the provider and cached for later reads.
			byte[] bs = CP.loadFile(env, dfsPath);
			CP.setLocalCache(this.getCacheStoreID(), dfsPath, bs);
			return bs;
		}
	}

	public void copyFile(Env env, String srcFilePath, String desFilePath)
			throws Throwable {
		srcFilePath = this.toDFSPath(env, srcFilePath);
		desFilePath = this.toDFSPath(env, desFilePath);
		// Both paths are compared after DFS conversion, so copying a file onto itself does
		// nothing.
		if (new File(srcFilePath).equals(new File(desFilePath)))
			return;
		ICloudProvider cp = getProvider();
		cp.copyFile(env, srcFilePath, desFilePath);
	}

	protected String toDFSPath(Env env, String path) {
		return PathUtil.toDFSPath(env, path);
	}

	private static final String actionA = "addattachment";

	private static final String actionQ = "queryattachment";

	private static final String actionD = "removeattachment";

	public void invokeAddAttachments(Env env, String billID, String metaKey, String fileType, List<String> filePaths,
			boolean synch, AttachmentFlag flag, Map<String, Object> map)
			throws Throwable {
		try {
			// The random job ID also serves as the task ID, which createAddSOASearch reads back
			// from position 3 of the parameters.
			String jobID = UUID.randomUUID().toString();
			String taskID = jobID;
			Object[] paras = new Object[] { metaKey, billID, fileType, taskID, filePaths };
			Job job = JobManager4Search.getInstance().createJob(jobID, synch);
			job.setJobDispatchName("yigo.soa.se.SearchSOADispatch");
			job.setJobClassName("se");
			job.setJobMethodName("addindex");
			Task task = this.createAddSOASearch(env, paras, flag, map);
			job.putTask(task.getTaskID(), task);
			Object result = job.execute(env);
			DebugUtil.debug("invokeAddAttachments:" + result);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	protected Task createAddSOASearch(Env env, Object[] datas, AttachmentFlag flag, Map<String, Object> map) {
		IndexMetaData indexTask = new IndexMetaData();
		indexTask.setMsgData(datas);
		indexTask.setCategory("attachment");
		indexTask.setFlag(flag);
		indexTask.setModelInfoMap(map);
		Task task = new Task();
		task.setTablename(subjectW);
		task.setParameter(indexTask);
		task.setCmd(new StringBuilder().append("yigo://").append(subjectW).append("/").append(actionA).toString());
		String msgid = new StringBuilder().append(env.getDSNWithNoPrefix()).append("_").append(datas[0]).append("_")
				.append(datas[1]).append("_").append(datas[3]).append("_attach").append("_A").toString();
		task.setMsgID(msgid);
		task.setMsgType("task");
		task.setEnv(env);
		task.setSubject(subjectW);
		task.setAction(actionA);
		task.setTaskID(VarUtil.toString(datas[3]));
		task.setDistributedTime();
		return task;
	}

	/**
	 * Static fields are initialized in declaration order when the class loads, so both channel
	 * names are set before any task is built.
	 */
	private static final String subjectW = SharedBundle.getProperties("server.soa.indexchannel",
			"searchengine_write2");

	private static final String subjectR = SharedBundle.getProperties("server.soa.searchchannel", "searchengine_read2");

	public String invokeSearchAttachment(Env env, Object[] paras, boolean synch) {
		try {
			// The job ID, message ID and task ID are all derived from paras[1], combined with the
			// DSN.
			String jobID = env.getDSNWithNoPrefix() + "_" + paras[1];
			Job job = JobManager4Search.getInstance().createJob(jobID, synch);
			job.setJobDispatchName("yigo.soa.se.SearchSOADispatch");
			job.setJobClassName("se");
			job.setJobMethodName("queryindex");
			Task task = this.createQuerySOASearchTask(env, paras);
			job.putTask(task.getTaskID(), task);
			Object result = job.execute(env);
			return VarUtil.toString(result);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	protected Task createQuerySOASearchTask(Env env, Object[] datas) {
		IndexMetaData indexTask = new IndexMetaData();
		indexTask.setMsgData(datas);
		indexTask.setCategory("attachment");
		Task task = new Task();
		task.setTablename(subjectR);
		task.setParameter(indexTask);
		task.setCmd(new StringBuilder().append("yigo://").append(subjectR).append("/").append(actionQ).toString());
		String msgid = env.getDSNWithNoPrefix() + "_" + datas[1];
		task.setMsgID(msgid);
		// Marked message-only, as is the remove task.
		task.setMsgonly(true);
		task.setMsgType("task");
		task.setEnv(env);
		task.setSubject(subjectR);
		task.setAction(actionQ);
		task.setTaskID(VarUtil.toString(datas[1]));
		task.setDistributedTime();
		return task;
	}

	@Deprecated
	public void invokeRemoveAttachment(Env env, String fileMainName, String fileType) {
		try {
			String jobID = UUID.randomUUID().toString();
			String taskID = jobID;
			// The order fileType, fileMainName, taskID matches the indexes that
			// createRemoveSOASearchTask reads.
			Object[] paras = new Object[] { fileType, fileMainName, taskID };
			Job job = JobManager4Search.getInstance().createJob(jobID, false);
			job.setJobDispatchName("yigo.soa.se.SearchSOADispatch");
			job.setJobClassName("se");
			job.setJobMethodName("queryindex");
			Task task = this.createRemoveSOASearchTask(env, paras);
			job.putTask(task.getTaskID(), task);
			Object result = job.execute(env);
			DebugUtil.debug("invokeRemoveAttachment:" + result);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	protected Task createRemoveSOASearchTask(Env env, Object[] datas) {
		IndexMetaData indexTask = new IndexMetaData();
		indexTask.setMsgData(datas);
		indexTask.setCategory("attachment");
		Task task = new Task();
		task.setTablename(subjectW);
		task.setParameter(indexTask);
		task.setCmd(new StringBuilder().append("yigo://").append(subjectW).append("/").append(actionD).toString());
		// For example, DSN "ERP", file "a" and type "pdf" give "ERP_a_pdf_R".
		String msgid = env.getDSNWithNoPrefix() + "_" + datas[1] + "_" + datas[0] + "_R";
		task.setMsgID(msgid);
		task.setMsgonly(true);
		task.setMsgType("task");
		task.setEnv(env);
		task.setSubject(subjectW);
		task.setAction(actionD);
		task.setTaskID(VarUtil.toString(datas[2]));
		task.setDistributedTime();
		return task;
	}

	public List<String> getFilenameList(Env env, String filePath)
			throws Throwable {
		String dfsPath = this.toDFSPath(env, filePath);
		ICloudProvider CP = this.getProvider();
		byte[] bytes = CP.getFilenameList(env, dfsPath);
		// The provider returns a serialized List of names. Each entry is URL-decoded as UTF-8 in
		// place: removing and re-inserting at the same index keeps the list's order and size.
		List<String> list = (List<String>) ByteUtil.toObject(bytes);
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				list.add(i, URLDecoder.decode(list.remove(i), "UTF-8"));
			}
		}
		return list;
	}

	public String invokeQueryResults(Env env, String taskID) {
		try {
			ICloudProvider cp = this.getProvider();
			// Results are one-shot: a found result is removed from the cache before it is
			// returned. A missing result, or any failure, yields "{success:false}".
			String s = (String) cp.getCache(taskID);
			if (s == null)
				return "{success:false}";
			else {
				cp.delCache(taskID);
				return s;
			}
		} catch (Throwable ex) {
			DebugUtil.debug(ex);
		}
		return "{success:false}";
	}
}
