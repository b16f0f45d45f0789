/*
 * Contract for laying out grid rows. It computes cell rectangles from a start point, either as a
 * new Rectangle or by filling a given one from the model, row and column contexts. It also gives
 * row heights from a row context, the total column width, and hit tests for column dragging and
 * resizing, where the caller passes a default index. Column widths are set and read through
 * IColumnLayoutContext.
 */
package com.vellelia.myerp.billform.grid2.layout;

import java.awt.Point;
import java.awt.Rectangle;

import unnamed.GridArea;

public interface IRowLayout {
	/**
	 * 计算单元格矩形框
	 */
	Rectangle calcCellRect(int row, int col, int startX, int startY);

	/**
	 * 计算矩形框
	 * 
	 * @param rect
	 *            矩形框
	 */
	boolean calcCellRect(Rectangle rect, int startX, int startY, int toIndex, int columnIndex, IModelLayoutContext mlc,
			IRowLayoutContext rlc, IColumnLayoutContext clc);

	void fireColumnChanged();

	int calcLayoutRowHeight(IRowLayoutContext rlc);

	/**
	 * @return 得到单元格列表中所有列的宽度和
	 */
	int getTotalWidth();

	/**
	 * 测试, 是否可以进行水平滚动
	 */
	boolean isHorizontalScrollEnabled();

	/**
	 * 请求一个列索引
	 * 
	 * @param dragX
	 *            拖拽起始(x,y)坐标
	 * @param dragY
	 * @param deft
	 *            拖拽列索引的缺省值
	 * @param columnCount
	 *            列数量
	 */
	int hitTestColumnIndex(int dragX, int dragY, int deft, int columnCount, int maxColumnCount);

	int getResizingColumn(GridArea grid, Point point, int deft);

	int getDragColumn(GridArea grid, Point point, int deft);

	/**
	 * Takes the same width and resized arguments as IColumnLayoutContext.setWidth.
	 */
	void setColumnWidth(IColumnLayoutContext clc, int width, boolean resized);

	int getResizeColumnWidth(IColumnLayoutContext clc);

	boolean calcColumnWidth(int count);
}
