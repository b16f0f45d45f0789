package com.vellelia.myerp.dev.ui;

/**
 * Registered through IViewer.addHeadFieldErrorInfoChangedListener; keyed by field, not grid.
 */
public interface IHeadFieldErrorInfoChangedListener {
	/**
	 * 表头字段错误信息变化时触发该函数
	 * @param fieldKey
	 * @param errorInfo
	 */
	void headFieldErrorInfoChanged(String fieldKey, String errorInfo); 
}
