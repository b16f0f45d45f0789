package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.BillDocument;

import java.util.List;

/**
 * Middle tier side of the search index: keeps the index of saved bills and their attachments up
 * to date, set with the "intf.IBillDocIndexerInvoker" key.
 */
public interface IBillDocIndexerInvoker {

	/** Whether bills of the table dataTable are indexed. */
	public boolean canCreateIndex(IContext ctx, String dataTable) throws Throwable;

	public void invokeAddIndex(IContext ctx, BillDocument billDoc) throws Throwable;

	public void invokeRemoveIndex(IContext ctx, BillDocument billDoc) throws Throwable;

	public void invokeAddAttachments(IContext ctx, String fileType, String billID, String billKey,
			List<String> fileNameList) throws Throwable;
}
