package com.vellelia.myerp.billform.grid2.layout;

/**
 * Looks up row and column layout contexts by model index for calcCellRect.
 */
public interface IModelLayoutContext {
	/**
	 * 根据模型索引获得行布局上下文
	 * 
	 * @param index
	 *            对应模型的索引
	 */
	IRowLayoutContext getRowLayoutContext(int index);

	/**
	 * 根据模型索引获得列布局上下文
	 * 
	 * @param columnIndex
	 *            对应模型的索引
	 */
	IColumnLayoutContext getColumnLayoutContext(int columnIndex);
}
