package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.midproxy.Env;

import java.io.InputStream;

/**
 * Excel export and import for bill viewers, through a template path or an input stream.
 * exportToExcelForTools writes only the given column indices. Every method may throw any
 * Throwable, so callers must handle all failures, including errors as well as exceptions.
 */
public interface IExcelExportImport {

	/**
	 * 描述：设置是否在凭证导入和导出时使用进度条
	 * @param bShowProgressBar
	 */
	public void setSingleShowProgressBar(boolean bShowProgressBar);

	/**
	 * 描述：导出模板方式导出
	 * @param billUI
	 * @param templatePath
	 * @param outPutFilePath
	 * @throws Throwable
	 */
	public void exportToExcel(BillViewer billUI, String templatePath,
			String outPutFilePath) throws Throwable;

	/**
	 * 描述：兼容老的数据格式
	 * @param billUI
	 * @param templatePath
	 * @param filename
	 * @param bRead
	 * @param bContinue
	 * @throws Throwable
	 */
	public void exportToExcel(BillViewer billUI, InputStream templatePath, String filename, boolean bRead, boolean bContinue)
			throws Throwable;

	/**
	 * 
	 * @param billUI
	 * @param outPutFilePath
	 * @param filename
	 * @param columns
	 * @throws Throwable
	 */
	public void exportToExcelForTools(BillViewer billUI, String outPutFilePath, String filename, Integer[] columns)
			throws Throwable;

	/**
	 * 描述：导入模板方式导入
	 * @param billUI
	 * @param fileToOpens
	 * @param bContinue
	 * @param isClosePrograssbar
	 * @param bProgress
	 * @throws Throwable
	 */
	public void importBillFromExcel(BillViewer billUI, String[] fileToOpens,
			boolean bContinue, boolean isClosePrograssbar, boolean bProgress) throws Throwable;

	/**
	 * 描述：根据已知的环境信息 Exce+XML模式 导入模板
	 * @param env
	 * @param billUI
	 * @param fileToOpens
	 * @param bContinue
	 * @param isClosePrograssbar
	 * @param bProgress
	 * @throws Throwable
	 */
	public void importBillFromExcel(Env env, IBillViewerMgr billUI, String fileToOpens, boolean bContinue,
			boolean isClosePrograssbar, boolean bProgress) throws Throwable;

	/**
	 * 描述：打开临时文件
	 * @throws Throwable
	 */
	public void openTmpfile() throws Throwable;

}
