/*
 * Declares a multi-column label: one Double array sets both the column count and the widths, and
 * one string sets the column angles.
 */
package com.vellelia.myerp.billform.intf;

public interface IUnitMultiColumnLabel {

	/** 设置列数与列宽 */
	void setColumns(Double[] columns);

	/** 设置列角度 */
	void setColumnAngles(String angles);
}
