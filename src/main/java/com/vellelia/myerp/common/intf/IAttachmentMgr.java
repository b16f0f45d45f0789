/*
 * Declares attachment and file operations, each run within an Env: adding attachments to bills,
 * uploading, copying and downloading files by path, serving pictures and their data, and listing,
 * searching, removing and querying attachments.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billform.type.UnitDataPicture;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.soa.AttachmentFlag;

import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;

public interface IAttachmentMgr {
	void invokeAddAttachments(final Env env, final String formKey, final String billKey, final String docName,
			final List<String> attachTargetPathStrs, final boolean isOverWrite, final AttachmentFlag attachFlag,
			final Map<String, Object> context) throws Throwable;

	void uploadFile(final Env env, final byte[] fileData, final String path) throws Throwable;

	void uploadFile(final Env env, final FileItem item, final String path) throws Throwable;

	void copyFile(final Env env, final String strSourcePath, final String strTargetPath) throws Throwable;

	byte[] downloadFile(final Env env, final String path) throws Throwable;

	void writeWebCommand(final Env env, final String content) throws Throwable;

	byte[] showPicture(final Env env, final String fileKey) throws Throwable;

	byte[] showPicture(final Env env, final String fileKey, final int size) throws Throwable;

	String getPictureData(final Env env, final UnitDataPicture unitPic) throws Throwable;

	List<String> getFilenameList(final Env env, final String billOid) throws Throwable;

	/**
	 * Unlike the methods above, this search and the remove and query calls below declare no
	 * checked exceptions, so implementations must handle checked failures themselves.
	 */
	String invokeSearchAttachment(final Env env, final Object[] paras, final boolean needThumbnails);

	void invokeRemoveAttachment(final Env env, final String billKey, final String fileId);

	String invokeQueryResults(final Env env, final String billKeyPrefix);
}
