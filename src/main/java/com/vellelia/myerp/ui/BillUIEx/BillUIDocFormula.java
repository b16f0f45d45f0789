/*
 * Supplies named functions to bill UI expressions: a shared, case-insensitive table maps each
 * function name to a small local handler class registered by init(), and eval() looks up the
 * lowercased name and runs that handler, which usually passes the arguments on to a private
 * p-prefixed method. Many handlers read or write a grid by moving the viewer's active grid and
 * row, then put the saved grid and row back before returning. Several build SQL or formula text
 * from bill metadata (field DB locations, table names, column names) and run queries through
 * BillMidLib with the viewer's Env. The BOM functions walk bill-of-material query results
 * recursively, either inserting child materials into a detail grid or summing their usage into a
 * quantity field. The charge-formula functions turn condition rows of a grid into a nested And/Or
 * expression, or into a source SELECT.
 */
package com.vellelia.myerp.ui.BillUIEx;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.billui.io.ModTxtFile;
import com.vellelia.myerp.billui.mod.ModEapCondition;
import com.vellelia.myerp.billui.subopt.row.ResetRowNo;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.IDictionary;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each new instance runs init() again and puts fresh handler objects under the same keys of the
 * shared static map, so every instance dispatches through one common table.
 */
public class BillUIDocFormula implements IUIFunction {

	private static final long serialVersionUID = 1L;
	/**
	 * Keys are lowercased function names. Being a TreeMap, its key set is sorted, and it stays
	 * empty until the first constructor call fills it.
	 */
	private static TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();

	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
		// Lowercasing here matches the lowercased keys put by init(), so "GetBOM", "getbom" and
		// "GETBOM" all reach the same handler; a null f throws NullPointerException here.
		f = f.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(f);
		// A name with no registered handler ends in a RuntimeException that carries the lowercased
		// name.
		if (impl == null)
			throw new RuntimeException("unkown function:" + f);

		return impl.eval(ui, f, paras);
	}

	@Override
	public String[] getNames() {
		// Returns the registered names in lowercase and in sorted order, because both come from
		// the TreeMap keys.
		return mapFuncImpl.keySet().toArray(new String[0]);
	}

	public BillUIDocFormula() {
		// Registration happens here, so the lookups in eval() find handlers only after at least
		// one instance exists.
		init();
	}

	private void init() {
		// GetGridValue(fieldKey, row[, skipFixedAndSubtotal]) returns one grid cell; see
		// pGetGridValue.
		class _1GetGridValue implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pGetGridValue(ui, paras);
			}
		}
		mapFuncImpl.put("GetGridValue".toLowerCase(), new _1GetGridValue());

		class _1SelectDtlNumImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				// With a field-key argument, ItemNotNull resolves that field and the grid holding
				// it is counted; with no arguments the viewer's active grid is counted.
				int activeGrid = 0;
				if (paras.length > 0) {
					BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields
							.ItemNotNull(VariantConvertor.toString(paras[0]));
					activeGrid = oFld.GridIndex;// 获取当前grid
				} else
					activeGrid = ui.getActiveGrid();// 获取当前grid

				ArrayList<BKBookmark> aBkmk = new ArrayList<BKBookmark>();
				ArrayList<Integer> aSelRow = new ArrayList<Integer>();// 选择的row
				// Only the count is returned; the bookmark and row lists filled by getSelectedDtl
				// are dropped when the method returns.
				int lSelCount = ui.getSelectedDtl(aBkmk, activeGrid, "", false, aSelRow);
				return lSelCount;
			}
		}
		mapFuncImpl.put("SelectDtlNum".toLowerCase(), new _1SelectDtlNumImpl());

		class _1GetItemPropByID implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pGetItemPropByID(ui, paras);
			}
		}
		mapFuncImpl.put("B_GetItemPropByID".toLowerCase(), new _1GetItemPropByID());

		class _1B_GetAdvancedFldListValue implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				// Ignores paras and returns what mdlCondition.B_GetAdvancedFldListValue yields for
				// this viewer.
				return mdlCondition.B_GetAdvancedFldListValue(ui);
			}
		}
		// Registered under B_GetAVSFieldListValue, which differs from the handler class name.
		mapFuncImpl.put("B_GetAVSFieldListValue".toLowerCase(), new _1B_GetAdvancedFldListValue());

		class _1GetBOM implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				// pGetBOM returns nothing, so the expression result is always true once it
				// finishes without throwing.
				pGetBOM(ui, paras);
				return true;
			}
		}
		mapFuncImpl.put("GetBOM".toLowerCase(), new _1GetBOM());

		class _1GetRoute implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pGetRoute(ui, paras);
			}
		}
		mapFuncImpl.put("GetRoute".toLowerCase(), new _1GetRoute());

		class _1GetBomAmount implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				// paras[16], when given, switches on multi-material expansion; shorter argument
				// lists keep it false.
				boolean bMultiItem = false; // 是否多物料下查
				if (paras.length > 16)
					bMultiItem = VariantConvertor.toBoolean(paras[16]);
				// A GridIndex of -1 marks the current field as a header field, so header and
				// detail triggers take different branches below.
				int curIndex = ui.GetCurFld().GridIndex;
				int oldActivegrid = ui.getActiveGrid();
				int oldActiverow = ui.getActiveRow();
				// Before summing rows, every data row of the BOM grid (paras[2]) gets its output
				// field paras[5] set to 0, so the add-up pass below starts from zero and not from
				// earlier results.
				if (bMultiItem && curIndex != -1) {// 多物料下查，将第一个物料下查数量置为0
					int lGridIndex = VariantConvertor.toInt(paras[2]);
					ui.setActiveGrid(lGridIndex);
					for (int i = ui.getFirstDataRow(); i <= ui.getLastDataRow(); i++) {
						ui.setActiveRow(i);
						ui.setValue(paras[5].toString(), true, true, 0);
					}
				}
				// A header trigger computes once and overwrites the outputs. A detail trigger
				// calls pGetBomAmount with addUp=true for each data row of the saved grid, so
				// BOM-grid outputs end up as the sum over all detail rows.
				if (curIndex == -1)// 表头触发
					pGetBomAmount(ui, false, paras);
				else {
					ui.setActiveGrid(oldActivegrid);
					for (int i = ui.getFirstDataRow(); i <= ui.getLastDataRow(); i++) {
						ui.setActiveRow(i);
						pGetBomAmount(ui, true, paras);
					}
				}
				// Restores the grid and row saved before either branch moved them.
				ui.setActiveGrid(oldActivegrid);
				ui.setActiveRow(oldActiverow);
				return true;
			}
		}
		mapFuncImpl.put("GetBomAmount".toLowerCase(), new _1GetBomAmount());

		class _1GetRouteTime implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pGetRouteTime(ui, paras);
			}
		}
		mapFuncImpl.put("GetRouteTime".toLowerCase(), new _1GetRouteTime());

		class _1CheckRepeat implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pCheckRepeat(ui, paras);
			}
		}
		mapFuncImpl.put("CheckRepeat".toLowerCase(), new _1CheckRepeat());

		class _1ConvertCellType implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pConvertCellType(ui, paras);
			}
		}
		mapFuncImpl.put("B_ConvertCellType".toLowerCase(), new _1ConvertCellType());

		class _1CurrencyToDollar implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pCurrencyToDollar(ui, paras);
			}
		}
		mapFuncImpl.put("CurrencyToDollar".toLowerCase(), new _1CurrencyToDollar());

		class _1CheckBoxNoString implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pCheckBoxNoString(ui, paras);
			}
		}
		mapFuncImpl.put("CheckBoxNoString".toLowerCase(), new _1CheckBoxNoString());

		class _1GetGroupFldWhereClauseImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pGetGroupFldWhereClause(ui, paras);
			}
		}
		mapFuncImpl.put("GetGroupFldWhereClause".toLowerCase(), new _1GetGroupFldWhereClauseImpl());

		class _1CalcChargeImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return ModCharge.getInstance().calcCharge(ui, f, paras);
			}
		}
		mapFuncImpl.put("CalcCharge".toLowerCase(), new _1CalcChargeImpl());

		class _1InitChargeUIImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				ModCharge.getInstance().initGrid1UI(ui);
				return null;
			}
		}
		mapFuncImpl.put("InitChargeUI".toLowerCase(), new _1InitChargeUIImpl());

		class _1GetAllFieldImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pGetAllField(ui, f, paras);
			}
		}
		mapFuncImpl.put("GetAllField".toLowerCase(), new _1GetAllFieldImpl());

		class _1GetColumnNameImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pGetColumnName(ui, f, paras);
			}
		}
		mapFuncImpl.put("GetColumnName".toLowerCase(), new _1GetColumnNameImpl());

		class _1CreateChargeSourceImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pCreateChargeSource(ui, f, paras);
			}
		}
		mapFuncImpl.put("CreateChargeSource".toLowerCase(), new _1CreateChargeSourceImpl());

		class _1CreateChargeFormulaImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pCreateChargeFormula(ui, f, paras);
			}
		}
		mapFuncImpl.put("CreateChargeFormula".toLowerCase(), new _1CreateChargeFormulaImpl());

		class _1GetControlTypeImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pGetControlType(ui, f, paras);
			}
		}
		mapFuncImpl.put("GetControlType".toLowerCase(), new _1GetControlTypeImpl());

		class _1GetDicIDsImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pGetDicIDs(ui, f, paras);
			}
		}
		mapFuncImpl.put("GetDicIDs".toLowerCase(), new _1GetDicIDsImpl());

		class _1GetItemKeyByBillFieldImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pGetItemKeyByBillField(ui, f, paras);
			}
		}
		mapFuncImpl.put("GetItemKeyByBillField".toLowerCase(), new _1GetItemKeyByBillFieldImpl());

		class _1GetRowSetByUI implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				int nGridIndex = 0;
				boolean b = ui.getUIExp().evaluateBoolean(paras[1].toString(), "");
				ArrayList<BKBookmark> Bkmk = new ArrayList<BKBookmark>();
				ArrayList<Integer> SelRow = new ArrayList<Integer>();
				ui.getSelectedDtl(Bkmk, nGridIndex, "", b, SelRow);
				// Values come from the document rowset at index 1, located by the bookmarks
				// collected from grid 0.
				BKRowSet row = ui.getBillDoc().getRst(1);
				RefParameter<BKRowSet> nrow = new RefParameter<BKRowSet>();

				// paras[2] is a colon-separated column list, e.g. "Code:Qty", and only those
				// columns are cloned and copied.
				String[] fieldList = StringUtil.split(paras[2].toString(), ":");

				// Fills nrow.refValue with an empty rowset that has the structure of row,
				// restricted to fieldList.
				BKRowSetUtil.CloneRstStruct(row, nrow, fieldList);
				for (int i = 0; i < Bkmk.size(); i++) {
					// A new row is inserted in the copy first, then the source is moved to the
					// selected bookmark, so each bkUpdateObject writes into the newly inserted
					// row.
					nrow.refValue.bkInsertRow();
					row.setBookMark(Bkmk.get(i));

					for (String columnName : fieldList) {
						nrow.refValue.bkUpdateObject(columnName, row.bkGetObject(columnName));
					}
				}
				// Commits all inserted rows in one batch before the rowset is handed back.
				nrow.refValue.bkUpdateBatch();

				return nrow.refValue;
			}
		}
		mapFuncImpl.put("GetRowSetByUI".toLowerCase(), new _1GetRowSetByUI());

		class _1GetRowSetBySQL implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				// The SQL text in paras[0] is run unchanged through the viewer's Env, and the
				// resulting rowset is returned as the expression value.
				String sql = paras[0].toString();
				BKRowSet row = BillMidLib.MBillContext_DBQuery(sql, App.getEnv(ui));
				return row;
			}
		}
		mapFuncImpl.put("GetRowSetBySQL".toLowerCase(), new _1GetRowSetBySQL());

		class _1ExportToTxtFileImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				// Arguments are the rowset to write, the target file path and the rule name passed
				// to ModTxtFile.exportFile.
				BKRowSet rst = (BKRowSet) paras[0]; // rowset数据源
				String sFilePath = VariantConvertor.toString(paras[1]); // 文件路径
				String sRule = VariantConvertor.toString(paras[2]); // appmodule
																	// axtd的规则
				ModTxtFile.exportFile(ui.getInstanceViewerMgr(), rst, sFilePath, sRule, App.getEnv(ui));
				return true;
			}
		}
		mapFuncImpl.put("ExportToTxtFile".toLowerCase(), new _1ExportToTxtFileImpl());

		class _1ImportFileByCsvImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				// Arguments in order: header table key, file path, rule name, expression run for
				// each added line, and expression run after the import.
				String sTableKey = "" + VariantConvertor.toString(paras[0]);// 表头key
				String sFilePath = "" + VariantConvertor.toString(paras[1]);// 文件路径
				String sRule = "" + VariantConvertor.toString(paras[2]);// appmodule
																		// axtd的规则
				String sLineExp = "" + VariantConvertor.toString(paras[3]); // 每新增一行，应该执行的表达式
				String sExp = "" + VariantConvertor.toString(paras[4]); // 导入完成后执行的规则
				ModTxtFile.importCSV(App.getEnv(ui), ui.getInstanceViewerMgr(), sTableKey, sFilePath, sRule, sLineExp,
						sExp);
				return true;
			}
		}
		mapFuncImpl.put("ImportFileByCsv".toLowerCase(), new _1ImportFileByCsvImpl());
	}

	/**
	 * GetDicIDs(billTypeID, fieldKey, "id1;id2;...") expands the given dictionary IDs into a ';'
	 * list of IDs whose tleft falls within their tleft/tright ranges, or returns the input or ""
	 * when no expansion applies.
	 */
	private String pGetDicIDs(BillViewer ui, String f, Object[] paras) throws Throwable {
		Env env = App.getEnv(ui);
		int billType = VariantConvertor.toInt(paras[0]);
		BillUIHelp.getBillMetaData().getBillKey2ID();
		String billKey = BillKey2ID.getBillKeyByID(billType);
		String fieldKey = VariantConvertor.toString(paras[1]);
		BillMetaField metaField = BillUIHelp.getMetaTable(billKey).MetaFields.Item(fieldKey);
		// Only item-ID and multi-item-ID fields have a dictionary; any other field, or an unknown
		// key, yields "".
		if (metaField == null || (metaField.FieldType != EBillFieldType.ebftItemID
				&& metaField.FieldType != EBillFieldType.ebftMultiItemID))
			return "";

		IDictionary dic = ui.getDictionary(metaField);
		String sDicID = VariantConvertor.toString(paras[2]);
		Object[] IDs = VariantConvertor.toIntArray(StringUtil.splitVB(sDicID, ";"));
		Vector<Integer[]> sLeft = null;
		// Gets the tleft/tright pair for each requested ID from the field's dictionary.
		sLeft = dic.getLeftRightValue(false, IDs);
		boolean bChainDataItem = dic.isChainDataItem();
		// A dictionary with no tleft/tright columns is handled like a chained one: the IDs come
		// back as given, with no range query.
		if (dic != null && !dic.haveTLeftTRight())
			bChainDataItem = true;
		BillMetaLinkedTable itemMetaTable = dic.getMetaTable();
		// The range query runs against the table of the first property item of the dictionary's
		// metadata table.
		String sTableName = itemMetaTable.PropItems.Item(1).TableName;
		if (bChainDataItem) {
			return sDicID;
		} else {
			if (sLeft != null) {
				// A single (0,0) pair, or a blank ID list, counts as a full selection and returns
				// "", meaning no restriction.
				boolean bIDIsFullSelect = pCheckFullSelect(sLeft);
				if (bIDIsFullSelect || StringUtil.isBlankOrNull(sDicID)) {
					return "";
				} else {
					String sLeftWhere = "";
					// Each pair adds one range test joined by "or"; e.g. (5,9) and (20,20) give
					// "(tleft>=5 and tleft<=9) or (tleft>=20 and tleft<=20) " once the trailing
					// "or " is cut off.
					for (Integer[] leftRight : sLeft) {
						sLeftWhere += "(tleft>=" + leftRight[0] + " and tleft<=" + leftRight[1] + ") or ";
					}
					if (sLeftWhere.length() > 0)
						sLeftWhere = sLeftWhere.substring(0, sLeftWhere.length() - 3);
					String ret = "";
					ret = String.format("select id from %s where %s", sTableName, sLeftWhere);
					return SQL2IDs(ret, env);
				}
			} else {
				return "";
			}
		}
	}

	/**
	 * Runs the query and joins its ID column into a ';'-separated string; e.g. rows 3 and 7 build
	 * ";3;7", and dropping the first character leaves "3;7". No rows gives "".
	 */
	private static String SQL2IDs(String sql, Env env) throws SQLException {
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sql, env);
		String sTmp = "";

		for (int i = 0; i < rst.bkSize(); i++) {
			sTmp = sTmp + ";" + rst.bkGetInt("ID");
			rst.bkNext();
		}
		return StringUtil.mid(sTmp, 1);
	}

	/**
	 * True only for exactly one pair whose two values are both 0, which pGetDicIDs reads as a full
	 * selection.
	 */
	private boolean pCheckFullSelect(Vector<Integer[]> leftRightValues) {
		if (leftRightValues.size() == 1) {
			Integer[] ids = leftRightValues.get(0);
			if (ids.length == 2 && ids[0] == 0 && ids[1] == 0)
				return true;
		}
		return false;
	}

	/**
	 * Returns the item key behind an item-ID or multi-item-ID field of the given bill type, and ""
	 * for other field types or an unknown key.
	 */
	private String pGetItemKeyByBillField(BillViewer ui, String f, Object[] paras) {

		int billType = VariantConvertor.toInt(paras[0]);
		BillUIHelp.getBillMetaData().getBillKey2ID();
		String billKey = BillKey2ID.getBillKeyByID(billType);
		String fieldKey = VariantConvertor.toString(paras[1]);
		BillMetaField metaField = BillUIHelp.getMetaTable(billKey).MetaFields.Item(fieldKey);
		String itemKey = "";
		if (metaField != null && (metaField.FieldType == EBillFieldType.ebftItemID
				|| metaField.FieldType == EBillFieldType.ebftMultiItemID)) {
			itemKey = metaField.getItemKey();
		}
		return itemKey;
	}

	/**
	 * Sorts a field into the categories used by the charge-condition UI: 0 bill-related, 1 item, 2
	 * drop-down, 3 date, 4 text, 5 number, -1 anything else. The first matching branch wins, so an
	 * item-ID field shown as a combobox returns 1 and not 2.
	 */
	private int pGetControlType(BillViewer ui, String f, Object[] paras) {
		int billType = VariantConvertor.toInt(paras[0]);
		BillUIHelp.getBillMetaData().getBillKey2ID();
		String billKey = BillKey2ID.getBillKeyByID(billType);
		String fieldKey = VariantConvertor.toString(paras[1]);
		BillMetaField field = BillUIHelp.getMetaTable(billKey).MetaFields.Item(fieldKey);
		if (field.FieldType == EBillFieldType.ebftBillID || field.FieldType == EBillFieldType.ebftBillDtlID
				|| field.FieldType == EBillFieldType.ebftBillType) {
			return 0;// 单据相关
		} else if (field.FieldType == EBillFieldType.ebftItemID) {
			return 1;// 档案
		} else if (field.ControlType == EControlType.etCOMBOBOX || (field.ControlType == EControlType.etGRID
				&& field.getMetaUIGridCell().CellType == EGridColType.eGCT_COMBOLIST)) {
			return 2;// 下拉
		} else if (field.ControlType == EControlType.etDATETIME || (field.ControlType == EControlType.etGRID
				&& field.getMetaUIGridCell().CellType == EGridColType.eGCT_DATETIME)) {
			return 3;// 日期
		} else if (field.FieldType == EBillFieldType.ebftVarchar && field.ControlType == EControlType.etTEXTBOX
				|| (field.ControlType == EControlType.etGRID
						&& field.getMetaUIGridCell().CellType == EGridColType.eGCT_EDIT)) {
			return 4;// 文本
		} else if (field.FieldType == EBillFieldType.ebftAmount || field.FieldType == EBillFieldType.ebftPrice
				|| field.FieldType == EBillFieldType.ebftInt || field.FieldType == EBillFieldType.ebftMoney
				|| field.FieldType == EBillFieldType.ebftDecimal || (field.ControlType == EControlType.etGRID
						&& field.getMetaUIGridCell().CellType == EGridColType.eGCT_EDITNUMERIC)) {
			return 5;// 数字
		} else {
			return -1;// unknow
		}

	}

	/**
	 * Builds a list of "Caption(表N),Key" entries for the bill's fields, optionally filtered by the
	 * categories of pGetControlType, with the prefix "空," in front.
	 */
	private String pGetAllField(BillViewer ui, String f, Object[] paras) {

		int billType = VariantConvertor.toInt(paras[0]);
		BillUIHelp.getBillMetaData().getBillKey2ID();
		String billKey = BillKey2ID.getBillKeyByID(billType);
		int fieldType = -1;
		// paras[1] is the category filter; without it fieldType stays -1 and every non-label field
		// is listed.
		if (paras.length > 1)
		// 0:单据相关,1:档案,2:下拉,3:日期,4:文本,5:数字
			fieldType = VariantConvertor.toInt(paras[1]);
		BillMetaFieldCollection fields = BillUIHelp.getMetaTable(billKey).MetaFields;
		String sFields = "";
		BillMetaField field = null;
		// The outer loop runs from 0 to GetTableCount() inclusive and lists only fields whose DB
		// location equals the index, so the output is grouped by table; every field is scanned
		// once per index.
		for (int tableIndex = 0; tableIndex <= BillUIHelp.getMetaTable(billKey).GetTableCount(); tableIndex++) {
			for (int i = 0; i < fields.Count(); i++) {
				field = fields.Item(i);
				// Labels, both plain label controls and label cells in a grid, are never listed.
				if (field.ControlType == EControlType.etLABEL
						|| (field.ControlType == EControlType.etGRID
								&& field.getMetaUIGridCell().CellType == EGridColType.eGCT_LABEL))
					continue;

				// Skips the field when a filter is set and it fails that category's test; unlike
				// pGetControlType the tests are applied independently, and category 5 also accepts
				// etNUMTEXTBOX.
				if (fieldType != -1 && !(fieldType == 0 && (field.FieldType == EBillFieldType.ebftBillID
						|| field.FieldType == EBillFieldType.ebftBillDtlID || field.FieldType == EBillFieldType.ebftBillType))
						&& !(fieldType == 1 && field.FieldType == EBillFieldType.ebftItemID)
						&& !(fieldType == 2 && (field.ControlType == EControlType.etCOMBOBOX || (field.ControlType == EControlType.etGRID
								&& field.getMetaUIGridCell().CellType == EGridColType.eGCT_COMBOLIST)))
						&& !(fieldType == 3 && (field.ControlType == EControlType.etDATETIME || (field.ControlType == EControlType.etGRID
								&& field.getMetaUIGridCell().CellType == EGridColType.eGCT_DATETIME)))
						&& !(fieldType == 4 && (field.FieldType == EBillFieldType.ebftVarchar
								&& field.ControlType == EControlType.etTEXTBOX
								|| (field.ControlType == EControlType.etGRID
										&& field.getMetaUIGridCell().CellType == EGridColType.eGCT_EDIT)))
						&& !(fieldType == 5
								&& (field.FieldType == EBillFieldType.ebftAmount
										|| field.FieldType == EBillFieldType.ebftPrice || field.FieldType == EBillFieldType.ebftInt
										|| field.FieldType == EBillFieldType.ebftMoney
										|| field.FieldType == EBillFieldType.ebftDecimal
										|| field.ControlType == EControlType.etNUMTEXTBOX
										|| (field.ControlType == EControlType.etGRID
												&& field.getMetaUIGridCell().CellType == EGridColType.eGCT_EDITNUMERIC))))
					continue;

				if (tableIndex == field.getDBLocation()) {
					// Uses the key when the caption is null; e.g. key "Qty" with caption
					// "Quantity" in table 1 adds ";Quantity(表1),Qty".
					sFields += ";" + ((field.Caption == null) ? field.Key : field.Caption) + "(表"
							+ field.getDBLocation() + ")," + field.Key;
				}
			}
		}
		return "空," + sFields;
	}

	/**
	 * Returns the DB column name of field paras[1] in the bill whose type ID is paras[0].
	 */
	private String pGetColumnName(BillViewer ui, String f, Object[] paras) {

		int billType = VariantConvertor.toInt(paras[0]);
		BillUIHelp.getBillMetaData().getBillKey2ID();
		String billKey = BillKey2ID.getBillKeyByID(billType);
		BillMetaFieldCollection fields = BillUIHelp.getMetaTable(billKey).MetaFields;
		return fields.Item(paras[1].toString()).getDBColumnName();
	}

	/**
	 * Walks the condition rows of the active grid and builds one formula. Each row's condition is
	 * stored under a placeholder such as "rrrrrrr3rrrrrrr" (row 3), so the text the And/Or
	 * grouping sees is made of word characters only, and the real conditions are substituted at
	 * the end.
	 */
	private String pCreateChargeFormula(BillViewer ui, String f, Object[] paras) throws Throwable {
		String sFormula = "";
		String sTmp = "";
		String symbo = "rrrrrrr";
		int oldActiveGrid = ui.getActiveGrid();
		int oldActiveRow = ui.getActiveRow();
		HashMap<String, String> map = new HashMap<String, String>();
		int iGrid = ui.getActiveGrid();
		BillFormTableModel2 model = ui.BFUI().getGrid(iGrid).getModel();
		Object vValue = null;
		int iCellType = -1;
		int fieldType = -1;
		String sValue = "";
		String sLeft = "";
		for (int row = ui.getFirstDataRow(); row <= ui.getActiveGridRows(); row++) {
			ui.setActiveRow(row);
			vValue = ui.getValue("FieldValue");
			// The column index and cell unit type are read for each row, because the cell type of
			// FieldValue can differ from row to row.
			int iCol = ui.BFUI().getColumnIndexByKey(iGrid, "FieldValue");
			IUnitType unittype = model.getCellUnitType(row, iCol);
			iCellType = unittype.getTypeEnumValue();

			sValue = VariantConvertor.toString(vValue);
			// For cell type 8 the text comes from the Value column instead of FieldValue; for 11
			// (DateTime) the value is formatted as yyyy-MM-dd.
			switch (iCellType) {
			case 8:
				sValue = VariantConvertor.toString(ui.getValue("Value"));
				break;
			case 11:// DateTime
				sValue = DateUtil.format(vValue, "yyyy-MM-dd");
				break;
			default:
				break;
			}
			sTmp = "";
			boolean isExp0 = VariantConvertor.toBoolean(ui.getValue("IsExp0"));
			boolean isExp = VariantConvertor.toBoolean(ui.getValue("IsExp"));
			// Row layout in the formula: LeftBreak + "(placeholder)" + RightBreak + LogicType,
			// e.g. "((rrrrrrr1rrrrrrr)&&(rrrrrrr2rrrrrrr))" when the breaks add parentheses.
			sFormula += VariantConvertor.toString(ui.getValue("LeftBreak"));
			// The left side defaults to Value(<FieldPropery>); an Exp0 expression replaces it, and
			// date fields (type 3) are wrapped in Format with the pattern in braces.
			sLeft = "Value(" + ui.getValue("FieldPropery") + ")";
			fieldType = VariantConvertor.toInt(ui.getValue("FieldType"));
			if (isExp0)
				sLeft = VariantConvertor.toString(ui.getValue("Exp0"));
			else if (fieldType == 3) { // 日期需要格式化
				sLeft = "Format(" + sLeft + ",{yyyy-MM-dd})";
			}
			// The right side is the Exp column when IsExp is set, else the cell text; FieldType
			// goes in as controlType and decides whether the value is wrapped in braces.
			sTmp = getSubFormula(sLeft, isExp ? VariantConvertor.toString(ui.getValue("Exp")) : sValue,
					VariantConvertor.toInt(ui.getValue("Operate")), VariantConvertor.toInt(ui.getValue("FieldType")),
					isExp);
			map.put("" + symbo + row + symbo, sTmp);
			sFormula += "(" + symbo + row + symbo + ")";
			sFormula += VariantConvertor.toString(ui.getValue("RightBreak"));
			sFormula += VariantConvertor.toString(ui.getValue("LogicType"));
		}
		// An empty result from getFormula means no "(x)&&(y)" or "(x)||(y)" pair was found, e.g. a
		// single row "(rrrrrrr1rrrrrrr)", so the raw chain is used.
		String formula = getFormula(sFormula);// 组装条件
		if (formula.length() == 0) {
			formula = sFormula;
		}

		// Puts each row's real condition text back in place of its placeholder.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			formula = StringUtil.replace(formula, entry.getKey(), entry.getValue());
		}
		ui.setActiveGrid(oldActiveGrid);
		ui.setActiveRow(oldActiveRow);

		return formula;
	}

	// 组装单个条件公式
	private String getSubFormula(String left, String right, int type, int controlType, boolean isExp) {
		// Builds "left op right". A right side that is a formula loses its first character (the
		// "="); other right sides are wrapped in braces unless controlType is 0 or 5 or the value
		// is an expression. E.g. ("Value(Qty)", "5", 1, 5, false) gives "Value(Qty)>=5", and
		// ("Value(Name)", "abc", 6, 4, false) gives "InStr({abc},Value(Name))>0".
		if (BillNormal.IsFormula(right)) {
			right = StringUtil.mid(right, 1);// =公式
		} else if (controlType != 0 && controlType != 5 && !isExp)
			right = "{" + right + "}";
		String formula = "";
		switch (type) {
		case 0:
			formula = left + "=" + right;// 等于
			break;
		case 1:
			formula = left + ">=" + right;// 大于等于
			break;
		case 2:
			formula = left + "<=" + right;// 小于等于
			break;
		case 3:
			formula = left + ">" + right;// 大于
			break;
		case 4:
			formula = left + "<" + right;// 小于
			break;
		case 5:
			formula = left + "<>" + right;// 不等于
			break;
		case 6:
			formula = "InStr(" + right + "," + left + ")>0";// 包含
			break;
		case 7:
			formula = "InStr(" + right + "," + left + ")>0";
			break;
		// Operator codes other than 0–7 give "".
		default:
			break;
		}
		return formula;

	}

	/**
	 * Folds a chain of "(w)&&(w)" or "(w)||(w)" pairs into nested And/Or calls. Each match is
	 * replaced by a marker "(XXXXXXn)" and its text is kept in exp, so "(a)&&(b)&&(c)" turns into
	 * "(XXXXXX0)&&(c)" with exp "And(a,b)", then exp becomes "And(And(a,b),c)".
	 */
	private String getFormula(String formula) {
		formula = format(formula);
		String math = "\\(\\w+\\)[&|][&|]\\(\\w+\\)";
		Pattern p = Pattern.compile(math); // 创建指定的正则表达式
		Matcher m = p.matcher(formula); // 匹配的字符串
		String stmp = "";
		String exp = "";
		String expTmp = "";
		int index = 0;
		String symbo = "(XXXXXX" + index + ")";
		HashMap<String, String> map = new HashMap<String, String>();
		while (m.find()) {
			stmp = m.group(0);
			// A match that does not contain the current marker starts a new group: the finished
			// exp is saved in map under the current marker's name, and a new marker with the next
			// index is taken.
			if (!StringUtil.instr(stmp, symbo, "")) {
				if (exp.length() > 0)
					map.put(StringUtil.mid(symbo, 1, symbo.length() - 2), exp);
				symbo = "(XXXXXX" + index++ + ")";
			}
			formula = m.replaceFirst(symbo);
			// Collapsing "((XXXXXX0))" to "(XXXXXX0)" lets a group that was wrapped by
			// LeftBreak/RightBreak match the pair pattern again.
			formula = format(formula);
			expTmp = calc(stmp);
			// Puts the previous exp in place of the marker name inside the new And/Or text,
			// nesting groups.
			exp = StringUtil.replace(expTmp, StringUtil.mid(symbo, 1, symbo.length() - 2), exp);
			// Markers from earlier, separately closed groups are expanded from map, so no "XXXXXX"
			// name is left in the result.
			if (StringUtil.instr(exp, "XXXXXX", "")) {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					exp = StringUtil.replaceAll(exp, entry.getKey(), entry.getValue());
				}
			}

			// The matcher is rebuilt because formula was replaced; the loop ends once no pair
			// pattern is left.
			m = p.matcher(formula);
		}
		return exp;
	}

	/**
	 * Turns one matched pair into a call: "(a)&&(b)" becomes "And(a,b)" and "(a)||(b)" becomes
	 * "Or(a,b)"; text with neither operator is returned unchanged.
	 */
	private String calc(String formula) {
		if (StringUtil.instr(formula, "&&", "")) {
			formula = StringUtil.replace(formula, ")&&(", ",");
			formula = "And" + formula;
		} else if (StringUtil.instr(formula, "||", "")) {
			formula = StringUtil.replace(formula, ")||(", ",");
			formula = "Or" + formula;
		}
		return formula;
	}

	/**
	 * Strips doubled parentheses around a single word, e.g. "((x))" to "(x)", and rescans until
	 * the pattern no longer occurs, so "(((x)))" also ends as "(x)".
	 */
	private String format(String formula) {
		String math = "\\(\\(\\w+\\)\\)";
		Pattern p = Pattern.compile(math); // 创建指定的正则表达式
		Matcher m = p.matcher(formula); // 匹配的字符串
		String stmp = null;
		while (m.find()) {
			stmp = m.group(0);
			formula = m.replaceAll(StringUtil.mid(stmp, 1, stmp.length() - 2));
			m = p.matcher(formula);
		}
		return formula;
	}

	/**
	 * CreateChargeSource(billTypeID, fieldKey) reads source-field keys from the grid column of
	 * fieldKey and returns SQL selecting those columns from the source bill's tables, or "" when
	 * no detail-table field was found.
	 */
	private String pCreateChargeSource(BillViewer ui, String f, Object[] paras) throws Throwable {
		int billType = VariantConvertor.toInt(paras[0]);
		BillUIHelp.getBillMetaData().getBillKey2ID();
		String billKey = BillKey2ID.getBillKeyByID(billType);
		BillMetaLinkedTable sourceMetaTable = BillUIHelp.getMetaTable(billKey);
		BillMetaFieldCollection fields = sourceMetaTable.MetaFields;
		String fieldKey = paras[1].toString();
		BillMetaField metaField = ui.getMetaTable().MetaFields.Item(fieldKey);
		int gridIndex = metaField.GridIndex;
		int lOldGridIndex = ui.getActiveGrid();
		int lOldActiveRow = ui.getActiveRow();
		ui.setActiveGrid(gridIndex);
		// Asks the form to prepare for a new row before the grid rows are scanned.
		ui.getBillUIForm().doWillAddNewRow();

		BillMetaField sourceField = null;
		String colNames = "";
		int tableIndex = -1;
		Object key = null;
		HashMap<Integer, String> mapTable = new HashMap<Integer, String>();
		// Scans from the first data row to the last grid row; blank keys and fields stored in
		// table 0 are skipped, so only detail-table columns take part.
		for (int row = ui.getFirstDataRow(gridIndex); row <= ui.getBillForm().getGridRowCount(gridIndex) - 1;) {
			ui.setActiveRow(row++);
			key = ui.getValue(metaField);
			if (key == null || key.toString().length() == 0)
				continue;
			sourceField = fields.Item(key.toString());
			tableIndex = sourceField.getDBLocation();
			if (tableIndex == 0)
				continue;
			// Keys table names by DB location, so each table appears once however many of its
			// columns were chosen.
			mapTable.put(tableIndex, sourceMetaTable.getTablePropItem(tableIndex).TableName);
			if (StringUtil.instr(colNames + ",", "," + sourceField.DBColumnName + ",") == -1) {
				if ("BillID".equalsIgnoreCase(sourceField.DBColumnName)
						&& sourceMetaTable.TableType == EBillTableType.ebttBill) {
					// Columns are qualified with the alias t<location>, e.g. "t1.Qty", matching
					// the aliases used in the FROM text below.
					colNames += "," + "t" + tableIndex + "." + sourceField.DBColumnName;
				} else
					colNames += "," + "t" + tableIndex + "." + sourceField.DBColumnName;
			}
		}
		if (mapTable.size() == 0)
			return "";
		if (colNames.length() == 0)
			return "";
		colNames = StringUtil.mid(colNames, 1);

		String sTable = "";
		if (sourceMetaTable.TableType == EBillTableType.ebttBill) {
			int n = 0;
			int tabIndex = 0;
			// For a bill-type source, the first table becomes the base, the first join gives it
			// its alias, and each later table left-joins on BillID to the table before it; e.g.
			// {1:A,2:B} gives "Select t1.X,t2.Y from A t1 left join B t2 on t1.BillID=t2.BillID".
			for (Map.Entry<Integer, String> entry : mapTable.entrySet()) {
				if (n == 0)
					sTable = entry.getValue();
				else {
					sTable += (n == 1 ? " t" + tabIndex : "") + " left join " + entry.getValue() + " t"
							+ entry.getKey() + " on t" + tabIndex + ".BillID=t" + entry.getKey() + ".BillID";
				}
				n++;
				tabIndex = entry.getKey();
			}
			// With one table the alias is added here instead, giving "Select ... from A t1".
			sTable = "Select " + colNames + " from " + sTable + (n == 1 ? " t" + tabIndex : "");
		} else {
			// For other sources the result is a formula: a braces literal "Select cols from "
			// joined with GetTableName(billKey, tableIndex), where tableIndex is the location of
			// the last field seen in the scan.
			sTable = "GetTableName(" + billKey + "," + tableIndex + ")";
			sTable = "=" + "{Select " + colNames + " from " + "}&" + sTable;
		}
		ui.setActiveGrid(lOldGridIndex);
		ui.setActiveRow(lOldActiveRow);
		return sTable;

	}

	/**
	 * Returns false when no argument is passed; otherwise the text of paras[0] is checked by
	 * StringUtil.CheckBoxNoString.
	 */
	private boolean pCheckBoxNoString(BillViewer ui, Object[] paras) throws Throwable {
		if (paras.length < 1)
			return false;
		String sCheckBoxNoString = VariantConvertor.toString(paras[0].toString());

		return StringUtil.CheckBoxNoString(sCheckBoxNoString);
	}

	/**
	 * Spells an amount in English words. One argument uses the units Dollar and Cent; three
	 * arguments give the dollar and cent unit names; a fourth turns pluralising on or off.
	 */
	private Object pCurrencyToDollar(BillViewer ui, Object[] paras) throws Throwable {
		int nCount = paras.length;
		String sDollar = null;
		String sCent = null;
		boolean BePlural = true;
		String ret = "";
		if (nCount == 1) {
			sDollar = "Dollar";
			sCent = "Cent";
		} else if (nCount == 3) {
			sDollar = paras[1].toString();
			sCent = paras[2].toString();
		} else if (nCount == 4) {
			sDollar = paras[1].toString();
			sCent = paras[2].toString();
			BePlural = VariantConvertor.toBoolean(paras[3]);
		}
		boolean bNegative = false;
		double nAmount = VariantConvertor.toDouble(paras[0]);
		// The sign is taken off first and added back at the end as a "Negative" prefix.
		if (nAmount < 0) {
			nAmount = -nAmount;
			bNegative = true;
		}
		double nNumber = VariantConvertor.toInt(nAmount);
		double nCent = VariantConvertor.toInt((nAmount - nNumber) * 100 + 0.5);
		if (nNumber == 0 && nCent == 0) {
			ret = "Zero" + nNumber + ".";
		}

		ret = pNumToString(nNumber);
		if (!StringUtil.isBlankOrNull(sDollar)) {
			// The dollar unit gets an "s" for any whole part other than 1 when plural is on.
			if (nNumber != 1 && BePlural)
				sDollar = sDollar + "s";
			ret = ret + " " + sDollar;
		}
		if (nCent != 0) {
			// The cent unit is pluralised for more than one cent, with a trailing "y" changed to
			// "ies".
			if (sCent != "" && nCent > 1 && BePlural) {
				if (sCent.toUpperCase().endsWith("Y")) // change "y" to "ies"
					sCent = sCent.substring(0, sCent.length() - 1) + "ies";
				else
					sCent = sCent + "s";
			}
			ret = ret + " And " + sCent + pNumToString(nCent);
			ret = ret + " Only";
		}
		ret = ret + ".";
		if (bNegative) {
			ret = "Negative" + ret;
		}

		return ret;
	}

	/**
	 * Recursively spells a whole number, each word with a leading space; e.g. 123 gives " One
	 * Hundred Twenty Three", and 1234 gives " One Thousand Two Hundred Thirty Four".
	 */
	private String pNumToString(double nNumber) {
		String ret = "";
		boolean bHundred = false;
		// Below 1000 the hundreds digit is spelled by recursion with " Hundred" added, then the
		// last two digits are handled by the switches.
		if (nNumber < 1000) {
			if (VariantConvertor.toInt(nNumber / 100) > 0) {
				ret = ret + pNumToString(VariantConvertor.toInt(nNumber / 100)) + " Hundred";
				bHundred = true;
			}
			nNumber = nNumber - VariantConvertor.toInt(nNumber / 100) * 100;
			boolean bNoFirstDigit = false;
			switch (VariantConvertor.toInt(nNumber / 10)) {
			case 0:
				switch (VariantConvertor.toInt(nNumber % 10)) {
				case 0:
					// "Zero" is written only when no hundreds were written, so 300 gives " Three
					// Hundred" and 0 gives " Zero".
					if (!bHundred)
						ret = ret + " Zero";
					break;
				case 1:
					ret = ret + " One";
					break;
				case 2:
					ret = ret + " Two";
					break;
				case 3:
					ret = ret + " Three";
					break;
				case 4:
					ret = ret + " Four";
					break;
				case 5:
					ret = ret + " Five";
					break;
				case 6:
					ret = ret + " Six";
					break;
				case 7:
					ret = ret + " Seven";
					break;
				case 8:
					ret = ret + " Eight";
					break;
				case 9:
					ret = ret + " Nine";
					break;
				default:
					break;
				}
				// Ones and teens already include the last digit, so the units step after the
				// switch is skipped.
				bNoFirstDigit = true;
				break;
			case 1:
				switch (VariantConvertor.toInt(nNumber % 10)) {
				case 0:
					ret = ret + " Ten";
					break;
				case 1:
					ret = ret + " Eleven";
					break;
				case 2:
					ret = ret + " Twelve";
					break;
				case 3:
					ret = ret + " Thirteen";
					break;
				case 4:
					ret = ret + " Fourteen";
					break;
				case 5:
					ret = ret + " Fifteen";
					break;
				case 6:
					ret = ret + " Sixteen";
					break;
				case 7:
					ret = ret + " Seventeen";
					break;
				case 8:
					ret = ret + " Eighteen";
					break;
				case 9:
					ret = ret + " Nineteen";
					break;
				default:
					break;
				}
				bNoFirstDigit = true;
				break;
			case 2:
				ret = ret + " Twenty";
				break;
			case 3:
				ret = ret + " Thirty";
				break;
			case 4:
				ret = ret + " Forty";
				break;
			case 5:
				ret = ret + " Fifty";
				break;
			case 6:
				ret = ret + " Sixty";
				break;
			case 7:
				ret = ret + " Seventy";
				break;
			case 8:
				ret = ret + " Eighty";
				break;
			case 9:
				ret = ret + " Ninety";
				break;
			default:
				break;
			}
			// For 20–99 a nonzero last digit is spelled by recursion; substring(1) drops the
			// leading space the recursion adds, and one space is added here.
			if (!bNoFirstDigit && nNumber % 10 != 0) // eliminate "zero" in such
														// case as "one hundred
														// and zero five"
				ret = ret + " " + pNumToString(nNumber % 10).substring(1);
		} else {
			// From 1000 up, the number is split into groups of three digits from 10^12 down to 1,
			// each spelled below 1000 and followed by its scale word.
			double ntemp = Math.pow(10.0, 12.0); // end with "trillion"

			while (ntemp >= 1) {
				if (nNumber >= ntemp) {
					ret = ret + pNumToString(VariantConvertor.toInt(nNumber / ntemp));
					// The exponent comes from a ratio of logs; adding 0.5 before the conversion
					// keeps a ratio like 2.9999999999999996 for 1000 on exponent 3.
					switch (VariantConvertor.toInt((Math.log(ntemp) / Math.log(10.0)) + 0.5)) {
					case 3:
						ret = ret + " Thousand";
						break;
					case 6:
						ret = ret + " Million";
						break;
					case 9:
						ret = ret + " Billion";
						break;
					case 12:
						ret = ret + " Trillion";
						break;
					default:
						break;
					}
					// Takes the spelled group away, e.g. 1234 becomes 234 once " One Thousand" has
					// been written.
					nNumber -= VariantConvertor.toInt(nNumber / ntemp) * ntemp;// 去除已处理的高位部分
				}
				// end of if
				ntemp /= 1000; // widen the search range

			} // end of while
		} // end of else

		return ret;
	}

	/**
	 * ConvertCellType(srcKey, tgtKey): the value of srcKey names a field of the parent bill; the
	 * target column's cell at the active grid and row takes the cell type converted for that
	 * parent field, and the form repaints. An empty source value changes nothing, and the result
	 * is always true.
	 */
	private Object pConvertCellType(BillViewer ui, Object[] paras) throws Throwable {
		String sSrcFld = paras[0].toString();
		String sTgtFld = paras[1].toString();
		BillViewer oUIBillParentDoc = ui.getBillParent();
		String sSrcFldValue = VariantConvertor.toString(ui.getValue(sSrcFld));
		if (sSrcFldValue.length() > 0) {
			int nActiveGrid = ui.getActiveGrid();
			int nActiveRow = ui.getActiveRow();
			BillMetaField oSrcFldValueField = oUIBillParentDoc.getMetaTable().MetaFields.Item(sSrcFldValue);
			EGridColType eCellType = ModEapCondition.GetFldConvertedCellType(oSrcFldValueField);
			BillMetaField oTgtFld = ui.getMetaTable().MetaFields.Item(sTgtFld);
			int nCol = ui.getBillForm().getColumnIndexByKey(nActiveGrid, oTgtFld.Key);
			ModEapCondition.ChangeCellTypeByColType(ui, oSrcFldValueField, oTgtFld, eCellType, nActiveGrid, nActiveRow,
					nCol, false, null);
			ui.BFUI().repaint();
		}
		return true;
	}

	/**
	 * Reads a dictionary property for an item ID. Arguments: field key, ID, property, and
	 * optionally a match property and value. An ID of 0 or less, or two or fewer arguments,
	 * returns null (assert false fires only when assertions are on).
	 */
	private String pGetItemPropByID(BillViewer ui, Object[] paras) throws Throwable { // ItemKey, ItemID, Table
		int id = VarUtil.toInt(paras[1]);
		if (id <= 0) {
			assert false;
			return null;
		}
		int lCount = paras.length;
		if (lCount > 2) {
			BillMetaField metaFld = ui.getBillDoc().getMetaTable().MetaFields.Item((String) paras[0]);
			IDictionary oDic = ui.getDictionary(metaFld);
			Object v1 = oDic.getFieldValue(id, (String) paras[2]);
			// With five arguments, the match property's array is searched for paras[4], as an int
			// when it is numeric, else as a string, and the property value at the same index is
			// returned. E.g. match values [10,20] with paras[4]=20.0 return element 1; no match
			// falls through to null.
			if (lCount == 5) {
				Object v2 = oDic.getFieldValue(id, (String) paras[3]);
				if (v2 instanceof Object[]) {
					int count = ((Object[]) v2).length;
					for (int l = 0; l < count; l++) {
						if (paras[4] instanceof Double || paras[4] instanceof BigDecimal) {
							if (VarUtil.toInt(paras[4]) == ((Integer) ((Object[]) v2)[l]).intValue()) {
								assert v1 instanceof Object[];
								return ((Object[]) v1)[l].toString();
							}
						} else {
							if (((String) paras[4]).equals(((Object[]) v2)[l])) {
								assert v1 instanceof Object[];
								return ((Object[]) v1)[l].toString();
							}
						}
					}
				}
			} else if (!(v1 instanceof Object[])) {
				return v1.toString();
			} else {
				return ((Object[]) v1)[0].toString();
			}
		}
		assert false;
		return null;
	}

	/**
	 * GetGridValue(fieldKey, row[, skip]) moves to the field's grid and row, reads the cell, then
	 * puts back the saved grid and row.
	 */
	private Object pGetGridValue(BillViewer ui, Object[] paras) throws Throwable {

		BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields
				.Item(VariantConvertor.toString(paras[0]));
		int oldActiveGrid = ui.getActiveGrid();
		int oldActiveRow = ui.getActiveRow();
		ui.setActiveGrid(oFld.GridIndex);
		int lRow = VariantConvertor.toInt(paras[1]);
		ui.setActiveRow(lRow);
		// When skip is true, the row index moves upward past fixed and subtotal rows; e.g. row 7 a
		// subtotal and row 6 a data row reads row 6.
		if (paras.length >= 3 && VariantConvertor.toBool(paras[2])) {
			// 跳过固定行和小计行
			while (ui.getBookMark(oFld.GridIndex, lRow).isFixRow() || ui.getBookMark(oFld.GridIndex, lRow).isSubTotal()) {
				ui.setActiveRow(--lRow);
			}
		}
		Object ret = ui.getValue(oFld.Key);
		ui.setActiveGrid(oldActiveGrid);
		ui.setActiveRow(oldActiveRow);
		return ret;
	}

	/**
	 * Entry point for BOM expansion. sBomID is one list shared by every recursive call, so
	 * materials already added are known across the whole run.
	 */
	private void pGetBOM(BillViewer ui, Object[] paras) throws Throwable { // SQL,OwnerKeyInMaster,LateListOfBOM,MtlItemInBOM,AmountInBOM,...
		RefParameter<String> sBomID = new RefParameter<String>(""); // 已加入的物料
		boolean bMultiItem = false; // 是否多物料下查
		if (paras.length > 16) {
			bMultiItem = VariantConvertor.toBoolean(paras[16]);
		}
		int oldActiveGrid = ui.getActiveGrid(); // 原始grid
		int oldActiveRow = ui.getActiveRow(); // 原始row
		// In multi-material mode, for each data row j of the saved grid, the material values
		// already in the BOM grid are appended to sBomID.refValue, comma-prefixed, and row j is
		// then expanded.
		if (bMultiItem) {
			for (int j = ui.getFirstDataRow(); j <= ui.getLastDataRow(); j++) {
				int lGridIndex = VariantConvertor.toInt(paras[2]); // LateListOfBOM所在的grid index
				String sMtlKey = paras[3].toString(); // 物料key
				ui.setActiveGrid(lGridIndex);
				for (int i = ui.getFirstDataRow(); i <= ui.getLastDataRow(); i++) {
					ui.setActiveRow(i);
					if (("," + sBomID + ",").indexOf("," + ui.getValue(sMtlKey) + ",") == -1)
						sBomID.refValue += "," + ui.getValue(sMtlKey);
				}
				ui.setActiveGrid(oldActiveGrid);
				ui.setActiveRow(j);
				pGetBOM(ui, paras, sBomID);
			}
		} else {
			pGetBOM(ui, paras, sBomID);
		}
		// Restores the grid and row saved at entry after all expansion.
		ui.setActiveGrid(oldActiveGrid);
		ui.setActiveRow(oldActiveRow);
	}

	/**
	 * One BOM level. paras keeps the layout given in the asSubPara assignments below: SQL format,
	 * owner key or ID, grid, material key, amount key, area key, child column, type column, usage
	 * column, order-method column, standard method, usage type, direct-ID flag, group fields,
	 * method list, add-new flag, multi-material flag.
	 */
	private void pGetBOM(BillViewer ui, Object[] paras, RefParameter<String> sBomID) throws Throwable {// SQL,OwnerKeyInMaster,LateListOfBOM,MtlItemInBOM,AmountInBOM,Area
		Env env = App.getEnv(ui);
		String[] asGroup = null;
		// Clears any filter on the document's data rowset before rows are read or added.
		ui.getBillDoc().rstData().setFilter("");
		int oldActiveGrid = ui.getActiveGrid();
		int oldActiveRow = ui.getActiveRow();
		String sParaSQL = paras[0].toString();
		// An empty paras[5] means no area; otherwise the area ID is read from the current UI row.
		boolean bArea = paras[5].toString().length() > 0; // 是否有区域参数
		int lArea = 0;
		String sAreaKey = "";
		if (bArea) {
			sAreaKey = paras[5].toString();
			lArea = VariantConvertor.toInt(ui.getValue(sAreaKey));
		}
		String sMtlKey = paras[3].toString();
		String sAmountKey = paras[4].toString();
		String sSubMtlDBName = paras[6].toString();
		String sAmonutType = paras[7].toString();
		String sUseAmount = paras[8].toString();
		String sDinghuofangfa = paras[9].toString();
		int lGridIndex = VariantConvertor.toInt(paras[2]);
		int lDinghuofangfa = VariantConvertor.toInt(paras[10]);
		int lAmonutType = VariantConvertor.toInt(paras[11]);

		String sIndentMethod = ""; // 订货方法列表，按冒号隔开
		boolean bIndentMethod = false;
		int lCount = paras.length;
		// A non-empty paras[14] holds a colon-separated list of ordering methods; its presence
		// changes both recursion and insertion below.
		if (lCount > 14 && (paras[14] != null && paras[14].toString().length() > 0)) {
			sIndentMethod = paras[14].toString();
			bIndentMethod = true;
		}

		String sSQL = "";
		BKRowSet rst;
		if (lCount > 12) {
			// "TRUE" in paras[12] means paras[1] already holds the material ID (set by recursive
			// calls); otherwise paras[1] is a field key read from the current row. With an area,
			// String.format gets (id, area, area), e.g. (42, 3, 3).
			if ("TRUE".equalsIgnoreCase(paras[12].toString())) {
				if (bArea) {
					sSQL = String.format(sParaSQL, VariantConvertor.toInt(paras[1]), lArea, lArea);
				} else
					sSQL = String.format(sParaSQL, VariantConvertor.toInt(paras[1]));
			} else {
				if (bArea) {
					sSQL = String.format(sParaSQL, VariantConvertor.toInt(ui.getValue(paras[1].toString())), lArea, lArea);
				} else
					sSQL = String.format(sParaSQL, VariantConvertor.toInt(ui.getValue(paras[1].toString())));
				// Only when the ID comes from the UI does the cursor move to the BOM grid, one
				// past its row count.
				ui.setActiveGrid(lGridIndex);
				ui.setActiveRow(ui.getActiveGridRows() + 1);
			}
		} else {
			if (bArea) {
				sSQL = String.format(sParaSQL, VariantConvertor.toInt(ui.getValue(paras[1].toString())), lArea, lArea);
			} else
				sSQL = String.format(sParaSQL, VariantConvertor.toInt(ui.getValue(paras[1].toString())));
			ui.setActiveGrid(lGridIndex);
			ui.setActiveRow(ui.getActiveGridRows() + 1);
		}
		rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if (rst.bkSize() > 0) {
			ui.setActiveGrid(lGridIndex);
			rst.bkFirst();
			int newRowIndex;
			// Visits the query rows in order from bkFirst; bkNext at the end of each pass moves to
			// the next row.
			for (int i = 1; i <= rst.bkSize(); i++) {
				int lIndentMethod = rst.bkGetInt(sDinghuofangfa); // 获取物料的订货方法
				String[] asSubPara = null;
				// Sub-call arguments are built only when the child's method equals the standard
				// one or a method list is set; "True" at index 12 makes the sub-call use the child
				// ID directly.
				if (lIndentMethod == lDinghuofangfa || bIndentMethod) {
					asSubPara = new String[17];
					asSubPara[0] = sParaSQL; // 获取BOMSQL
					asSubPara[1] = rst.bkGetString(sSubMtlDBName); // 获取子物料IDValue
					asSubPara[2] = VariantConvertor.toString(lGridIndex); // grid index
					asSubPara[3] = sMtlKey; // 物料key
					asSubPara[4] = sAmountKey; // 数量
					asSubPara[5] = sAreaKey; // 区域
					asSubPara[6] = sSubMtlDBName; // 子物料字段名
					asSubPara[7] = sAmonutType; // 物料类型
					asSubPara[8] = sUseAmount; // 用量
					asSubPara[9] = sDinghuofangfa; // 订货方法
					asSubPara[10] = VariantConvertor.toString(lDinghuofangfa); // 标准订货方法
					asSubPara[11] = VariantConvertor.toString(lAmonutType); // 用量类型
					asSubPara[12] = "True"; // 子物料ID直接作为参数
					if (lCount > 13)
						asSubPara[13] = VariantConvertor.toString(paras[13]); // 分组字段
					if (lCount > 14)
						asSubPara[14] = VariantConvertor.toString(paras[14]); // 订货方法列表，按冒号隔开
					if (lCount > 15) {
						asSubPara[15] = VariantConvertor.toString(paras[15]); // 是否新增
					}
					if (lCount > 16) {
						asSubPara[16] = VariantConvertor.toString(paras[16]); // 是否多物料下查
					}
				}
				// Standard method with no list: only recurse, the child row is not inserted. With
				// a list: always recurse, and insert only when the child's method is in the list.
				// Otherwise: insert without recursing.
				if (lIndentMethod == lDinghuofangfa && !bIndentMethod) { // 按标准订货方法递归下查
					pGetBOM(ui, asSubPara, sBomID);
				} else {
					if (bIndentMethod) // 按指定订货方法递归下查
					{
						pGetBOM(ui, asSubPara, sBomID);
					}
					if (!bIndentMethod || (bIndentMethod && ExistIndentMethod(sIndentMethod, lIndentMethod))) {
						boolean bAddNew = false;
						if (lCount > 15)
							bAddNew = VariantConvertor.toBoolean(paras[15]); // 是否新增
						else
							bAddNew = false;
						// The add-new flag comes from paras[15] and is forced true when the child
						// ID is not found in the accumulated list.
						if (("," + sBomID + ",").indexOf("," + rst.bkGetString(sSubMtlDBName) + ",") == -1) {
							bAddNew = true;
						}
						newRowIndex = ui.getActiveRow();
						// With more than one grid row, the cursor goes to the last row and a new
						// row is added when needed; with one row or none, that row is filled in
						// place.
						if (ui.getActiveGridRows() > 1) {
							ui.setActiveRow(ui.getActiveGridRows());
						}
						if (ui.getActiveGridRows() > 1 && bAddNew)// 不是第一行则新增一行
							newRowIndex = ui.addNewRow();
						if (bAddNew) {
							// Records the child ID so later rows and calls see it as already
							// added.
							sBomID.refValue += "," + rst.bkGetString(sSubMtlDBName);
							ui.setActiveRow(newRowIndex);
							ui.setValue(sMtlKey, true, true, rst.bkGetString(sSubMtlDBName));
							if (lCount > 13 && (paras[13] != null && !"".equalsIgnoreCase(paras[13].toString()))) {
								// Group fields, colon-separated, are copied from the query row as
								// ints into UI fields of the same names.
								asGroup = StringUtil.splitVB(paras[13].toString(), ":"); // 根据设定的分组字段，给该行的字段进行赋值
								for (int j = 0; j < asGroup.length; j++) {
									ui.setValue(asGroup[j], true, true, rst.bkGetInt(asGroup[j]));
								}
							}
							ui.getBillUIForm().processRow();
						}
					}
				}
				rst.bkNext();
			}
		}
		ui.setActiveGrid(oldActiveGrid);
		ui.setActiveRow(oldActiveRow);
		// Row numbers are renumbered after the grid and row are restored.
		ResetRowNo rrn = new ResetRowNo();
		rrn.resetRowNo(ui);
	}

	// 判斷該訂貨方法是否在非環形計算的訂貨方法內
	private boolean ExistIndentMethod(String sIndentMethod, int lIndentMethod) {
		String sValue = VariantConvertor.toString(lIndentMethod);
		String[] asIndentMethod = StringUtil.splitVB(sIndentMethod, ":");
		for (int i = 0; i < asIndentMethod.length; i++) {
			if (sValue.equalsIgnoreCase(asIndentMethod[i]))
				return true;
		}
		return false;
	}

	/**
	 * Computes usage of every BOM child for the current row's material and quantity. Arguments
	 * include the SQL, material key, BOM grid, BOM material key, amount key, output field, area
	 * key, column names, standard method, BOM type value, method list and an optional row
	 * condition.
	 */
	private void pGetBomAmount(BillViewer ui, boolean addUp, Object[] paras) throws Throwable {// SQL,MtlItemOfMaster,LateListOfBOM,MtlItemInBOM,AmountInBOM,OutFild,Area,...
		Env env = App.getEnv(ui);

		int baseActivegrid = ui.getActiveGrid();
		int baseActiverow = ui.getActiveRow();
		int lCount = paras.length;
		String sSQL = paras[0].toString();
		int lMtlIDValue = VariantConvertor.toInt(ui.getValue(paras[1].toString()));
		BigDecimal lAmount = VariantConvertor.toBigDecimal(ui.getValue(paras[4].toString()));
		boolean bArea = paras[6].toString().length() > 0;
		int lArea = 0;
		if (bArea)
			lArea = VariantConvertor.toInt(ui.getValue(paras[6].toString()));
		String sSubMtlDBName = paras[7].toString();
		String sAmonutTypeName = paras[8].toString();
		String sBasicAmount = paras[9].toString();
		String sUseAmount = paras[10].toString();
		String sDinghuofangfa = paras[11].toString();
		int lGridIndex = VariantConvertor.toInt(paras[2]);
		int lDinghuofangfa = VariantConvertor.toInt(paras[12]);
		String sBomType = paras[13].toString();

		String sIndentMethod = "";
		RefParameter<String> sBomID = new RefParameter<String>("");
		RefParameter<String> sRate = new RefParameter<String>("");
		RefParameter<String> sAmountType = new RefParameter<String>("");
		RefParameter<String> sAmount = new RefParameter<String>("");

		if (lCount > 14)
			sIndentMethod = paras[14].toString();

		BigDecimal dRate = BigDecimal.ZERO;
		// The top call passes a zero rate and an empty parent type, so first-level rates are
		// usage/basic with no parent factor.
		pGetBomInfo(lMtlIDValue, sBomID, sRate, sAmountType, dRate, lArea, sSQL, sSubMtlDBName, sAmonutTypeName,
				sBasicAmount, sUseAmount, sDinghuofangfa, lDinghuofangfa, sIndentMethod, "", BigDecimal.ZERO, sBomType,
				env);
		// Duplicate children are merged, so each ID appears once with a summed rate and fixed
		// amount.
		pUniteBomInfo(sBomID, sRate, sAmountType, sAmount, sBomType);
		RefParameter<BigDecimal> dRate2 = new RefParameter<BigDecimal>(BigDecimal.ZERO);
		RefParameter<BigDecimal> dAmount = new RefParameter<BigDecimal>(BigDecimal.ZERO);
		boolean bExistBomID;
		ui.setActiveGrid(lGridIndex);
		// Each BOM-grid row gets amount × rate + fixed amount; e.g. amount 10, rate 2.5, fixed 0
		// gives 25.
		for (int j = ui.getFirstDataRow(); j <= ui.getActiveGridRows(); j++) {
			ui.setActiveRow(j);
			dRate2.refValue = BigDecimal.ZERO;
			dAmount.refValue = BigDecimal.ZERO;
			// When paras[15] is given, only rows for which it evaluates true are written.
			if (lCount <= 15 || ui.evaluateBooleanExp(VariantConvertor.toString(paras[15]), "", true)) {
				bExistBomID = pExistBomID(VariantConvertor.toInt(ui.getValue(paras[3].toString())), sBomID, sRate,
						sAmount, dRate2, dAmount);
				// addUp adds to the existing value and only for listed materials; without addUp
				// every row is overwritten, and rows whose material is not in the BOM get 0
				// because both factors stay zero.
				if (addUp) {
					if (bExistBomID)
						ui.setValue(paras[5].toString(), true, true,
								(VariantConvertor.toBigDecimal(ui.getValue(paras[5].toString()))).add(lAmount.multiply(dRate2.refValue))
										.add(dAmount.refValue));
				} else {
					ui.setValue(paras[5].toString(), true, true, lAmount.multiply(dRate2.refValue).add(dAmount.refValue));
				}
			}
		}
		ui.setActiveGrid(baseActivegrid);
		ui.setActiveRow(baseActiverow);
	}

	// 获取BOM单所有的子物料
	private static void pGetBomInfo(int lMtlIDValue, RefParameter<String> sBomID, RefParameter<String> sRate,
			RefParameter<String> sAmountType, BigDecimal dRate, int lArea, String sSQL, String sSubMtlDBName,
			String sAmonutTypeName, String sBasicAmount, String sUseAmount, String sDinghuofangfa, int lDinghuofangfa,
			String sIndentMethod, String sParentAmonutType, BigDecimal parentbaseAmount, String sBomType, Env env)
			throws Throwable {
		String sSQLBom;
		BKRowSet rstBom;
		int n;
		BigDecimal baseAmount;
		String sCurAmonutType;
		boolean bIndentMethod = !"".equals(sIndentMethod);

		// The SQL is formatted with (id, id), or (id, id, area, area) when an area is set.
		if (lArea == 0)
			sSQLBom = String.format(sSQL, lMtlIDValue, lMtlIDValue);
		else
			sSQLBom = String.format(sSQL, lMtlIDValue, lMtlIDValue, lArea, lArea);
		rstBom = BillMidLib.MBillContext_DBQuery(sSQLBom, env);
		if (rstBom.bkSize() > 0)
			rstBom.bkFirst();

		for (n = 1; n <= rstBom.bkSize(); n++) {
			sCurAmonutType = rstBom.bkGetString(sAmonutTypeName);// 物料类型
			// A child whose type differs from sBomType keeps its usage as a fixed amount.
			if (!sCurAmonutType.equalsIgnoreCase(sBomType))
			{
				baseAmount = rstBom.bkGetBigDecimal(sUseAmount); // 非物料，则取用量
			} else if (!sParentAmonutType.equalsIgnoreCase(sBomType) && sParentAmonutType.length() != 0) {
				baseAmount = parentbaseAmount.multiply(rstBom.bkGetBigDecimal(sUseAmount))
						.divide(rstBom.bkGetBigDecimal(sBasicAmount), MathContext.DECIMAL128);
			}
			else
			{
				// Otherwise the rate is usage / basic, times the parent's rate when that is
				// nonzero; e.g. child A 2/1 gives 2, and its child B 3/2 gives 2 × 3/2 = 3.
				// DECIMAL128 lets quotients such as 1/3 round instead of throwing
				// ArithmeticException.
				if (dRate.signum() != 0)
					baseAmount = dRate.multiply(rstBom.bkGetBigDecimal(sUseAmount))
							.divide(rstBom.bkGetBigDecimal(sBasicAmount), MathContext.DECIMAL128); // 是物料，则用量/基本用量再乘以上层的用量
				else
					baseAmount = (rstBom.bkGetBigDecimal(sUseAmount)).divide(rstBom.bkGetBigDecimal(sBasicAmount),
							MathContext.DECIMAL128);
			}
			sBomID.refValue += ";" + rstBom.bkGetString(sSubMtlDBName); // 子物料ID
			// Descendants of a parent with another type are recorded with the parent's type, so
			// their usage goes into the fixed-amount total.
			if (!sParentAmonutType.equalsIgnoreCase(sBomType) && sParentAmonutType.length() != 0) {// 父物料为非物料类型时沿用父类型
				sAmountType.refValue += ";" + sParentAmonutType;
				sCurAmonutType = sParentAmonutType;
			} else
				sAmountType.refValue += ";" + rstBom.bkGetString(sAmonutTypeName);
			sRate.refValue += ";" + baseAmount; // 用量

			// Recursion follows children whose method equals the standard one, or all children
			// when a method list is set, passing this row's rate down.
			if (rstBom.bkGetInt(sDinghuofangfa) == lDinghuofangfa || bIndentMethod) { // 按订货方法递归获取子物料
				pGetBomInfo(rstBom.bkGetInt(sSubMtlDBName), sBomID, sRate, sAmountType, baseAmount, lArea, sSQL,
						sSubMtlDBName, sAmonutTypeName, sBasicAmount, sUseAmount, sDinghuofangfa, lDinghuofangfa,
						sIndentMethod, sCurAmonutType, baseAmount, sBomType, env);
			}

			rstBom.bkNext();
		}

	}

	// 合并相同子物料的用量
	private void pUniteBomInfo(RefParameter<String> sBomID, RefParameter<String> sRate,
			RefParameter<String> sAmountType, RefParameter<String> sAmount, String sBomType) {

		String[] asBomID = StringUtil.splitVB(sBomID.refValue, ";"); // 子物料ID
		String[] asRate = StringUtil.splitVB(sRate.refValue, ";"); // 用量
		String[] asAmountType = StringUtil.splitVB(sAmountType.refValue, ";"); // 物料類型

		HashMap<String, String> oBomID = new HashMap<String, String>();
		HashMap<String, String> oRate = new HashMap<String, String>();
		HashMap<String, String> oAmountType = new HashMap<String, String>();
		HashMap<String, String> oAmount = new HashMap<String, String>();

		ArrayList<String> colExistBomID = new ArrayList<String>(); // 已经存在BOMID
		int n;
		for (n = 0; n < asBomID.length; n++) {
			// Empty entries from the ';' splits are skipped.
			if (asBomID[n].length() > 0) {
				if (!oBomID.containsKey(asBomID[n])) {
					oBomID.put(asBomID[n], asBomID[n]); // 集合
					colExistBomID.add(asBomID[n]);
					oAmountType.put(asBomID[n], asAmountType[n]); // 物料類型
					if (asAmountType[n].equalsIgnoreCase(sBomType)) // 物料用量(存于dRate)
					{
						oRate.put(asBomID[n], asRate[n]);
						oAmount.put(asBomID[n], "0");
					} else {
						oRate.put(asBomID[n], "0");
						oAmount.put(asBomID[n], asRate[n]); // 非物料用量(存于dAmount)
					}
				} else {
					if (asAmountType[n].equalsIgnoreCase(sBomType)) {
						oRate.put(asBomID[n], VariantConvertor.toString((VariantConvertor.toBigDecimal(oRate.get(asBomID[n])))
								.add(VariantConvertor.toBigDecimal(asRate[n]))));
					} else {
						oAmount.put(asBomID[n], VariantConvertor.toString((VariantConvertor.toBigDecimal(oAmount.get(asBomID[n])))
								.add(VariantConvertor.toBigDecimal(asRate[n]))));
					}
				}

			}
		}
		// The four lists are rebuilt with a leading ';', in the order kept by colExistBomID.
		sBomID.refValue = "";
		sRate.refValue = "";
		sAmountType.refValue = "";
		sAmount.refValue = "";
		for (n = 0; n < colExistBomID.size(); n++) {
			sBomID.refValue += ";" + oBomID.get(colExistBomID.get(n));
			sRate.refValue += ";" + oRate.get(colExistBomID.get(n));
			sAmountType.refValue += ";" + oAmountType.get(colExistBomID.get(n));
			sAmount.refValue += ";" + oAmount.get(colExistBomID.get(n));
		}
	}

	/**
	 * Linear search for an ID; on the first match the rate and amount at the same index are
	 * returned through the RefParameters and true is returned, else they are left untouched.
	 */
	private boolean pExistBomID(int lIDValue, RefParameter<String> sBomID, RefParameter<String> sRate,
			RefParameter<String> sAmount, RefParameter<BigDecimal> dRate, RefParameter<BigDecimal> dAmount) { // dRate 物料類型的用量, dAmount 非物料類型的用量

		String[] asBomID = StringUtil.splitVB(sBomID.refValue, ";"); // 子物料ID
		String[] asRate = StringUtil.splitVB(sRate.refValue, ";"); // 用量
		String[] asAmount = StringUtil.splitVB(sAmount.refValue, ";"); // 用量

		int n;
		for (n = 0; n < asBomID.length; n++) {
			if (asBomID[n].length() > 0 && lIDValue == VariantConvertor.toInt(asBomID[n])) {
				dRate.refValue = VariantConvertor.toBigDecimal(asRate[n]);
				dAmount.refValue = VariantConvertor.toBigDecimal(asAmount[n]);
				return true;
			}
		}
		return false;
	}

	/**
	 * Route(SQL, grid) appends every query row to the grid, starting after the current row count,
	 * copying each column into the UI field of the same name and processing each row; row numbers
	 * are then reset.
	 */
	private Object pGetRoute(BillViewer ui, Object[] paras) throws Throwable { // SQL,GridIndex
		Env env = App.getEnv(ui);

		int baseActivegrid = ui.getActiveGrid();
		int baseActiverow = ui.getActiveRow();
		ui.getBillDoc().rstData().setFilter("");
		String sSQL;
		BKRowSet rst;
		sSQL = paras[0].toString();
		rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if (rst.bkSize() > 0) {
			ui.setActiveGrid(VariantConvertor.toInt(paras[1]));
			rst.bkFirst();
			int oldRows = ui.getActiveGridRows();
			for (int i = 1; i <= rst.bkSize(); i++) {
				ui.setActiveRow(oldRows + i);
				for (int n = 1; n <= rst.getColumnCount(); n++) {
					ui.setValue(rst.getColumnName(n), true, true, rst.bkGetObject(rst.getColumnName(n)));
				}
				ui.getBillUIForm().processRow();
				rst.bkNext();
			}
		}
		ui.setActiveGrid(baseActivegrid);
		ui.setActiveRow(baseActiverow);
		ResetRowNo rrn = new ResetRowNo();
		rrn.resetRowNo(ui);

		return "";
	}

	/**
	 * RouteTime(SQL, grid, key) copies each query row into the first grid row whose key field
	 * matches the query's column of the same name, as strings; query rows with no match are
	 * skipped.
	 */
	private Object pGetRouteTime(BillViewer ui, Object[] paras) throws Throwable {// SQL,GridIndex,Fields
		Env env = App.getEnv(ui);

		int baseActivegrid = ui.getActiveGrid();
		int baseActiverow = ui.getActiveRow();

		ui.getBillDoc().rstData().setFilter("");
		String sSQL;
		BKRowSet rst;
		sSQL = paras[0].toString();
		rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		ui.setActiveGrid(VariantConvertor.toInt(paras[1]));
		rst.bkFirst(); // 首行
		for (int i = 1; i <= rst.bkSize(); i++) {
			for (int j = ui.getFirstDataRow(); j <= ui.getActiveGridRows(); j++) {
				ui.setActiveRow(j);
				if (VariantConvertor.toString(ui.getValue(paras[2].toString()))
						.equals(rst.bkGetString(paras[2].toString()))) {
					for (int n = 1; n <= rst.getColumnCount(); n++) {
						ui.setValue(rst.getColumnName(n), true, true, rst.bkGetObject(rst.getColumnName(n)));
					}
					break;
				}
			}
			rst.bkNext();
		}
		ui.setActiveGrid(baseActivegrid);
		ui.setActiveRow(baseActiverow);
		return "";
	}

	/**
	 * CheckRepeat(grid, fieldKey, value[, limit]) counts rows whose field equals the converted
	 * value. More than limit matches (default 1) throws BKError after the grid and row are
	 * restored; a limit of 0 only counts. Returns false for fewer than three arguments or no
	 * match.
	 */
	private boolean pCheckRepeat(BillViewer ui, Object[] paras) throws Throwable {
		boolean bResult = true;
		if (paras.length <= 2)
			return false;
		int lOldGrid = ui.getActiveGrid();
		int lOldRow = ui.getActiveRow();

		ui.setActiveGrid(VariantConvertor.toInt(paras[0])); // GridIndex
		BillMetaField oFld;
		oFld = ui.getMetaTable().MetaFields.Item(paras[1].toString());
		int lLimitCount = 1; // 最大重复值计数，默认为1
		if (paras.length == 4) {
			lLimitCount = VariantConvertor.toInt(paras[3]); // 最大重复值计数，若为0则不检查
		}
		int lCount = 0;
		for (int L = ui.getFirstDataRow(); L <= ui.getActiveGridRows(); L++) {
			ui.setActiveRow(L);
			if (VariantConvertor.toString(ui.getValue(paras[1].toString()))
					.equals(BillHelper.ConvertValue(paras[2], oFld).toString()))
			{
				lCount += 1;
				if (lLimitCount > 0 && lCount > lLimitCount) {
					bResult = false;
					ui.setActiveGrid(lOldGrid);
					ui.setActiveRow(lOldRow);
					throw new BKError(12345, "", oFld.Caption + "字段不能有重复值");
				}
			}
		}
		ui.setActiveGrid(lOldGrid);
		ui.setActiveRow(lOldRow);

		if (lCount < 1) {
			bResult = false;
		}

		return bResult;
	}

	/**
	 * Builds a subquery selecting the bill columns mapped from the given detail-virtual field keys
	 * for this bill's ID. The column names come from ui.getMetaTable(), the table names from the
	 * document's metadata table.
	 */
	private Object pGetGroupFldWhereClause(BillViewer ui, Object[] paras) throws Throwable { // DetailVirtualKey, "FieldKey1:FieldKey2"
		String sDetailVirtualKey = paras[0].toString();
		String sDBColumnNames = "";
		String sTableNames = "";
		String sWhereClause = "";
		String sBillID = ui.getValue("ID").toString();
		String sBillFldKeys = "";
		String[] asDetailVirtualFldKey = paras[1].toString().split(":");
		Boolean bInOneTbl = true;
		BillMetaTable oMgtTable = BillUIHelp.getBillMetaData().MetaMgts.Item(sDetailVirtualKey);
		BillMetaBillMgt oBillMgt = oMgtTable.getLinkedTable().MetaBillMgts.Item(ui.getMetaKey());
		int iPrimeTableIndex = oBillMgt.PrimeTableIndex;
		int iSubTableIndex = 0;
		// TgtFieldKeys and FieldKeys are parallel lists, so a match at index L maps the virtual
		// key to the bill field key at L. When no key maps, substring(1) on the empty string
		// throws StringIndexOutOfBoundsException.
		for (int L = 0; L <= oBillMgt.TgtFieldKeys.size() - 1; L++) {
			for (String sDetailVirtualFldKey : asDetailVirtualFldKey) {
				if (sDetailVirtualFldKey.equalsIgnoreCase(oBillMgt.TgtFieldKeys.get(L))) {
					sBillFldKeys += ":" + oBillMgt.FieldKeys.get(L);
				}
			}
		}
		sBillFldKeys = sBillFldKeys.substring(1);
		String[] asBillFldKey = sBillFldKeys.split(":");
		for (String sBillFldKey : asBillFldKey) {
			BillMetaField oFld = ui.getMetaTable().MetaFields.Item(sBillFldKey);
			sDBColumnNames += ",d" + oFld.getDBLocation() + "." + oFld.DBColumnName;
			// Fields outside the prime table mark a second table; the last such location found is
			// the one used.
			if (oFld.getDBLocation() != iPrimeTableIndex) {
				bInOneTbl = false;
				iSubTableIndex = oFld.getDBLocation();
			}
		}
		sDBColumnNames = sDBColumnNames.substring(1);
		sTableNames = ui.getBillDoc().getMetaTable().getTablePropItem(iPrimeTableIndex).TableName + " as d"
				+ iPrimeTableIndex;
		sWhereClause = "(select " + sDBColumnNames + " from " + sTableNames + " where d" + iPrimeTableIndex
				+ ".billid=" + sBillID + ")";
		// E.g. prime table 1 plus a field in table 2 gives "(select d1.A,d2.C from T1 as d1,T2 as
		// d2 where d1.billid=100 and d1.billid= d2.billid)".
		if (!bInOneTbl) {
			sTableNames += "," + ui.getBillDoc().getMetaTable().getTablePropItem(iSubTableIndex).TableName + " as d"
					+ iSubTableIndex;
			sWhereClause = "(select " + sDBColumnNames + " from " + sTableNames + " where d" + iPrimeTableIndex
					+ ".billid=" + sBillID + " and d" + iPrimeTableIndex + ".billid=" + " d" + iSubTableIndex
					+ ".billid)";
		}

		return sWhereClause;
	}

}
