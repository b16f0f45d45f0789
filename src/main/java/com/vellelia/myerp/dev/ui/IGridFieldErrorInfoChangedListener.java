package com.vellelia.myerp.dev.ui;

/**
 * Registered through IViewer.addGridFieldErrorInfoChangedListener; errorInfo is the new message.
 */
public interface IGridFieldErrorInfoChangedListener {
	/**
	 * 表格字段错误信息变化时触发该函数
	 * @param gridIndex
	 * @param row
	 * @param colIndex
	 * @param errorInfo
	 */
	void gridFieldErrorInfoChanged(int gridIndex, int row, int colIndex, String errorInfo); 
}
