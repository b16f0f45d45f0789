package com.vellelia.myerp.billform;

import com.vellelia.myerp.billform.grid2.BillFormMergeInfo;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.EnumAlignment;

import java.awt.Color;

/**
 * Passed to IBillElementPersist.writeElement. Its row and column arguments address the same cells
 * as beginRow and beginCol there.
 */
public interface IBillExportContext {
	public int getCurrentRow();

	public void setCurrentRow(int row);

	/**
	 * 是否打印模板
	 */
	public boolean isExportTemplate();

	/**
	 * 模板解析使用的，获取是否是批次单据
	 */
	public boolean isBatchTemplate();

	/**
	 * 模板解析使用的，
	 * 
	 * @param row
	 */
	public void addRelationKey(int row);

	/**
	 * 解析使用的，将表格元素在模板中进行标记
	 * 
	 * @param row
	 * @param column
	 */
	public void setGridIndex(int row, int column);

	// 控件左边界与实际偏移量
	public int getLeftMarginOffset();

	public void setColumnWidth(int column, int width);

	// 向控件预留的空间中输出文本
	// 注: 不是指TXT导出
	public void writeString(int row, int column, String data);

	/**
	 * 用于设置精度
	 * 
	 * @param row
	 * @param column
	 * @param value
	 * @param scale
	 */
	public void writeData(int row, int column, Object value, String scale);

	// 确保某位置的行列在实际中存在
	public void ensureRowColumn(int row, int column);

	/**
	 * 设置EXCEL附加数据
	 * 
	 * @param row
	 * @param column
	 * @param extendData
	 */
	public void setExtendedData(int row, int column, Object extendData);

	// 设置边框线
	// 注: 左上右下位标记，里面线条无法接口
	public void setBorder(int row, int column, boolean left, boolean top, boolean right, boolean bottom, int leftOffset, int topOffset, int rightOffset, int bottomOffset);

	/**
	 * The colour and alignment setters below style a single cell given by row and column.
	 */
	public void setBackColor(int row, int column, Color color);

	public void setForeColor(int row, int column, Color color);

	public void setHorizontalAlignment(int row, int column, EnumAlignment alignment);

	// 设置行类型
	public void setRowType(int row, int type);

	/**
	 * 解析的时候使用的，表格元素信息写入
	 */
	public void setMergeInfo(int row, int column, BillFormMergeInfo mergeInfo);

	/**
	 * 合并单元格
	 * 
	 * @param row1
	 * @param col1
	 * @param row2
	 * @param col2
	 */
	public void mergeCell(int row1, int col1, int row2, int col2);

	/**
	 * 判断单据元素是否可以导出
	 * 
	 * @param metaField
	 */
	public boolean isFieldExported(BillMetaField metaField, boolean isData);

	/**
	 * 是否导出不可见的元素
	 */
	public boolean isNovisibleExported();
}
