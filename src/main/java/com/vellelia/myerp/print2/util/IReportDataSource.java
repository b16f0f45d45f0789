/*
 * Supplies report data to the print engine. It gives field and formula values looked up by row
 * key, record index and page index, and builds detail rows from cell definitions. It also provides
 * expansion source and target fields with their titles, images, charts and cell visibility. It
 * gives the layout and cell information used for what-you-see-is-what-you-get output, and the
 * configuration path for an environment.
 */
package com.vellelia.myerp.print2.util;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.midproxy.Env;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public interface IReportDataSource
{
	public ArrayList<String> getExpandSrcFlds();

	public ArrayList<String> getExpandTarFlds();

	public List<String> getExpandFieldTitle(String oid, String key) throws Throwable;

	public List<String> getExpandFieldTitle(String oid) throws Throwable;

	public List<String> getExpandField(String oid, String key) throws Throwable;

	public List<String> getExpandField(String oid) throws Throwable;

	/**
	 * The formula lookups take the row key, record index and page index plus a key or token, and
	 * the plain field lookup takes the same triple without one.
	 */
	public String getInterfaceFieldNameByFormula(String currentRowKey_RowKey, String key, int recordIndex, int pageIndex);

	public String getInterfaceFormulaValue2(String currentRowKey_RowKey, String key, int recordIndex, int pageIndex);

	public void setPrintFieldKey(String fieldKey);

	public String getInterfaceFieldValue(String currentRowKey_RowKey, int recordIndex, int pageIndex);

	public Boolean evalInterfaceFormula(String token, String currentRowKey_RowKey, int recordIndex, int pageIndex);

	public boolean isExpand();

	/**
	 * Returns the rows as PrintDetailData; each row carries a data index and a type marking it as
	 * a detail row or a link to the previous or next row.
	 */
	public PrintDetailData getDetailFieldValue(List<CellDataDefInfo> cellDataDefList, String rowKey, boolean isDrawEmpty) throws Throwable;

	public void resetRow(int iRowIndex);

	public boolean getWYSIWYGInfo(String string, RefParameter<Integer> refParameter, ArrayList<Integer> widthList, ArrayList<Integer> heightList) throws Throwable;

	/**
	 * Takes an OutsideCellStorage whose fields start as empty text, visible and a 1 by 1 span.
	 */
	public boolean getWYSIWYGCellInfo(int modelIndex, int colIndex, int rowIndex, int rowSpan, int colSpan, OutsideCellStorage outsideCellData) throws Throwable;

	/**
	 * Both image lookups return an InputStream tied to a row key.
	 */
	public InputStream getImageByFormula(String formula, String currentRowKey_RowKey);

	public InputStream getImageByPath(String path, String currentRowKey_RowKey);

	public InputStream getChartByKey(String key, int columeName, int valueName);

	public boolean isCellVisible(String formula);

	public String getConfigPath(Env env);

	/**
	 * Unlike the String lookups above, returns the value as an Object.
	 */
	public Object getInterfaceFieldObjectByFormula(String string, String fieldValueFormula, int recordIndex, int pageIndex);

}
