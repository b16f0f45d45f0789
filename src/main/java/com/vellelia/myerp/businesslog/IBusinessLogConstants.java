/*
 * Shared keys and codes for business-log entries: the map keys BusinessLog sends, the text values
 * for the log type, and the integer codes for operation type and status.
 */
package com.vellelia.myerp.businesslog;

public interface IBusinessLogConstants {
	// Map主键
	public static final String LOG_TYPE = "LogType"; // 记录类型，“信息”，“错误”
	public static final String LOG_TYPE_NORMAL = "信息";
	public static final String LOG_TYPE_ERROR = "错误";
	public static final String LOG_TAG = "LogTag";
	public static final String LOG_TABLE_TYPE = "TableType"; // 表单类型
	public static final String LOG_META_KEY = "MetaKey"; // 表单key
	public static final String LOG_TABLE_CAPTION = "TableCaption";
	public static final String LOG_BILLID = "BillID";
	public static final String LOG_INFO = "LogInfo";
	/**
	 * Same key string as LOG_INFO, so both address the same map entry.
	 */
	public static final String LOG_MAIN_INFO = "LogInfo";
	public static final String LOG_NOTE = "note";

	// 存储记录字段
	public static final String LOG_RECORD_FIELD_INFO = "recordFieldInfo";

	// 保存操作类型
	public static final String LOG_OPT_TYPE = "optType";
	/**
	 * Operation codes that BusinessLogHandler derives from whether the bill is new and whether the
	 * operation saves.
	 */
	public static final int LOG_OPT_TYPE_OTHER = 0;// 其他操作
	public static final int LOG_OPT_TYPE_NEW_SAVE = 1;// 新建保存
	public static final int LOG_OPT_TYPE_MODIFY_SAVE = 2;// 修改保存

	public static final String LOG_STATUS = "status";
	/**
	 * Status codes sent with each entry; setInfos sets 3 and setErrorInfo sets 2.
	 */
	public static final int LOG_STATUS_SYS = 0;// 系统日志
	public static final int LOG_STATUS_NORMULA = 1;// 单据操作信息
	public static final int LOG_STATUS_ERROR = 2;// 系统错误
	public static final int LOG_STATUS_HAS_RECORD_FIELD = 3;// 存在记录字段信息

	/**
	 * These keys are not used by the two classes that build and send entries.
	 */
	public static final String LOG_ID = "ID";
	public static final String LOG_USERID = "userID";
	public static final String LOG_ROLEID = "RoleID";
	public static final String LOG_CORPID = "corpID";
	public static final String LOG_CREATETIME = "createtime";

}
