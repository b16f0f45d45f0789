package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillViewer;

import java.util.List;

/**
 * No method here declares a checked exception, so failures can reach callers only as unchecked
 * ones.
 */
public interface IBillViewerIndexerInvoker extends ICloudQueryInvoker
{
	public void invokeAddIndex(IBillViewer billViewer, boolean async);

	public void invokeRemoveIndex(IBillViewer billViewer);

	/**
	 * Removal overload that needs no viewer. It is keyed by Env, index key and bill solution ID.
	 */
	public void invokeRemoveIndex(Env env, String indexKey, String billSolutionID);

	/**
	 * 是否能创建索引
	 * @param metaTable
	 */
	public boolean canCreateIndex(BillMetaLinkedTable metaTable);

	/**
	 * 调用自动补全
	 * @param env
	 * @param args 入参数列表
	 * @return 返回自动补全的结果
	 */
	public String invokeAutoComplete(Env env, Object[] args);

	/**
	 * 调用附件处理
	 * @param env
	 * @param fileKey
	 * @param billSolutionID
	 * @param attachmentSolutionID
	 * @param filePathList
	 * @param isDelete
	 */
	public void invokeAddAttachments(Env env, String fileKey, String billSolutionID, String attachmentSolutionID, List<String> filePathList, boolean isDelete);

	/**
	 * 生成索引数据
	 * @param billViewer
	 * @param isDelete
	 */
	public Object[] generateDataForIndex(IBillViewer billViewer, boolean isDelete);

	/**
	 * 创建添加索引的搜索任务
	 * @param env
	 * @param args 入参数列表
	 * @return 返回创建的搜索任务
	 */
	public Object createAddSOASearchTask(Env env, Object[] args);
}
