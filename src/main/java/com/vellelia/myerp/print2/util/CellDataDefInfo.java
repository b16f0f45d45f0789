/*
 * Pairs a cell's data definition text and an extra format text with a type code: NO_DEF,
 * FIELD_DATA or FORMULA_DATA.
 */
package com.vellelia.myerp.print2.util;

public class CellDataDefInfo
{
	public String dataDefContent = "";
	public String dataDefExtContent = "";
	public int dataDefType = -1;
	public static final int NO_DEF = -1;
	public static final int FIELD_DATA = 1;
	public static final int FORMULA_DATA = 2;
	/**
	 * Stores the arguments as given, and type is not checked against the constants.
	 */
	public CellDataDefInfo(String fieldIdx, String Format, int type) {
		dataDefContent = fieldIdx;
		dataDefExtContent = Format;
		dataDefType = type;
	}
}
