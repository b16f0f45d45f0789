package com.vellelia.myerp.billui;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billform.type.UnitDate;
import com.vellelia.myerp.billform.type.UnitDict;
import com.vellelia.myerp.billform.type.UnitMultiDict;
import com.vellelia.myerp.billform.type.UnitNumText;
import com.vellelia.myerp.billform.type.UnitPictureButton;
import com.vellelia.myerp.billform.type.UnitText;
import com.vellelia.myerp.billform.type.UnitTextButton;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridColumn;
import com.vellelia.myerp.billmeta.BillMetaUIGridDataRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridFixRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridRows;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EDictionaryStyle;
import com.vellelia.myerp.billui.treedata.DataRowObject;
import com.vellelia.myerp.billui.treedata.GroupMetaGrid;
import com.vellelia.myerp.billui.treedata.GroupTreeRowSet;
import com.vellelia.myerp.billui.treedata.GroupTreeRowSetFactory;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.EnumTextCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.BKDictionarys;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer {

	private HashMap<String, IUnitType> cellTypeSet = null;
	private int[] groupCols = null;
	protected BillViewer billViewer;
	protected BillForm billForm;
	private int mlActiveGrid = 0;

	/**
	 * 加载分组树形的多层报表表格：生成分组行集，建立列与行，填充数据、计算默认公式并合并分组列
	 */
	private void loadMultiReportGrid() throws Throwable {
		BillDocument billDoc = billViewer.getBillDoc();
		BillMetaLinkedTable metaTable = billDoc.getMetaTable();
		BillMetaUIGrid metaGrid = billDoc.getMetaTable().MetaGrids.Item(mlActiveGrid);
		int tableIndex = metaTable.GetTableIndexByGridIndex(mlActiveGrid);
		BKRowSet rowSet = billDoc.getRst(tableIndex);
		GroupTreeRowSetFactory factory = new GroupTreeRowSetFactory(new GroupMetaGrid(metaGrid), rowSet);
		GroupTreeRowSet groupTreeeRowSet = factory.generateGroupTreeRowSet();
		// The array is sized by the group count before getGroupCols fills it in from the meta
		// rows.
		groupCols = new int[groupTreeeRowSet.getGroupCount()];
		List<BillMetaUIGridRow> rowMetaList = new ArrayList<>();
		int fixRowCount = 0;
		for (int i = 0; i < metaGrid.rows.Count(); i++) {
			rowMetaList.add(metaGrid.rows.Item(i));
			if (metaGrid.rows.Item(i) instanceof BillMetaUIGridFixRow) {
				fixRowCount++;
			}
		}
		// Cell types are built once per field key before filling, because setCellValue reads them
		// from this map.
		cellTypeSet = new HashMap<>();
		for (int i = 0; i < rowMetaList.size(); i++) {
			ArrayList<BillMetaField> fields = rowMetaList.get(i).getColFields();
			for (int j = 0; j < fields.size(); j++) {
				if (fields.get(j) != null) {
					cellTypeSet.put(fields.get(j).getKey(), setGridControlAttribute(fields.get(j)));
				}
			}
		}
		getGroupCols(rowMetaList);
		BillFormGrid2 gridCtrl = billForm.getGrid(mlActiveGrid);
		BillFormTableModel2 model = gridCtrl.getModel();
		// The model is cleared and then rebuilt with one column per meta column and one row per
		// entry of the group tree row set.
		model.setRowColumnCount(0, 0);
		for (int i = 0; i < metaGrid.MetaUIGridColumns.Count(); i++) {
			String columnKey = "";
			int columnWidth = ((BillMetaUIGridColumn) metaGrid.MetaUIGridColumns.Item(i)).Width;
			int columnType = ((BillMetaUIGridColumn) metaGrid.MetaUIGridColumns.Item(i)).columnType;
			model.insertColumn(i - 1, null, columnWidth, true);
		}
		List<Object> rows = groupTreeeRowSet.getRowSet();
		int rowcount = rows.size();
		for (int i = 0; i < rowcount; i++) {
			model.insertRow(-1, true);
		}
		// The order matters. Default formulas overwrite numeric cells after the plain fill, and
		// merging runs last because it compares the final cell data.
		fillData(model, rows, rowMetaList);
		calculateDefaultFormula(model, rows);
		mergeColCell(model, rows);
	}

	private void fillData(BillFormTableModel2 model, List<Object> rows, List<BillMetaUIGridRow> rowMetaList)
			throws Throwable {
		// This relies on rows having exactly as many entries as the model has rows. Entries that
		// are not DataRowObject leave their row empty.
		for (int i = 0; i < model.getRowCount(); i++) {
			for (int j = 0; j < model.getColumnCount(); j++) {
				Object obj = rows.get(i);
				if (obj instanceof DataRowObject) {
					DataRowObject datarow = (DataRowObject) obj;
					// A row without its own meta row uses the fields of the last data row in the
					// meta list and is marked type 3. A row with a meta row uses that row's fields
					// and is marked type 4.
					if (datarow.getMetaGridRow() == null) {
						ArrayList<BillMetaField> fields = getCurrentMetaRowFields(rowMetaList);
						setCellValue(i, j, fields, datarow);
						model.setRowType(i, 3);
						model.setRowLevel(i, datarow.getLevel());
					} else {
						ArrayList<BillMetaField> fields = datarow.getMetaGridRow().getColFields();
						setCellValue(i, j, fields, datarow);
						model.setRowType(i, 4);
						model.setRowLevel(i, datarow.getLevel());
					}
				}
			}
		}
	}

	private void calculateDefaultFormula(BillFormTableModel2 model, List<Object> rows) throws Throwable {

		for (int i = 0; i < model.getRowCount(); i++) {
			for (int j = 0; j < model.getColumnCount(); j++) {
				Object obj = rows.get(i);
				if (obj instanceof DataRowObject) {
					DataRowObject datarow = (DataRowObject) obj;
					// Only numeric edit cells on rows that have their own meta row get a default
					// formula. Each result is converted to double.
					if (datarow.getMetaGridRow() != null) {
						ArrayList<BillMetaField> fields = datarow.getMetaGridRow().getColFields();
						if (fields.get(j) != null) {
							if (((BillMetaUIGridCell) fields.get(j).ControlObj).CellType == EGridColType.eGCT_EDITNUMERIC) {
								String defaultFormulaValue = fields.get(j).DefaultFormulaValue;
								setCellLocation(i, j);
								Object value = billViewer.evaluateUIExp(defaultFormulaValue);
								double valueD = VariantConvertor.toDouble(value);
								IUnitType type = setGridControlAttribute(fields.get(j));
								BillFormCell2 unitCell = model.getCell(i, j);
								// The cell type is rebuilt and the old data cleared before the
								// value is set, so the numeric type applies to the new value.
								unitCell.setInternalType(type);
								unitCell.setUnitData(null);
								model.getBillFormColumn(j).setMetaData(fields.get(j));
								model.setCellValue(i, j, valueD, fields.get(j).getKey(), false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 合并列单元格
	 * 
	 * @param model
	 * @param rows
	 */
	private void mergeColCell(BillFormTableModel2 model, List<Object> rows) {

		for (int i = 0; i < groupCols.length; i++) {
			int needMergeCol = groupCols[i];
			Object currentValue = null;
			Object lastValue = null;

			boolean isStartMerge = false;
			int startIndex = 0;
			int endIndex = 0;
			int lastRowLocation = 0;

			// Within each group column, consecutive rows with equal data are merged vertically.
			// Rows of type 1 are never compared or merged.
			for (int j = 0; j < model.getRowCount(); j++) {
				if (model.getRow(j).getRowType() != 1) {
					currentValue = model.getRow(j).getCell(needMergeCol).getUnitData().getData();
					if (currentValue != "") {
						if (lastValue != null) {
							if (!isStartMerge && currentValue.equals(lastValue)) {
								startIndex = j - 1;
								isStartMerge = true;
							}

							// This looks one row ahead to decide where the current run starts or
							// ends. lastRowLocation holds the last row whose data was not skipped.
							if (isStartMerge && j + 1 < model.getRowCount()) {
								Object nextValue = model.getRow(j + 1).getCell(needMergeCol).getUnitData().getData();
								if (nextValue == "" && currentValue.equals(lastValue)) {
									startIndex = lastRowLocation;
								}
								else if (!nextValue.equals(currentValue) && !currentValue.equals(lastValue)) {
									endIndex = j - 1;
								}
							}

							// A change of value closes the open run before the last row. The last
							// row is handled separately below.
							if (isStartMerge && !currentValue.equals(lastValue) && j != model.getRowCount() - 1) {
								model.mergeCell2(startIndex, needMergeCol, endIndex, needMergeCol);
								isStartMerge = false;
							}

						}

						lastValue = currentValue;
						lastRowLocation = j;
					}

					// The last row always closes the final run for this column.
					if (j == model.getRowCount() - 1) {
						if (model.getRow(j).getCell(needMergeCol).getUnitData().getData() != "") {
							endIndex = j - 1;
						}
						model.mergeCell2(startIndex, needMergeCol, endIndex, needMergeCol);
					}
				}
			}
		}

	}

	private void getGroupCols(List<BillMetaUIGridRow> rowMetaList) {
		int count = 0;
		for (int i = 0; i < rowMetaList.size(); i++) {
			// Meta rows of type 1 are skipped. The column index of every cell flagged
			// groupAndExpand == 1 is recorded in row order, so one column can appear more than
			// once.
			if (rowMetaList.get(i).rowType != 1) {
				ArrayList<BillMetaField> fields = rowMetaList.get(i).getColFields();
				for (int j = 0; j < fields.size(); j++) {
					if (fields.get(j) != null) {
						BillMetaUIGridCell cell = fields.get(j).getMetaUIGridCell();
						if (cell.groupAndExpand == 1) {
							groupCols[count] = j;
							count++;
						}
					}
				}
			}
		}
	}

	private void setCellValue(int rowIndex, int columnIndex, ArrayList<BillMetaField> fields, DataRowObject datarow)
			throws Throwable {
		BillFormGrid2 gridCtrl = billForm.getGrid(mlActiveGrid);
		BillFormTableModel2 model = gridCtrl.getModel();

		BKRowSet rowset = datarow.getRowSet();

		// A null field leaves the cell untouched.
		if (fields.get(columnIndex) != null) {
			BillMetaField metaField = fields.get(columnIndex);
			BillMetaUIGridCell metaCell = (BillMetaUIGridCell) metaField.ControlObj;
			int cellType = metaCell.CellType.get();
			IUnitType type = model.getCellUnitType(rowIndex, columnIndex);
			// The cell type is replaced only when the model already has one for this cell. The
			// replacement is the prebuilt type with the same field key.
			if (type != null) {
				for (Map.Entry<String, IUnitType> entry : cellTypeSet.entrySet()) {
					if (metaField.getKey().equals(entry.getKey())) {
						type = entry.getValue();
					}
				}
				BillFormCell2 unitCell = model.getCell(rowIndex, columnIndex);
				unitCell.setInternalType(type);
				unitCell.setUnitData(null);
			}

			Object object = null;
			// Cell type 0 shows the field caption. Every other type reads the field's value from
			// the row set at the row's bookmark.
			if (cellType == 0) {
				object = metaField.Caption;
			} else {
				object = getCellValueFromBkrowset(rowset, metaField.getKey(), datarow.getBookmark());
			}
			model.getBillFormColumn(columnIndex).setMetaData(fields.get(columnIndex));
			model.setCellValue(rowIndex, columnIndex, object, fields.get(columnIndex).getKey(), false);// 显示值
		}

	}

	private ArrayList<BillMetaField> getCurrentMetaRowFields(List<BillMetaUIGridRow> rowMetaList) {
		ArrayList<BillMetaField> fields = null;
		for (int i = 0; i < rowMetaList.size(); i++) {
			if (rowMetaList.get(i) instanceof BillMetaUIGridDataRow) {
				fields = rowMetaList.get(i).getColFields();
			}
		}
		return fields;
	}

	private Object getCellValueFromBkrowset(BKRowSet rowset, String fieldKey, BKBookmark bookmark) throws SQLException {
		Object object = null;
		// Row set columns are 1-based. The result is null when no column name matches, and the
		// last match wins when names repeat.
		for (int i = 1; i <= rowset.getColumnCount(); i++) {
			if (rowset.getColumnName(i).equals(fieldKey)) {
				object = rowset.bkGetObject(bookmark, i);
			}
		}
		return object;
	}

	/**
	 * This maps the meta cell type to an editor unit type. Unhandled cell types return null.
	 */
	private IUnitType setGridControlAttribute(BillMetaField metaField) throws Throwable {
		BillMetaUIGridCell metaCell = (BillMetaUIGridCell) metaField.ControlObj;
		int cellType = metaCell.CellType.get();
		int fieldType = metaField.FieldType.get();
		IUnitType controlType = null;

		if (metaCell != null) {
			switch (cellType) {
			case 3: {
				UnitText textType = UnitText.newInstance();
				textType.setLawlessChar(metaCell.InvalidChars);
				if (metaField.CharLen > 0) {
					textType.setMaxLength(metaField.CharLen);
				}
				
				if(fieldType == 2)
				{
					// For field type 2, a CharLen of 0 means a maximum length of 100.
					textType.setMaxLength(metaField.CharLen == 0?100:metaField.CharLen);
				}
				textType.setTextCase(metaCell.UpperCase ? EnumTextCase.eUPER : EnumTextCase.eNOCHANGE);
				controlType = textType;
				break;
			}
			case 5: {
				UnitNumText numTextType = UnitNumText.newInstance();
				numTextType.setZeroString(metaCell.ZeroShowString);
				numTextType.setLawlessChar(metaCell.InvalidChars);
				if (metaCell.DictOwnerData != null && !metaCell.DictOwnerData.isEmpty()) {
					numTextType.setOwnerData(true);
				}

				switch (fieldType) {
				case 5:
				case 6:
				case 7:
				case 12: {
					// Integer digits equal precision minus scale, so precision 18 with scale 2
					// allows 16 integer digits. A precision of 0 leaves the integer digit limit
					// unset.
					if (metaField.DecPrecision != 0) {
						numTextType.setMaximumIntegerDigits(metaField.DecPrecision - metaField.DecScale);
					}
					numTextType.setScale(metaField.DecScale);
					numTextType.setGroupingUsed(metaField.NumberSepShow);
					numTextType.setCutZero(metaField.cutZero);
					numTextType.setZeroString(metaCell.ZeroShowString);
					numTextType.setZeroAlignment(metaCell.ZeroAlignment);
					break;
				}
				case 11: {
					numTextType.setMaximumIntegerDigits(9);
					numTextType.setScale(metaField.DecScale);
					numTextType.setGroupingUsed(metaField.NumberSepShow);
					numTextType.setCutZero(metaField.cutZero);
					break;
				}
				// These field types show whole numbers without grouping separators.
				case 20:
				case 23:
				case 24: {
					numTextType.setScale(0);
					numTextType.setGroupingUsed(false);
					break;
				}
				}
				controlType = numTextType;
				break;
			}
			case 6: {
				UnitComboBox comboType = UnitComboBox.newInstance();
				comboType.setDataType(metaField.FieldType);
				comboType.setEditable(true);
				controlType = comboType;
				break;
			}
			case 8: {
				UnitDate dateType = UnitDate.newInstance();
				dateType.setDateTimeFormat(metaCell.DateTimeFormat);
				// Fields of view tables always allow a null date, whatever the cell setting says.
				if (metaField.getParentLinkedTable() != null
						&& metaField.getParentLinkedTable().TableType == EBillTableType.ebttView) {
					dateType.setAllowNullDate(true);
				} else {
					dateType.setAllowNullDate(metaCell.DateTimeIsNull);
				}
				controlType = dateType;
				break;
			}
			case 9: {
				UnitDict dic = UnitDict.newInstance();
				boolean isChain = BKDictionarys.INSTANCE
						.getDictionaryInstance(billViewer.getEnv(), billViewer.getItemKey(metaField)).isChainDataItem();
				dic.setItemKey(billViewer.getItemKey(metaField));
				dic.setSingleSelection(!metaCell.DicMultiSelected);
				dic.setMask(metaField.getItemMatchMask());
				dic.setAutoDropDown(!metaCell.DictSeekConfirm);
				dic.setAutoComplete(metaCell.AutoComplete);
				dic.setAlwaysResetFilter(metaCell.AlwaysResetFilter);
				dic.setThreeState(metaCell.ThreeState);
				dic.setEnableDictAutoMatch(metaCell.EnableDictAutoMatch);
				// Chain dictionaries always use the browse-visible style and ignore the configured
				// style.
				if (isChain) {
					dic.setDictStyle(EDictionaryStyle.vtBrowseVisible);
				} else {
					dic.setDictStyle(metaCell.DictStyle);
				}
				dic.setDynamicItemKey(metaField.isHasFormulaItemKey());
				dic.setDynamicWhereClause(
						metaField.whereClauses != null && metaField.whereClauses.isDynamicWhereClause());
				dic.setExpEvaluate(billViewer);
				dic.setAllowNull(metaCell.NullAllowed);
				// Owner data is switched on only when DictOwnerData is non-empty.
				if (metaCell.DictOwnerData != null && !metaCell.DictOwnerData.isEmpty()) {
					dic.setOwnerData(true);
				}
				controlType = dic;
				break;
			}
			case 11: {
				UnitPictureButton pictureType = UnitPictureButton.newInstance();
				pictureType.setStretch(metaCell.PictureStretch);
				pictureType.setConfigName(
						BillUIHelp.getConfigNameByBillKey(billViewer.getBillDoc().getMetaTable().Key));// 设置配置名
				controlType = pictureType;
				break;
			}
			case 4: {
				UnitTextButton textButtonType = UnitTextButton.newInstance();
				if (metaCell.DictOwnerData != null && !metaCell.DictOwnerData.isEmpty()) {
					textButtonType.setOwnerData(true);
				}
				textButtonType.setTextEditabled(metaCell.TextEditable);
				controlType = textButtonType;
				break;
			}
			case 26: {
				UnitMultiDict dictType = UnitMultiDict.newInstance();
				dictType.setItemKey(billViewer.getItemKey(metaField));
				dictType.setSingleSelection(!metaCell.DicMultiSelected);
				dictType.setMask(metaField.getItemMatchMask());
				dictType.setAutoDropDown(!metaCell.DictSeekConfirm);
				dictType.setAutoComplete(metaCell.AutoComplete);
				dictType.setAlwaysResetFilter(metaCell.AlwaysResetFilter);
				dictType.setThreeState(metaCell.ThreeState);
				dictType.setDynamicItemKey(metaField.isHasFormulaItemKey());
				dictType.setDynamicWhereClause(
						metaField.whereClauses != null && metaField.whereClauses.isDynamicWhereClause());
				dictType.setExpEvaluate(billViewer);
				dictType.setAllowNull(metaCell.NullAllowed);
				if (metaCell.DictOwnerData != null && !metaCell.DictOwnerData.isEmpty()) {
					dictType.setOwnerData(true);
				}
				controlType = dictType;
				break;
			}
			default:
				break;
			}

		}
		return controlType;
	}

	/**
	 * <p>
	 * Title: pShowLockRow
	 * </p>
	 * <p>
	 * Description: 设置固定行，跟随表头滚动，并且不能被编辑
	 * </p>
	 * 
	 * @param nGrid
	 *            表格序列号
	 */
	private void pShowLockRow(int nGrid) {
		// Only the first LockRowCount rows are loaded. A count of 0 does nothing.
		int nLockRowCount = billViewer.getBillDoc().getMetaTable().getUIGrid(nGrid).LockRowCount;
		if (nLockRowCount == 0) {
			return;
		}

		BillFormTableModel2 model = billForm.getGrid(nGrid).getModel();
		for (int nRow = 0; nRow < nLockRowCount; nRow++) {
			try {
				showDtlLineByRow(nGrid, model, nRow);
			} catch (Throwable e) {
				throw BKException.dealEx(e);
			}
		}
	}

	/**
	 * <p>
	 * Title: pMergeFixRow
	 * </p>
	 * <p>
	 * Description: 对于Form设计时指定的区域进行合并
	 * </p>
	 */
	private void pMergeFixRow() {
		BillMetaUIGrid oGrid = getMetaTable().getUIGrid(mlActiveGrid);
		String sMergFieldKeys;
		// A non-blank expanded merge list takes precedence over the plain merge list.
		if (!StringUtil.isBlankOrNull(oGrid.rows.ExpandMergeFieldKeys)) {
			sMergFieldKeys = oGrid.rows.ExpandMergeFieldKeys;
		} else {
			sMergFieldKeys = oGrid.rows.MergeFieldKeys;
		}
		if (sMergFieldKeys.length() > 0) {
			int nGridRows = billViewer.BFUI().getGridRowCount(mlActiveGrid);
			String[] asFixRow = sMergFieldKeys.split(";");
			// Each entry has the form colFrom:rowFrom:colTo:rowTo, and entries are separated by
			// ";". A negative row counts back from the row count: with 10 grid rows, "0:-2:3:-1"
			// merges columns 0 to 3 over rows 8 to 9.
			for (int i = 0; i < asFixRow.length; i++) {
				String[] asRange = asFixRow[i].split(":");
				int nColFrom = Integer.parseInt(asRange[0]);
				int nColTo = Integer.parseInt(asRange[2]);
				int nRowFrom = Integer.parseInt(asRange[1]) < 0 ? nGridRows + Integer.parseInt(asRange[1])
						: Integer.parseInt(asRange[1]);
				int nRowTo = Integer.parseInt(asRange[3]) < 0 ? nGridRows + Integer.parseInt(asRange[3])
						: Integer.parseInt(asRange[3]);
				billViewer.BFUI().mergeCells(mlActiveGrid, nColFrom, nRowFrom, nColTo, nRowTo);
			}
		}
	}

	/**
	 * <p>
	 * Title: pLineIsShow
	 * </p>
	 * <p>
	 * Description: 判断行是否已经加载
	 * </p>
	 * 
	 * @param gridIndex
	 *            表格序列号
	 * @param rowIndex
	 *            行序号
	 * @return -1:可以加载;“0”:无法加载;“1”:已加载
	 */
	public int pLineIsShow(int gridIndex, int rowIndex) {
		BillFormRow2 row = getRow(gridIndex, rowIndex);
		BKBookmark sBkmk = (row == null ? null : row.bookmark);
		// Returns 1 when the row's data is already loaded, -1 when it has a bookmark but is not
		// loaded yet, and 0 when the row is missing or has no bookmark.
		if (row != null && row.isDataHasLoaded()) {
			return 1;
		}

		return sBkmk == null ? 0 : -1;
	}

	/**
	 * <p>
	 * Title: pProcessFixRowBkmk
	 * </p>
	 * <p>
	 * Description: 处理表格头尾添加的行
	 * </p>
	 * 
	 * @param rows
	 *            表格UIRows对象
	 * @param ID
	 *            表格原有的bkmk集合
	 * @return bkmk处理后的新ID集合
	 */
	private Vector<Integer> pProcessFixRowBkmk(BillMetaUIGridRows rows, Vector<Integer> ID) {
		int lPreFixRowCount = rows.preFixRowCount();
		int lPostFixRowCount = rows.postFixRowCount();
		Vector<Integer> newID = new Vector<Integer>();
		// The ID list grows by the header and footer fixed rows, which get 0. With ID [a,b,c], 2
		// header rows and 1 footer row, the result is [0,0,a,b,c,0].
		newID.setSize(ID.size() + lPreFixRowCount + lPostFixRowCount);
		// 头部添加了几行。则ID有序号从0到几。
		for (int i = 0; i < lPreFixRowCount; i++) {
			newID.set(i, 0);
		}
		// Copies run from the end down and are shifted by the header count so existing IDs keep
		// their order.
		for (int i = ID.size() - 1 + lPreFixRowCount; i >= lPreFixRowCount; i--) {
			newID.set(i, ID.get(i - lPreFixRowCount));
		}
		// 尾部添加了几行。则ID由后是0
		for (int i = ID.size() + lPreFixRowCount; i < ID.size() + lPreFixRowCount + lPostFixRowCount; i++) {
			newID.set(i, 0);
		}
		return newID;
	}

}
