/*
 * Answers a print engine's data requests for a bill by reading from the current BillViewer and its
 * BillDocument: head captions, dictionary lookups, formula results, detail-grid rows, expanded
 * columns, WYSIWYG cells, images and charts. setContext or setBillViewer must run first, because
 * nearly every method dereferences billViewer or billDocument. Many calls work in two steps. They
 * first set a print position on the viewer (page, row, print row or column index, active grid and
 * row, print field key), then evaluate an expression through getUIExp so the formula sees that
 * position. Those setters change shared viewer state that stays in place after each call, so a
 * later call sees the position an earlier one left.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.GridEmbeddedChart;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUITextBox;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.print2.util.CellDataDefInfo;
import com.vellelia.myerp.print2.util.IReportDataSource;
import com.vellelia.myerp.print2.util.OutsideCellStorage;
import com.vellelia.myerp.print2.util.PrintDetailData;
import com.vellelia.myerp.print2.util.PrintDetailDataRow;
import com.vellelia.myerp.print2.util.PrintImagesUtil;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.JFreeChart;

import unnamed.CellFormatInfo;
import unnamed.ChartImageUtil;

public class ReportDataSource implements IReportDataSource {

	private BillViewer billViewer;

	private BillDocument billDocument;

	/**
	 * Holds the titles last built by getExpandFieldTitle(String, String), which replaces it on
	 * each call; starts as an empty list.
	 */
	private List fieldTitles;

	public ReportDataSource() {
		fieldTitles = new ArrayList();
	}

	@Override
	public ArrayList getExpandSrcFlds() {
		BillMetaLinkedTable metaTable = billDocument.getMetaTable();
		int gridCount = metaTable.GetGridCount();
		ArrayList srcFldsList = new ArrayList();
		for (int i = 0; i < gridCount; i++) {
			BillMetaUIGrid metaGrid = metaTable.getUIGrid(i);
			ArrayList exSrcFldList = metaGrid.getExpandSrcFlds();
			if (exSrcFldList == null)
				continue;
			for (Iterator iterator = exSrcFldList.iterator(); iterator.hasNext();) {
				BillMetaField metaFld = (BillMetaField) iterator.next();
				srcFldsList.add(metaFld.Key);
			}
		}
		return srcFldsList;
	}

	public final boolean isExpandField(String metaFldKey) {

		// An unknown key gives false. Otherwise the field counts when it is an expand column
		// itself, or when some expanded, non-sum field in the same grid links its data to this key
		// (compared ignoring case).
		BillMetaField metaFld = billDocument.getMetaTable().MetaFields.Item(metaFldKey);
		if (metaFld == null)
			return false;

		if (metaFld.isExpandColField())
			return true;

		Collection<BillMetaField> collMetaFlds = billDocument.getMetaTable().getDtlFields(metaFld.GridIndex).values();
		for (BillMetaField field : collMetaFlds) {
			if (field.Expand && field.getLinkDataFldKey().equalsIgnoreCase(metaFldKey)
					&& field.IsExpandSumField == false)
				return true;
		}
		return false;
	}

	@Override
	public ArrayList getExpandTarFlds() {
		BillMetaLinkedTable metaTable = billDocument.getMetaTable();
		int gridCount = metaTable.GetGridCount();
		ArrayList dstFldsList = new ArrayList();
		for (int i = 0; i < gridCount; i++) {
			BillMetaUIGrid metaGrid = metaTable.getUIGrid(i);
			ArrayList exDstFldsList = metaGrid.getExpandTarFlds();
			if (exDstFldsList == null)
				continue;
			for (Iterator iterator = exDstFldsList.iterator(); iterator.hasNext();) {
				BillMetaField metaFld = (BillMetaField) iterator.next();
				dstFldsList.add(metaFld.Key);
			}
		}
		return dstFldsList;
	}

	@Override
	public List getExpandField(String srcFldKey, String dataKey) throws Throwable {

		BillMetaLinkedTable metaTable = billDocument.getMetaTable();
		BillMetaField srcMetaField = metaTable.MetaFields.Item(srcFldKey);
		// The expand matrix of the source field's grid returns the keys that this source field was
		// expanded into.
		List fields = billViewer.expandBill.getMatrix(srcMetaField.GridIndex).getExpandedSrcFieldKeys(srcMetaField);

		return fields;
	}

	@Override
	public String getInterfaceFieldNameByFormula(String formula, String dataKey, int pageindex, int rowindex) {
		// The engine's page index is passed on plus one, so page 0 is set on the viewer as page 1.
		billViewer.setCurPrintPage(pageindex + 1);
		billViewer.setCurPrintRow(rowindex);
		try {
			Object obj = billViewer.getUIExp().evaluate(formula, dataKey);
			// BigDecimal uses its own toString, which keeps the scale, so 2.50 returns "2.50";
			// Doubles go through VariantConvertor; anything else uses toString.
			if (obj instanceof Double) {
				return VariantConvertor.toString((Double) obj);
			} else if (obj instanceof java.math.BigDecimal) {
				return ((java.math.BigDecimal) obj).toString();
			} else {
				return obj.toString();
			}
		} catch (Throwable e) {
		}
		// Reached when evaluation throws or the result is null, since then obj.toString() throws
		// and the exception is swallowed.
		return null;
	}

	@Override
	public String getInterfaceFormulaValue2(String formula, String dataKey, int rowseq, int columnseq) {
		// Like getInterfaceFieldNameByFormula, but positions the formula by print row and column
		// index, with no page adjustment.
		billViewer.setPrintRowIndex(rowseq);
		billViewer.setPrintColumnIndex(columnseq);
		try {
			Object obj = billViewer.getUIExp().evaluate(formula, dataKey);
			if (obj instanceof Double) {
				return VariantConvertor.toString((Double) obj);
			} else if (obj instanceof java.math.BigDecimal) {
				return ((java.math.BigDecimal) obj).toString();
			} else {
				return obj.toString();
			}
		} catch (Throwable e) {
		}
		return null;
	}

	@Override
	public String getInterfaceFieldValue(String fieldKey, int pageindex, int rowindex) {
		billViewer.setCurPrintPage(pageindex + 1);
		billViewer.setCurPrintRow(rowindex);

		Env env = App.getEnv(billViewer);
		// Dots are treated like slashes. A key of exactly three parts reads as
		// keyField/dictionary/valueField. For example, "custid.customer.name" takes the head value
		// custid as an int id and asks the customer dictionary for that id's name field.
		String keywords = fieldKey.replace(".", "/");

		String result = "";
		BillForm form = billViewer.BFUI();

		boolean multiLine = false;
		if (keywords.split("/").length == 3) {

			String[] temp = keywords.split("/");
			String dictionaryKey = temp[1].toLowerCase();
			String keyField = temp[0].toLowerCase();
			String valueField = temp[2].toLowerCase();

			try {
				Object tempKey = form.getValue(keyField);
				int keyint = VariantConvertor.toInt(tempKey);
				IDictionary instance = BKDictionarys.INSTANCE.getDictionaryInstance(env, dictionaryKey);
				// The + "" turns a null dictionary value into the text "null"; any exception
				// leaves result as "".
				result = instance.getFieldValue(keyint, valueField) + "";
			} catch (Throwable e) {
			}

		} else {
			BillMetaLinkedTable metaTable = billViewer.getMetaTable();
			BillMetaField metaField = metaTable.MetaFields.Item(fieldKey);
			BillMetaUITextBox metaTextBox = null;
			// Only a text-box field can switch on multi-line handling; the value itself always
			// comes from the head caption.
			if (metaField != null) {
				if (metaField.ControlType == EControlType.etTEXTBOX) {
					metaTextBox = metaField.getMetaUITextBox();
					multiLine = metaTextBox.MultiLine;
				}
			}
			result = form.getHeadCaption(fieldKey);

		}

		if (result == null)
			result = "";
		// Carriage returns become newlines, so "a\r\nb" is returned as "a\n\nb".
		if (multiLine) {
			result = result.replace("\r", "\n");
			result = result.replace('\r', '\n');
		}
		return result;
	}

	@Override
	public boolean isExpand() {
		BillMetaLinkedTable metaTable = billDocument.getMetaTable();
		return metaTable.BeExpanded;
	}

	public void setContext(SubOperationContext context) {
		// One of the two ways to bind the viewer and its document before any data call.
		billViewer = context.getBillViewer();
		billDocument = context.getCurDoc();
	}

	public void setBillViewer(BillViewer billViewer) {
		this.billViewer = billViewer;
		this.billDocument = billViewer.getBillDoc();

	}

	@Override
	public PrintDetailData getDetailFieldValue(List dataDefInfo, String expressionString, boolean bPrintTotalLine)
			throws Throwable {
		PrintDetailData printDetailData = buildDetailFieldData(dataDefInfo, expressionString, bPrintTotalLine);
		return printDetailData;
	}

	/**
	 * Builds one PrintDetailData line for each printable row of the grid that owns the first
	 * field-type (type 1) definition. Each line holds one string per definition, in list order.
	 */
	private PrintDetailData buildDetailFieldData(List dataDefInfo, String expressionString, boolean bPrintTotalLine)
			throws Throwable {
		int rowIndex;
		BKBookmark bm;
		BillFormRow2 everyRow;
		Object columnValue;
		PrintDetailData printDetailData = new PrintDetailData();
		// A null or empty definition list returns empty data without touching the viewer.
		if (dataDefInfo == null || dataDefInfo.size() == 0) {
			return printDetailData;
		}

		String keyFieldKey = "";
		for (CellDataDefInfo item : (List<CellDataDefInfo>) dataDefInfo) {
			if (item.dataDefType == 1) {
				keyFieldKey = item.dataDefContent;
				break;
			}
		}

		// At least one field-type definition is required, because it alone decides which grid is
		// read.
		if (keyFieldKey == null || keyFieldKey.isEmpty()) {
			throw new Exception("Can't find key field for detail line.");
		}

		BillMetaLinkedTable metaTable = billViewer.getMetaTable();

		String keywords = keyFieldKey.toLowerCase();
		BillMetaField keyMetaField = metaTable.MetaFields.Item(keywords);
		// The key is looked up in lower case; an unknown key returns empty data instead of
		// failing.
		if (keyMetaField == null) {
			return printDetailData;
		}

		int activeGrid = keyMetaField.GridIndex;
		// The grid is made active before the loop so that the per-row setActiveRow calls below
		// refer to it.
		billViewer.setActiveGrid(activeGrid);
		BillFormGrid2 grid = billViewer.getBillForm().getGrid(activeGrid);
		// Rows run from the first non-fixed row to the last. With 1 fixed row and 6 rows in total,
		// rows 1 to 5 are visited.
		int startIndex = grid.getFixedRowCount();
		int endIndex = grid.getRowCount() - 1;

		BillFormTableModel2 gridModel = grid.getModel();

		BillUIForm billUiForm = billViewer.getBillUIForm();

		for (rowIndex = startIndex; rowIndex <= endIndex; rowIndex++) {

			billViewer.setActiveRow(rowIndex);
			everyRow = gridModel.getRowByIndex(rowIndex);
			bm = everyRow.bookmark;
			// Rows not loaded yet are filled in before the filter or any cell value reads them.
			if (everyRow.isNeedLoadData()) {
				billViewer.setRowNoShownEtc(activeGrid, rowIndex, bm);
			}

			// A non-empty filter is evaluated with this row active; rows where it is false are
			// left out.
			if (expressionString != null && !expressionString.equals("")) {
				boolean ret = billViewer.evaluateBooleanExp(expressionString, "判断当前行的数据是不是要取", false);
				if (ret == false)
					continue;
			}
			// 跳过隐藏行
			if (grid.getRowHeight(rowIndex) <= 0) {
				// Rows with zero or negative height count as hidden.
				continue;
			}
			if (!bPrintTotalLine) {
				// Unless total lines are requested, rows with no bookmark, subtotal rows and fixed
				// rows are dropped.
				if (bm == null || bm.isSubTotal() || bm.isFixRow()) {
					continue;
				}
			}

			PrintDetailDataRow detailDataRow = new PrintDetailDataRow(rowIndex);
			for (int i = 0; i < dataDefInfo.size(); i++) {
				CellDataDefInfo cell = (CellDataDefInfo) dataDefInfo.get(i);
				if (cell == null) {
					continue;
				}

				columnValue = "";

				if (cell.dataDefType == 1) {
					String cellFieldKey = cell.dataDefContent;
					keywords = cellFieldKey.toLowerCase();
					BillMetaField metaField = metaTable.MetaFields.Item(keywords);
					if (metaField != null) {
						billViewer.setPrintFieldKey(metaField.getKey());
						int gridCol = -1;

						// A non-empty extension formula on a field cell takes precedence over the
						// grid cell. Passing -1, -1 sets print page 0 and print row -1, while the
						// active row stays the loop row.
						if (cell.dataDefExtContent != null && !cell.dataDefExtContent.isEmpty()) {
							columnValue = this.getInterfaceFieldNameByFormula(cell.dataDefExtContent, "", -1, -1);
						} else {
							// Without a UI form the column comes from the meta grid's data row. A
							// result of -1 leaves the value as "".
							if (billUiForm == null) {
								BillMetaUIGrid metaGrid = metaTable.getUIGrid(activeGrid);
								gridCol = metaGrid.getDataRowIndex(metaField);
							} else {
								gridCol = billUiForm.pGetGridCol(metaField);
							}
							if (gridCol != -1) {
								try {
									columnValue = billViewer.BFUI().getCellCaption(activeGrid, rowIndex, gridCol);
								} catch (NullPointerException es) {
									// A NullPointerException while reading the caption prints a
									// single space.
									columnValue = " ";
								}
							}
						}
					}
				} else {
					// Definitions that are not fields are formulas evaluated against the current
					// row; a failed one adds null.
					columnValue = this.getInterfaceFieldNameByFormula(cell.dataDefContent, "", -1, -1);
				}
				detailDataRow.add((String) columnValue);
			}
			printDetailData.addLine(detailDataRow);
		}
		return printDetailData;
	}

	@Override
	public void resetRow(int rowIndex) {
		// Does nothing while the active grid index is negative.
		if (billViewer.getActiveGrid() < 0) {
			return;
		}
		billViewer.setActiveRow(rowIndex);
	}

	@Override
	public boolean getWYSIWYGCellInfo(int gridIndex, int virtualRow, int virtualCol, int physicalRow, int physicalCol,
			OutsideCellStorage outCell) throws Throwable {

		BillMetaLinkedTable metaTable = billViewer.getMetaTable();
		// The viewer's active grid is used, not the gridIndex argument.
		int gridIndex1 = billViewer.getActiveGrid();
		// For an expanded bill, the caption comes from the virtual row and column, and the spans
		// come from the WYSIWYG virtual grid at the physical position.
		if (metaTable.BeExpanded) {
			BillMetaUIGrid metaGrid = billViewer.getMetaTable().MetaGrids.Item(gridIndex1);
			WYSIWYGPrintInfo printInfo = billViewer.getWYSIWYGPrintInfo();
			outCell.text = billViewer.getCaption(gridIndex1, virtualRow, virtualCol);
			BillMetaField metaField = metaGrid.getDataRow().getField(virtualCol);
			// 数值为零时改用字段设置的零值显示文本
			if (metaField != null && metaField.FieldType.isNumericType() && StringUtil.isNumeric(outCell.text)
					&& new BigDecimal(outCell.text).compareTo(BigDecimal.ZERO) == 0
					&& metaField.getMetaUIGridCell().ZeroShowString != null) {
				// compareTo ignores scale, so "0" and "0.00" both count as zero here.
				outCell.text = metaField.getMetaUIGridCell().ZeroShowString;
			}
			CellFormatInfo cellFormat = printInfo.virtualGrid.getGridCell(physicalRow, physicalCol);
			outCell.visible = cellFormat.merged;
			outCell.rowSpan = cellFormat.rowSpan;
			outCell.colSpan = cellFormat.columnSpan;
			// Cells that are not visible print as empty text.
			if (!outCell.visible) {
				outCell.text = "";
			}
		} else {
			// Virtual columns of 9999 and above get their text from the row's kind, not from a
			// grid caption.
			if (virtualCol >= 9999) {
				BKBookmark currentBM = billViewer.getBookMark(gridIndex1, virtualRow);
				// Subtotal rows stay blank. Fixed rows print a date label in column 9999 and a
				// signature label in higher columns.
				if (currentBM.isSubTotal()) {
					outCell.text = "";
				}
				else if (currentBM.isFixRow()) {
					// 日期行
					if (virtualCol == 9999) {
						outCell.text = "日期";
					} else {
						// 签字行
						outCell.text = "签字";
					}
				} else {
					String value = "";
					// On ordinary rows only column 9999 gets a value, the system-info expression's
					// result; higher columns print "".
					if (virtualCol == 9999) {
						Object printTitle = billViewer.evaluateUIExp("ERAF_GetSysInfo(WageCurrentPeriodID)");
						if (null != printTitle) {
							value = printTitle.toString();
						}
					}
					outCell.text = value;
				}
			} else {
				outCell.text = billViewer.getCaption(gridIndex1, virtualRow, virtualCol);
			}
		}
		// Always returns true; each branch writes outCell.text.
		return true;
	}

	@Override
	public boolean getWYSIWYGInfo(String formula, RefParameter gridIndex, ArrayList rowIndexes, ArrayList colIndexes)
			throws Throwable {
		if (formula == null || formula.isEmpty()) {
			return false;
		}
		if (billViewer != null) {
			// The formula is evaluated for its effect on the viewer, whose WYSIWYG print info is
			// read next.
			billViewer.evaluateUIExp(formula);
		}

		WYSIWYGPrintInfo info = billViewer.getWYSIWYGPrintInfo();
		if (info == null) {

			DebugUtil.error(formula + " not implemented.");
			return false;
		}

		// Indexes are appended to the caller's lists, not replacing their contents, and the grid
		// index is returned through the RefParameter.
		rowIndexes.addAll(info.arrRowIndexes);
		colIndexes.addAll(info.arrColIndexes);
		gridIndex.refValue = info.gridIndex;
		return true;
	}

	@Override
	public List getExpandFieldTitle(String expField, String dataKey) throws Throwable {

		BillMetaLinkedTable metaTable = billViewer.getMetaTable();
		List rs = new ArrayList();
		BillMetaField metaField = metaTable.MetaFields.Item(expField);
		// The expand source is evaluated with this field made current, then the previous current
		// field is restored so later evaluations are unaffected.
		BillMetaField tmpMetaField = billViewer.SetCurFld(metaField);
		Object referenceObj = billViewer.getUIExp().getObject(metaField.getExpandSource());
		billViewer.RestoreCurFld(tmpMetaField);
		if (referenceObj instanceof String) {

			String str = (String) referenceObj;
			// A value that starts with "{" is a query between the braces.
			if (str != null && str.length() > 0 && str.substring(0, 1).equals("{")) {// 花括号内是查询语句
				str = str.trim();
				// After trimming, the outer braces are dropped, so "{select id,name from t}" runs
				// "select id,name from t".
				BKRowSet rowset = BillMidLib.MBillContext_DBQuery(str.substring(1, str.length() - 1), true,
						false, billViewer.getEnv());
				rowset.bkBeforeFirst();
				while (rowset.bkNext()) {
					Object value = rowset.bkGetObject(1);
					String display = null;
					// Column 2 becomes the title only when the result has exactly two columns;
					// otherwise null is added for that row.
					if (rowset.getColumnCount() == 2) {
						display = rowset.bkGetString(2);
					}
					rs.add(display);
				}
			} else {
				// Otherwise the value is a list like "1,One;2,Two", giving titles One and Two. An
				// item without a comma adds null.
				String[] strings = StringUtil.split(str, ";");
				for (int i = 0; i < strings.length; i++) {
					String itemValue = strings[i];
					String[] itemValues = itemValue.split(",");
					BillHelper.ConvertValue(itemValues[0].trim(), metaField);
					String display = null;
					if (itemValues.length > 1) {
						display = itemValues[1].trim();
					}
					rs.add(display);
				}

			}
		} else if (referenceObj instanceof Object[]) {
			// An array source gives one title per element, converted to a string.
			Object[] oc = (Object[]) referenceObj;
			int length = oc.length;
			for (int i = 0; i < length; i++) {
				String temp = VariantConvertor.toString(oc[i]);
				rs.add(temp);
			}
		}
		fieldTitles = rs;
		return fieldTitles;
	}

	@Override
	public InputStream getImageByFormula(String formula, String languageId) {
		InputStream imageStream = null;
		try {
			// The formula's result is used as an image path and opened for the given language. On
			// failure the trace is printed and null is returned.
			String imagePath = this.billViewer.getUIExp().evaluate(formula, "")
					.toString();
			Env env = App.getEnv(billViewer);
			imageStream = PrintImagesUtil.openPrintImage(env, imagePath,
					languageId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return imageStream;
	}

	@Override
	public InputStream getImageByPath(String imagePath, String languageId) {
		// Same as getImageByFormula, but the path is given directly.
		InputStream imageStream = null;
		try {
			Env env = App.getEnv(billViewer);
			imageStream = PrintImagesUtil.openPrintImage(env, imagePath,
					languageId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return imageStream;
	}

	@Override
	public boolean isCellVisible(String formula) {

		return billViewer.evaluateBooleanExp(formula, "", true);
	}

	@Override
	public Boolean evalInterfaceFormula(String formula, String dataKey,
			int pageindex, int rowindex) {
		billViewer.setCurPrintPage(pageindex + 1);
		billViewer.setCurPrintRow(rowindex);
		billViewer.setActiveRow(rowindex);
		return billViewer.evaluateBooleanExp(formula, dataKey, false);

	}

	@Override
	public List getExpandField(String srcFldKey) throws Throwable {
		// The key is evaluated as an expression whose non-null result must be a String[], copied
		// into a list; a null result returns null.
		Object o = billViewer.evaluateUIExp(srcFldKey);
		if (o != null) {
			String[] fields = (String[]) o;
			ArrayList<String> al = new ArrayList<String>();
			for (int i = 0; i < fields.length; i++) {
				al.add(fields[i]);
			}
			return al;
		} else {
			return null;
		}
	}

	@Override
	public List getExpandFieldTitle(String expField) throws Throwable {
		// Same contract as getExpandField(String): a String[] copied into a list, or null.
		Object o = billViewer.evaluateUIExp(expField);
		if (o != null) {
			// 返回一个字符串数组表
			String[] fields = (String[]) o;
			ArrayList<String> al = new ArrayList<String>();
			for (int i = 0; i < fields.length; i++) {
				al.add(fields[i]);
			}
			return al;
		} else
			return null;
	}

	@Override
	public void setPrintFieldKey(String fieldKey) {
		billViewer.setPrintFieldKey(fieldKey);
	}

	@Override
	public InputStream getChartByKey(String chartKey, int imgWidth, int imgHeight) {
		InputStream chartStream = null;
		int commaIndex = chartKey.indexOf(",");
		if (commaIndex > 0) {
			BillForm billForm = billViewer.getBillForm();
			GridEmbeddedChart writableChart = (GridEmbeddedChart) billForm
					.getGridModel(Integer.parseInt(chartKey.substring(0, commaIndex)))
					.findEmbeddable(chartKey.substring(commaIndex + 1));
			if (writableChart != null) {
				chartStream = ChartImageUtil.toJpegStream(writableChart.chart, imgWidth, imgHeight);
			}
		} else {
			BillForm billForm = billViewer.getBillForm();
			Object obj = billForm.getValue(chartKey);
			if (obj != null) {
				chartStream = ChartImageUtil.toJpegStream((JFreeChart) obj, imgWidth, imgHeight);
			}
		}
		return chartStream;
	}

	@Override
	public String getConfigPath(Env env) {
		return App.getConfigPath(env);
	}

	@Override
	public Object getInterfaceFieldObjectByFormula(String formula,
			String dataKey, int pageindex, int rowindex) {
		billViewer.setCurPrintPage(pageindex + 1);
		billViewer.setCurPrintRow(rowindex);
		try {
			Object obj = billViewer.getUIExp().evaluate(formula, dataKey);
			return obj;
		} catch (Throwable e) {
		}
		return null;
	}
}
