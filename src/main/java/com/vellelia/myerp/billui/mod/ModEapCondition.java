/*
 * Builds and restores search conditions for bill viewers. It supplies operator lists per grid
 * column type and converts saved condition property strings to and from plain solution and
 * condition text. It turns the rows of an advanced-search grid into BillTerms and into a readable
 * summary, and writes saved default terms back into form fields or grid rows. It also lists a
 * bill's searchable fields and reconfigures a grid cell's editor to match a chosen field. The grid
 * is addressed by six comma-separated column keys in this order: previous operator, previous
 * bracket, field key, operator, value, following bracket. A static cache of "@Two" companion
 * fields is shared by every call.
 */
package com.vellelia.myerp.billui.mod;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitCombobox;
import com.vellelia.myerp.billform.intf.IUnitDate;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billform.intf.IUnitNumText;
import com.vellelia.myerp.billform.intf.IUnitText;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUICheckBox;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.billmeta.BillMetaUIDateTime;
import com.vellelia.myerp.billmeta.BillMetaUIDictionary;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUITextBox;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EConditionOperator;
import com.vellelia.myerp.billui.BillFormArchive;
import com.vellelia.myerp.billui.BillFormHelp;
import com.vellelia.myerp.billui.BillTerms;
import com.vellelia.myerp.billui.BillUICondition;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ModEapCondition {

	private static Map<String, Map<String, BillMetaField>> m_oCachedTwoFld = new HashMap<String, Map<String, BillMetaField>>();// 缓存具有两个控件的字段集合

	/**
	 * Operator lists have the form "caption,operatorValue" with entries joined by ";" and no
	 * trailing separator; GetListValueByColType hands one of them out as a column's drop-down
	 * content. Numeric columns get six comparison operators.
	 */
	private static final String g_ConditionNumValue = "等于" + "," + EConditionOperator.ecoEqual.get() + ";" // 等于
			+ "大于等于" + "," + EConditionOperator.ecoEqualAbove.get() + ";" // 大于等于
			+ "小于等于" + "," + EConditionOperator.ecoEqualLess.get() + ";" // 小于等于
			+ "大于" + "," + EConditionOperator.ecoAbove.get() + ";" // 大于
			+ "小于" + "," + EConditionOperator.ecoLess.get() + ";" // 小于
			+ "不等于" + "," + EConditionOperator.ecoNotEqual.get() + "";// 不等于

	/**
	 * Text columns get the numeric set plus a "contains" entry mapped to ecoLike, seven entries in
	 * all; AddGridFldTerms wraps a like value in % signs.
	 */
	private static final String g_ConditionTextValue = "是(精确地)" + "," + EConditionOperator.ecoEqual.get() + ";" // 是(精确地)
			+ "包含" + "," + EConditionOperator.ecoLike.get() + ";" // 包含
			+ "大于等于" + "," + EConditionOperator.ecoEqualAbove.get() + ";" // 大于等于
			+ "小于等于" + "," + EConditionOperator.ecoEqualLess.get() + ";" // 小于等于
			+ "大于" + "," + EConditionOperator.ecoAbove.get() + ";" // 大于
			+ "小于" + "," + EConditionOperator.ecoLess.get() + ";" // 小于
			+ "不等于" + "," + EConditionOperator.ecoNotEqual.get() + "";// 不等于

	/**
	 * Date columns offer equal, strictly after, strictly before, and the two inclusive variants,
	 * five entries.
	 */
	private static final String g_ConditionDateValue = "在" + "," + EConditionOperator.ecoEqual.get() + ";" // 在
			+ "在(之后)" + "," + EConditionOperator.ecoAbove.get() + ";" // 在(之后)
			+ "在(之前)" + "," + EConditionOperator.ecoLess.get() + ";" // 在(之前)
			+ "在(之后-包含当前日期)" + "," + EConditionOperator.ecoEqualAbove.get() + ";" // 在(之后-包含当前日期)
			+ "在(之前-包含当前日期)" + "," + EConditionOperator.ecoEqualLess.get() + "";// 在(之前-包含当前日期)

	/**
	 * Dictionary columns offer a single entry mapped to ecoIn, because a dictionary cell can hold
	 * several item IDs.
	 */
	private static final String g_ConditionMultiDicValue = "是" + "," + EConditionOperator.ecoIn.get() + "";// 是

	/**
	 * Combo-list columns only offer equal and not-equal.
	 */
	private static final String g_ConditionComboBoxValue = "是" + "," + EConditionOperator.ecoEqual.get() + ";" // 是
			+ "不是" + "," + EConditionOperator.ecoNotEqual.get() + "";// 不是

	/**
	 * Switches on the column type's integer constant; any type without a case here, such as a
	 * combo edit column, gets an empty list. Example: eGCT_EDITNUMERIC returns the six-entry
	 * numeric list.
	 */
	public static String GetListValueByColType(EGridColType eFldType) {
		String type = "";
		switch (eFldType.get()) {
		case EGridColType.eGCT_CONST_EDIT:
			type = g_ConditionTextValue;
			break;
		case EGridColType.eGCT_CONST_EDITNUMERIC:
			type = g_ConditionNumValue;
			break;
		case EGridColType.eGCT_CONST_COMBOLIST:
			type = g_ConditionComboBoxValue;
			break;
		case EGridColType.eGCT_CONST_DATETIME:
			type = g_ConditionDateValue;
			break;
		case EGridColType.eGCT_CONST_DICTIONARY:
			type = g_ConditionMultiDicValue;
			break;
		default:
			break;
		}
		return type;
	}

	// 获得字段转换前的单元格类型
	public static EGridColType GetFldConvertedCellType(BillMetaField oFld) {
		// A null field, or a control type with no case below, falls back to a plain edit cell.
		EGridColType eCellType = EGridColType.eGCT_EDIT;
		if (null == oFld) {
			return eCellType;
		}
		EControlType eCtrlType = oFld.ControlType;
		EBillFieldType eFldType = oFld.FieldType;
		switch (eCtrlType.get()) {
		case EControlType.etConstTEXTBOX:
			// Only text boxes holding decimal, int or price data become numeric edit cells; every
			// other text box stays a text edit cell.
			if (eFldType == EBillFieldType.ebftDecimal || eFldType == EBillFieldType.ebftInt
					|| eFldType == EBillFieldType.ebftPrice) {
				eCellType = EGridColType.eGCT_EDITNUMERIC;
			} else {
				eCellType = EGridColType.eGCT_EDIT;
			}
			break;
		case EControlType.etConstDATETIME:
			eCellType = EGridColType.eGCT_DATETIME;
			break;
		case EControlType.etConstDICTIONARY:
			eCellType = EGridColType.eGCT_DICTIONARY;
			break;
		case EControlType.etConstCOMBOBOX:
			eCellType = EGridColType.eGCT_COMBOLIST;
			break;
		case EControlType.etConstGRID:
			// Grid-cell fields copy their cell type from the cell metadata, which must be present
			// for this branch.
			BillMetaUIGridCell oUIGridCell = oFld.getMetaUIGridCell();
			eCellType = oUIGridCell.CellType;// 自定义控件直接从自定义类型获取
			break;
		default:
			break;
		}
		return eCellType;
	}

	/**
	 * Both outputs are reset to empty first, so a null terms object, or a blank level-0 property
	 * or config string, yields two empty strings. Otherwise both strings are decoded the same way:
	 * "€€" becomes "^", "€0€" becomes "||", and the first two characters are dropped. Example:
	 * "€0€a€€b" becomes "||a^b" and then "a^b". A result of two characters or fewer is kept whole,
	 * so "||" stays "||".
	 */
	public static void TransZeroLevelTermsPropertys(BillTerms oTerms, RefParameter<String> sSolution, RefParameter<String> sCondition) {
		sSolution.refValue = "";
		sCondition.refValue = "";
		if (oTerms == null) {
			return;
		}

		String sTempPropertyStr = "";
		String sTempCfgProperty = "";
		sTempPropertyStr = oTerms.getPropertyString(0);
		sTempCfgProperty = oTerms.getCfgPropertyString(0);

		if (StringUtil.isBlankOrStrNull(sTempPropertyStr) || StringUtil.isBlankOrStrNull(sTempCfgProperty)) {
			return;
		}
		sSolution.refValue = sTempPropertyStr.replaceAll("€€", "^");
		sSolution.refValue = sSolution.refValue.replaceAll("€0€", "||");
		if (sSolution.refValue.length() > 2) {
			sSolution.refValue = sSolution.refValue.substring(2);
		}

		sCondition.refValue = sTempCfgProperty.replaceAll("€€", "^");
		sCondition.refValue = sCondition.refValue.replaceAll("€0€", "||");
		if (sCondition.refValue.length() > 2) {
			sCondition.refValue = sCondition.refValue.substring(2);
		}
	}

	/**
	 * Encodes solution and condition text back into the stored property form, changing the passed
	 * array in place and returning it. If either element is empty, the array is returned
	 * untouched. For each element, "||" is prefixed, every "||" becomes "€1€", every "^" becomes
	 * "€€", and the fixed header "€0€group€€101€€0€€8€€group" is prepended. Example: "a^b" becomes
	 * "€1€a^b", then "€1€a€€b", then the header followed by that text.
	 */
	public static String[] UnTransZeroLevelTermsPropertys(String[] sParas) {
		if (sParas[0].length() <= 0 || sParas[1].length() <= 0) {
			return sParas;
		}

		String sCharacter1 = "€";
		String sCharacter2 = "€";
		String sAndIn = "group";

		sParas[0] = ("||" + sParas[0]).replace("||", sCharacter1 + "1" + sCharacter1);
		sParas[0] = sParas[0].replace("^", sCharacter2 + sCharacter2);
		sParas[0] = sCharacter1 + "0" + sCharacter1 + sAndIn + sCharacter1 + sCharacter1 + "101" + sCharacter1
				+ sCharacter1 + "0" + sCharacter1 + sCharacter1 + "8" + sCharacter1 + sCharacter1 + "group"
				+ sParas[0];

		sParas[1] = ("||" + sParas[1]).replace("||", sCharacter1 + "1" + sCharacter1);
		sParas[1] = sParas[1].replace("^", sCharacter2 + sCharacter2);
		sParas[1] = sCharacter1 + "0" + sCharacter1 + sAndIn + sCharacter1 + sCharacter1 + "101" + sCharacter1
				+ sCharacter1 + "0" + sCharacter1 + sCharacter1 + "8" + sCharacter1 + sCharacter1 + "group"
				+ sParas[1];

		return sParas;
	}

	// 将高级搜索中表格字段组成条件串加入到查询条件组中
	public static void AddGridFldTerms(RefParameter<BillTerms> oAdTerms, BillViewer ui, int iGrid, String sColKeys) throws Throwable {
		BillMetaLinkedTable oTable = ui.getMetaTable();
		BillMetaUIGrid oUIGrid = oTable.getUIGrid(iGrid);
		if (oUIGrid == null) {
			return;
		}
		BillTerms oSrcGroup = oAdTerms.getValue();

		String[] aColKeys = sColKeys.split(",");
		// Fewer than six column keys cannot describe a row, so the method asserts and adds
		// nothing.
		if (aColKeys.length < 6) {
			DebugUtil.asert(false);
			return;
		}

		// The active grid and row are saved here and restored after the loop, because row values
		// are read through the viewer's active position.
		int iOldActiveGrid = ui.getActiveGrid();
		int iOldActiveRow = ui.getActiveRow();

		// This must run before getFirstDataRow() and getValue(), because both work on the active
		// grid.
		ui.setActiveGrid(iGrid);

		int iOptValue = 0;
		int iCol = 0;
		int iFirstDataRow = ui.getFirstDataRow();
		int iRows = ui.getGridRows(iGrid);
		String sOptKey = aColKeys[3];
		String sFldKey = aColKeys[4];
		String sTermsValue = "";
		String sCfgValue = "";
		String sItemKey = "";
		Vector<Integer[]> tleftright = null;
		BillTerms oTerms = null;
		Object vValue = null;
		EConditionOperator eCOptValue;

		BillFormTableModel2 model = ui.BFUI().getGrid(iGrid).getModel();

		// Walks from the first data row through iRows inclusive, making each row active before
		// reading its columns.
		for (int i = iFirstDataRow; i <= iRows; i++) {
			ui.setActiveRow(i);
			iOptValue = VariantConvertor.toInt(ui.getValue(sOptKey));
			eCOptValue = EConditionOperator.paras(iOptValue);
			vValue = ui.getValue(sFldKey);

			iCol = ui.BFUI().getColumnIndexByKey(iGrid, sFldKey);
			// The value cell's unit type is read per row, because ChangeCellTypeByColType gives
			// each row's value cell its own editor type.
			IUnitType unittype = model.getCellUnitType(i, iCol);
			int iCellType = unittype.getTypeEnumValue();
			switch (iCellType) {
			case 18:
				// For this cell type, an empty value is sent as "0".
				sTermsValue = (VariantConvertor.toString(vValue).length() > 0 ? VariantConvertor.toString(vValue) : "0");
				sCfgValue = sTermsValue;
				break;
			case 0:
				// Text values are trimmed and single quotes are doubled. A like operator wraps the
				// value in %, and an in operator turns "&" separators into "','". Example: "
				// O'Neil " with like gives "%O''Neil%"; "a&b" with in gives "a','b".
				if (eCOptValue.get() == EConditionOperator.ecoConstLike) {
					sTermsValue = "%" + VariantConvertor.toString(vValue).trim().replaceAll("'", "''") + "%";
				} else if (eCOptValue.get() == EConditionOperator.ecoConstIn) {
					sTermsValue = VariantConvertor.toString(vValue).trim().replaceAll("'", "''").replaceAll("&", "','");
				} else {
					sTermsValue = VariantConvertor.toString(vValue).trim().replaceAll("'", "''");
				}
				sCfgValue = sTermsValue;
				break;
			case 11:
				sTermsValue = DateUtil.format(vValue, "yyyy-mm-dd");
				sCfgValue = sTermsValue;
				break;
			case 8:
				// Dictionary cells join selected IDs with ";", so {3,4} becomes "3;4", and a null
				// value becomes "-5". A blank or "-5" result makes CfgValue the dictionary's
				// all-items cache ID. Value is built by BillUICondition.getDicMultiStringByValue
				// from the item key, CfgValue, left/right values, the ID array (only set for
				// Integer[] values) and the cell filter.
				IUnitDict unitDict = (IUnitDict) unittype;
				String sFilter = unitDict.getFilter();
				sItemKey = unitDict.getItemKey();
				IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), sItemKey);
				tleftright = oDic.getLeftRightValue(unitDict.isSingleSelection(), vValue);
				Integer[] ids = null;
				String sTemp = "";
				if (vValue == null) {
					sTemp = "-5";
				} else if (vValue instanceof Integer[]) {
					ids = (Integer[]) vValue;
					for (int j = 0; j < ((Integer[]) vValue).length; j++) {
						sTemp += ((Integer[]) vValue)[j].toString() + ";";
					}
					if (sTemp.length() > 1) {
						sTemp = sTemp.substring(0, sTemp.length() - 1);
					}
				} else if (vValue instanceof Integer || vValue instanceof String) {
					sTemp = vValue.toString();
				}
				if (StringUtil.isBlankOrStrNull(sTemp)
						|| VariantConvertor.toString(sTemp).equalsIgnoreCase("-5")) {
					sCfgValue = oDic.getAllCacheID();
				} else {
					sCfgValue = VariantConvertor.toString(sTemp);
				}
				// The chain-data flag is true when the dictionary has no TLeft/TRight values.
				boolean bChainDataItem = !oDic.haveTLeftTRight();
				sTermsValue = BillUICondition.getDicMultiStringByValue(sItemKey, sCfgValue, tleftright, ids, sFilter,
						bChainDataItem, App.getEnv(ui));
				break;
			case 5:
				// As with the first numeric branch, an empty value here is sent as "0".
				sTermsValue = (VariantConvertor.toString(vValue).length() > 0 ? VariantConvertor.toString(vValue) : "0");
				sCfgValue = sTermsValue;
				break;
			default:
				DebugUtil.asert(false);
				break;
			}
			oTerms = new BillTerms(App.getEnv(ui));
			oTerms.setPreviousOperator(EConditionOperator.paras(VariantConvertor.toInt(ui.getValue(aColKeys[0]))));
			oTerms.setPreviousBracket(VariantConvertor.toInt(ui.getValue(aColKeys[1])));
			oTerms.Key = VariantConvertor.toString(ui.getValue(aColKeys[2]));
			oTerms.setOperator(eCOptValue);
			oTerms.Value = sTermsValue;
			oTerms.CfgValue = sCfgValue;
			oTerms.setFollowingBracket(VariantConvertor.toInt(ui.getValue(aColKeys[5])));

			// The first row is forced to AND and gets one extra opening bracket, and the last row
			// gets one extra closing bracket. The grid's rows therefore join the existing terms as
			// a single parenthesised group. Example: one row with brackets 0 and 0 ends up as AND
			// ( key op value ). pSetDefaultConditionValue undoes both adjustments when it refills
			// the grid.
			if (i == iFirstDataRow) {
				oTerms.setPreviousOperator(EConditionOperator.ecoAnd);
				oTerms.setPreviousBracket(oTerms.getPreviousBracket() + 1);
			}

			if (i == iRows) {
				oTerms.setFollowingBracket(oTerms.getFollowingBracket() + 1);
			}

			oSrcGroup.Add(oTerms);
		}
		// The same group object that was read from oAdTerms is written back after rows are added
		// to it.
		oAdTerms.refValue = oSrcGroup;
		ui.setActiveGrid(iOldActiveGrid);
		ui.setActiveRow(iOldActiveRow);
	}

	/**
	 * Builds a readable summary of the advanced-search grid by concatenating the display text of
	 * every column in every row. The active grid and row are restored before the trailing space is
	 * trimmed.
	 */
	public static String GetAVSDescription(BillViewer ui, int iGrid, String sColKeys) throws Throwable {
		String sr = "";
		String sFldKey = "";
		String sItemPropKey = "Name";//数据项名称
		String sFldCaption = "";
		BillMetaLinkedTable oTable = ui.getMetaTable();
		BillMetaUIGrid oGrid;

		oGrid = oTable.getUIGrid(iGrid);
		if (oGrid == null) {
			return sr;
		}

		String[] aColKeys = sColKeys.split(",");
		int iOldActiveGrid = ui.getActiveGrid();
		int iOldActiveRow = ui.getActiveRow();
		// The first data row is fetched for iGrid explicitly, because the grid is only made active
		// further down.
		int iFirstDataRow = ui.getFirstDataRow(iGrid);
		int iRows = ui.getGridRows(iGrid);
		IUnitType fldunittype = null;
		IUnitType cellunittype = null;
		int iFldCol = -1;
		int iCol = -1;
		Object vValue = null;
		// Index 4 is the value column; its unit type per row decides how the operator column is
		// shown.
		sFldKey = VariantConvertor.toString(aColKeys[4]);

		BillFormTableModel2 model = ui.BFUI().getGrid(iGrid).getModel();

		ui.setActiveGrid(iGrid);

		for (int i = iFirstDataRow; i <= iRows; i++) {
			ui.setActiveRow(i);
			iFldCol = ui.BFUI().getColumnIndexByKey(iGrid, sFldKey);
			fldunittype = model.getCellUnitType(i, iFldCol);
			for (int j = 0; j < aColKeys.length; j++) {
				// The previous-operator cell of the first row is left blank, so the summary never
				// starts with a conjunction.
				if (i == iFirstDataRow && j == 0) {
					sFldCaption = "";
				} else {
					sFldCaption = "";
					vValue = ui.getValue(aColKeys[j]);

					iCol = ui.BFUI().getColumnIndexByKey(iGrid, aColKeys[j]);
					cellunittype = model.getCellUnitType(i, iCol);
					int iCellType = cellunittype.getTypeEnumValue();
					switch (iCellType) {
					case 18:
					case 0:
					case 11:
						sFldCaption = VariantConvertor.toString(vValue);
						break;
					case 5:
						// For the operator column (j == 3), a dictionary value cell shows ":"
						// instead of the operator caption; other combo cells map the stored value
						// to its caption and show nothing if it is not found.
						if (j == 3 && (fldunittype.getTypeEnumValue() == EControlType.etDICTIONARY.get())) {
							sFldCaption = ":";
						} else {
							IUnitCombobox unitCombobox = (IUnitCombobox) cellunittype;
							int iIndex = unitCombobox.getItemIndexByValue(VariantConvertor.toString(vValue));
							if (iIndex != -1) {
								sFldCaption = unitCombobox.getItemCaption(iIndex);
							}
						}
						break;
					case 8:
						String sValue = "";
						if (vValue == null) {
							sValue = "-5";
						} else if (vValue instanceof Integer[]) {
							for (int k = 0; k < ((Integer[]) vValue).length; k++) {
								sValue += ((Integer[]) vValue)[k].toString() + ";";
							}
							if (sValue.length() > 1) {
								sValue = sValue.substring(0, sValue.length() - 1);
							}
						} else if (vValue instanceof Integer || vValue instanceof String) {
							sValue = vValue.toString();
						}
						// Null, blank, "-5", "-1", or the dictionary's all-items cache ID (tested
						// below) all display as the translated "all" text.
						if (StringUtil.isBlankOrStrNull(sValue) || sValue.equalsIgnoreCase("-5")
								|| sValue.equalsIgnoreCase("-1")) {
							sFldCaption = App.t("全部");
							break;
						}
						String sItemKey = "";
						IUnitDict unitDict = (IUnitDict) cellunittype;
						sItemKey = unitDict.getItemKey();
						IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), sItemKey);
						if (oDic.getAllCacheID() != null && oDic.getAllCacheID().equalsIgnoreCase(sValue)) {//单多选都一样
							sFldCaption = App.t("全部");
							break;
						}
						String[] asID = sValue.split(";");
						int iItemID;
						String sTempValue;
						for (int itemp = 0; itemp < asID.length; itemp++) {//循环所有可以显示的值项
							// Each ";"-separated entry must parse as an integer, or parseInt
							// throws NumberFormatException.
							iItemID = Integer.parseInt(asID[itemp]);
							sTempValue = VariantConvertor.toString(oDic.getFieldValue(iItemID, sItemPropKey));
							// For a leaf, its name plus ";" is put in front of the caption, then
							// each ancestor name plus "-" is put in front of the whole text so
							// far. Non-leaf names are appended. Example: leaves 7 and 9, both
							// under parent 2, give "N7;", then "N2-N7;", then "N9;N2-N7;", then
							// "N2-N9;N2-N7;".
							if (oDic.getNodeType(iItemID) == Dictionary.LEAF) {//叶子节点
								sFldCaption = sTempValue + ";" + sFldCaption;
								// 获取父节点值
								while (Integer.valueOf(oDic.getParentID(iItemID)).intValue() > 0) {
									iItemID = Integer.valueOf(oDic.getParentID(iItemID));
									String sParentValue = VariantConvertor
											.toString(oDic.getFieldValue(iItemID, sItemPropKey));
									sFldCaption = sParentValue + "-" + sFldCaption;
								}
							} else {
								sFldCaption = sFldCaption + sTempValue;
							}
							// 只显示前3个值
							if (itemp == 2) {
								break;
							}
						}
						break;
					default:
						break;
					}
					// A space follows the previous-operator column, so the conjunction is
					// separated from the next bracket or field.
					if (j == 0) {
						sFldCaption += StringUtil.Space(1);
					}

				}
				// A bracket column whose key contains "bracket_avs" (any case) prints nothing when
				// its count is 0, so empty brackets leave no "0" in the text.
				if (aColKeys[j].toLowerCase().indexOf("bracket_avs") != -1) {
					if (vValue != null && StringUtil.isNumeric(vValue)) {
						if (VariantConvertor.toInt(vValue) == 0) {
							sFldCaption = "";
						}
					}
				}

				sr += sFldCaption;
			}
			// Rows are separated by one space, and the final one is trimmed below.
			sr += StringUtil.Space(1);
		}
		ui.setActiveGrid(iOldActiveGrid);
		ui.setActiveRow(iOldActiveRow);
		// 去掉末尾的空格
		if (sr.length() > 0) {
			sr = sr.substring(0, sr.length() - 1);
			// When the summary has no brackets at all, each " 并且 " (the AND caption) is replaced
			// by five spaces.
			if (sr.indexOf("(") == -1) {
				sr = sr.replaceAll(" 并且 ", StringUtil.Space(5));
			}
		}
		return sr;
	}

	/**
	 * Loads a saved default search solution into the viewer. Terms whose key is a field of this
	 * bill go into the matching form fields, and terms belonging to the parent bill become rows of
	 * the advanced-search grid. Finally, multi-item fields the solution did not touch are cleared
	 * when they differ from their default.
	 */
	public static void pSetDefaultConditionValue(BillViewer ui, String sCondValue, String sCondCondition, String sColKeys,
			String sBillKey) throws Throwable {
		BillTerms oTerms = null;
		BillMetaLinkedTable oTable = ui.getBillDoc().getMetaTable();
		String sHasUsgFldKey = "";
		// Both the value and the config string are needed to rebuild the terms; otherwise only the
		// clearing loop at the end runs.
		if (sCondValue.length() > 0 && sCondCondition.length() > 0) {
			oTerms = new BillTerms(App.getEnv(ui));
			oTerms.setPropertyString(0, sCondValue);
			oTerms.setCfgPropertyString(0, sCondCondition);
			BillMetaLinkedTable oTableParent = null;
			int nRow = 0;
			int nCol = 0;
			int nFirstRowData = 0;
			String[] aCols = null;
			RefParameter<Integer> RGrid = new RefParameter<Integer>();
			RGrid.refValue = -1;
			// RGrid keeps -1 when the table has no condition grid.
			boolean bAVSearch = pCheckIsAdvancedSearch(oTable, RGrid);
			int nGrid = RGrid.getValue();
			if (bAVSearch) {
				aCols = sColKeys.split(",");
				// Grid filling stays on only if there are more than five column keys and every key
				// is a field of this bill.
				if (aCols.length > 5) {
					for (int i = 0; i < aCols.length; i++) {
						if (!ui.getBillDoc().getMetaTable().MetaFields.exists(aCols[i])) {
							bAVSearch = false;
							break;
						}
					}
					if (bAVSearch) {
						// The parent table comes from sBillKey when given, otherwise from the
						// parent viewer's document.
						if (sBillKey.length() > 0) {
							oTableParent = BillUIHelp.getMetaTable(sBillKey);
						} else {
							BillViewer oUIDocParent = ui.getBillParent();
							oTableParent = oUIDocParent.getBillDoc().getMetaTable();
						}
						// The grid is made active first, because getFirstDataRow() reads the
						// active grid; nCol is the value column used later to read each row's
						// extended data.
						ui.setActiveGrid(nGrid);
						nFirstRowData = ui.getFirstDataRow();
						nRow = nFirstRowData;
						nCol = ui.getBillForm().getColumnIndexByKey(nGrid, aCols[4]);
					}
				} else {
					bAVSearch = false;
				}
			}

			Vector<BillTerms> vec = oTerms.values(); // 循环处理默认搜索条件
			for (BillTerms oVec : vec) {
				if (oVec.values() == null) {
					continue;
				}

				Vector<BillTerms> v = oVec.values();
				for (BillTerms oSubTerm : v) {
					String sTermKey = oSubTerm.Key;
					// 判断查询条件是否属于当前单据
					if (oTable.MetaFields.exists(sTermKey)) {
						// Every matched key is recorded as ";key", even one skipped below for
						// UseUserCfg, so the final loop leaves those fields alone.
						sHasUsgFldKey += ";" + sTermKey;
						BillMetaField oOneFld;
						BillMetaField oTwoFld;
						oOneFld = oTable.MetaFields.Item(sTermKey);
						// oTwoFld is the "@Two" companion field used for range bounds, or null
						// when the field has none.
						oTwoFld = pGetTwoFld(oTable, sTermKey);
						boolean isUseUserCfg = true;
						isUseUserCfg = oOneFld.UseUserCfg;
						if (!isUseUserCfg) { // 如果此默认搜索字段不可用，则处理下一个
							continue;
						}
						BillMetaUICheckBox oCheckBox;
						BillMetaUIDictionary oDicControl;
						switch (oOneFld.ControlType.get()) {
						case EControlType.etConstTEXTBOX:
							switch (oSubTerm.getOperator().get()) {
							// A "less or equal" term with a companion clears the first field and
							// puts the bound in the second. Varchar values are unquoted, because
							// stored text carries the quotes and % added when terms were built.
							case EConditionOperator.ecoConstEqualLess:
								if (null != oTwoFld) {
									ui.setValue(oOneFld.Key, false,true, "");
									if (oTwoFld.FieldType == EBillFieldType.ebftVarchar) {
										// 数据库中存储的内容带单引号
										ui.setValue(oTwoFld.Key,false, true, TakeQuote(oSubTerm.Value) );
									} else {
										ui.setValue(oTwoFld.Key, false,true, oSubTerm.Value);
									}
								} else {
									ui.setValue(oOneFld.Key,false,true, TakeQuote(oSubTerm.Value));
								}
								break;
							// A between term carries its two bounds as an Object[] and needs a
							// companion field to receive the upper bound.
							case EConditionOperator.ecoConstBetween:
								if (oOneFld.FieldType == EBillFieldType.ebftVarchar) {
									ui.setValue(oOneFld.Key, false, true, TakeQuote(((Object[]) oSubTerm.Value)[0]));
									ui.setValue(oTwoFld.Key, false, true, TakeQuote(((Object[]) oSubTerm.Value)[1]));
								} else {
									ui.setValue(oOneFld.Key, false, true, ((Object[]) oSubTerm.Value)[0]);
									ui.setValue(oTwoFld.Key, false, true, ((Object[]) oSubTerm.Value)[1]);
								}
								break;
							default:
								// Any other operator fills the first field and copies the same
								// value into the companion, so both bounds match.
								ui.setValue(oOneFld.Key, false,true, TakeQuote(oSubTerm.Value));
								if (null != oTwoFld) {
									ui.setValue(oTwoFld.Key,false, true, ui.getValue(oOneFld.Key));
								}
								break;
							}
							break;
						case EControlType.etConstCOMBOBOX:
							// A two-element array fills both the combo and its companion; a single
							// value fills only the first.
							if (oSubTerm.Value instanceof Object[]) {
								ui.setValue(oOneFld.Key, false,true, ((Object[]) oSubTerm.Value)[0]);
								ui.setValue(oTwoFld.Key, false,true, ((Object[]) oSubTerm.Value)[1]);
								break;
							}
							ui.setValue(oOneFld.Key, false,true, oSubTerm.Value);
							break;
						case EControlType.etConstCHECKBOX:// 复选框
							oCheckBox = (BillMetaUICheckBox) oOneFld.ControlObj;
							// The check box is ticked (1) only when the term value equals the
							// control's TrueValue; any other value gives 0.
							if (oSubTerm.Value.equals(oCheckBox.TrueValue)) {
								ui.setValue(oOneFld.Key, false, true,1);
							} else {
								ui.setValue(oOneFld.Key, false, true, 0);
							}
							break;
						case EControlType.etConstDATETIME:
							switch (oSubTerm.getOperator().get()) {
							// Equal sets both date bounds to the same converted date, "less or
							// equal" sets only the upper bound and nulls the lower one, between
							// sets both, and any other operator leaves the fields unchanged.
							case EConditionOperator.ecoConstEqual:
								ui.setValue(oOneFld.Key, false,true,BillHelper.ConvertValue(TakeQuote(oSubTerm.Value), oOneFld));
								if (null != oTwoFld) {
									ui.setValue(oTwoFld.Key, false,true,BillHelper.ConvertValue(TakeQuote(oSubTerm.Value), oTwoFld));
								}
								break;
							case EConditionOperator.ecoConstEqualLess:
								ui.setValue(oTwoFld.Key,false, true,BillHelper.ConvertValue(TakeQuote(oSubTerm.Value), oTwoFld));
								ui.setValue(oOneFld.Key, false,true,null);
								break;
							case EConditionOperator.ecoConstBetween:
								ui.setValue(oOneFld.Key,false, true,BillHelper.ConvertValue(
										TakeQuote(((Object[]) oSubTerm.Value)[0]), oOneFld));
								ui.setValue(oTwoFld.Key,false, true,
										BillHelper.ConvertValue(TakeQuote(((Object[]) oSubTerm.Value)[1]), oTwoFld));
								break;
							default:
								break;
							}
							break;
						case EControlType.etConstDICTIONARY:
							oDicControl = (BillMetaUIDictionary) oOneFld.ControlObj;
							if (oDicControl.MultiSelected) {
								// Multi-select dictionaries take the stored ID list (CfgValue) as
								// is.
								ui.setValue(oOneFld.Key,false, true,oSubTerm.CfgValue);
							} else { // 针对如 WHERE (a.id=3 or a.id=4 or a.id=5 or a.id=6) AND a.id=3 的条件
								// 用前面的“id=x”作为默认值，后面的“id=x”作为“不等于”
								String sID1 = "";
								String sID2 = "";
								String sTmp = "";
								sTmp = StringUtil.CStr(oSubTerm.Value);
								// The search looks for " id=" first and falls back to ".id=". A
								// bare number with neither goes into the first field, and the
								// companion gets -1.
								int lLeft = StringUtil.instr(sTmp, " id=");
								int lRight;
								boolean bPCorp = false;
								if (lLeft == -1) {
									lLeft = StringUtil.instr(sTmp, ".id=");
									bPCorp = lLeft > 0;
								}
								if (lLeft == -1 && StringUtil.isNumeric(sTmp)) {//只有单值
									ui.setValue(oOneFld.Key, false,true,sTmp);
									if (null != oTwoFld) {
										ui.setValue(oTwoFld.Key,false, true,Integer.valueOf(-1));
									}
									break;
								}
								// sID1 is the text after the first "id=" up to the next space. The
								// rest of the string is searched again for a second ID. Example: "
								// id=3 or id=4" gives sID1 "3" and sID2 "4".
								lRight = sTmp.indexOf(" ", lLeft + 1);
								if (lRight > lLeft) {
									sID1 = sTmp.substring(lLeft + 4, lRight);
								} else {
									sID1 = sTmp.substring(lLeft + 4);
								}
								if (lRight != -1) {// 去除第一个id=x的
									sTmp = sTmp.substring(lRight);
								} else {
									sTmp = "";
								}
								// With the ".id=" form, nine characters from the next ".id=" are
								// skipped before searching for the second ID.
								if (bPCorp) {
									lLeft = sTmp.indexOf(".id=");
									sTmp = sTmp.substring(lLeft + 9);
								}
								lLeft = sTmp.indexOf(" id=");
								if (lLeft == -1) {
									lLeft = sTmp.indexOf(".id=");
								}
								if (lLeft != -1) {
									lRight = sTmp.indexOf(" ", lLeft + 1);
									sID2 = lRight != -1 ? sTmp.substring(lLeft + 4, lRight) : sTmp.substring(lLeft + 4);
								}
								// With only one ID, the first field is set to -1 and that ID goes
								// into the companion. Two equal IDs put the ID in the first field
								// and -1 in the companion. Two different IDs fill both fields.
								if (sID2.length() == 0) {
									ui.setValue(oOneFld.Key,false, true,Integer.valueOf(-1));
									if (null != oTwoFld) {
										ui.setValue(oTwoFld.Key,false, true,sID1);
									}
								} else {
									// 即a.id=3 or a.id=3(第二个不显示)的情况
									if (sID1.equals(sID2)) {
										ui.setValue(oOneFld.Key,false, true,sID1);
										if (null != oTwoFld) {
											ui.setValue(oTwoFld.Key,false, true,Integer.valueOf(-1));
										}
									} else { // 如 (a.id=3 or a.id=4) and a.id=3 的情况
										ui.setValue(oOneFld.Key,false, true,sID1);
										if (null != oTwoFld) {
											ui.setValue(oTwoFld.Key,false, true,sID2);
										}
									}
								}
							}
							break;
						case EControlType.etConstCHECKLISTBOX:
							// Check lists store items joined by ";"; a comma-separated string such
							// as "1,2,3" becomes "1;2;3".
							if (oSubTerm.CfgValue instanceof Object[]) {
								ui.setValue(oOneFld.Key, false, true, StringUtil.join((Object[]) oSubTerm.CfgValue, ";"));
							} else {
								ui.setValue(oOneFld.Key, false, true,
										StringUtil.join(oSubTerm.CfgValue.toString().split(","), ";"));
							}
							break;
						default:
							break;
						}
						// A key handled as a field of this bill never also produces a grid row.
						continue;
					}
					if (bAVSearch && null != oTableParent && oTableParent.MetaFields.exists(sTermKey)) {
						// A new row is added when the grid has no row yet at nRow, so each
						// parent-bill term gets its own row.
						if (ui.getActiveGridRows() <= nRow) {
							ui.setActiveRow(nRow);
							ui.addNewRow();
						}
						ui.setActiveGrid(nGrid);
						ui.setActiveRow(nRow);
						ui.setValue(aCols[2],true, true,sTermKey);
						ui.setActiveRow(nRow);
						// This undoes AddGridFldTerms for the first row: the operator is cleared
						// to 0 and the extra opening bracket is removed.
						ui.setValue(aCols[0],true, true,nRow == nFirstRowData ? 0 : oSubTerm.getPreviousOperator().get());
						ui.setValue(aCols[1],true, true,nRow == nFirstRowData ? oSubTerm.getPreviousBracket() - 1 : oSubTerm.getPreviousBracket());
						ui.setValue(aCols[3],true, true,oSubTerm.getOperator().get());
						EGridColType eCellType = null;
						String sDateTimeFormat = "";
						// The value cell's extended data is the source field that
						// ChangeCellTypeByColType stores, and its cell type decides how the value
						// is written.
						BillMetaField ofld = (BillMetaField)ui.getBillForm().getGrid(nGrid).getExtendedData(nRow, nCol);
						if (ofld != null) {
							eCellType = GetFldConvertedCellType(ofld);// 获得转换前的Field
						}
						switch (eCellType.get()) {
						case EGridColType.eGCT_CONST_DATETIME:
							sDateTimeFormat = "yyyy-mm-dd";
							ui.setValue(aCols[4],true, true,DateUtil.format(TakeQuote(oSubTerm.Value), sDateTimeFormat));
							break;
						case EGridColType.eGCT_CONST_DICTIONARY:
							String sDicValue = StringUtil.CStr(oSubTerm.CfgValue);
							if (StringUtil.isNumeric(sDicValue)) {
								ui.getBillUIForm().setAdvancedUIValue(aCols[4], VariantConvertor.toInt(sDicValue));
							} else if (!StringUtil.isBlankOrNull(sDicValue) && sDicValue.indexOf(";") > 0) {
								// A ";"-separated list becomes an Integer array, with non-numeric
								// entries set to 0. Example: "3;x;5" gives {3,0,5}. A value that
								// is neither numeric nor a list sets -1.
								String[] oValue = StringUtil.split(sDicValue, ";");
								Integer[] iValue = new Integer[oValue.length];
								for (int itemp = 0; itemp < oValue.length; itemp++) {
									if (StringUtil.isNumeric(oValue[itemp])) {
										iValue[itemp] = VariantConvertor.toInt(oValue[itemp]);
									} else {
										iValue[itemp] = 0;
									}
								}
								ui.getBillUIForm().setAdvancedUIValue(aCols[4], iValue);
							} else {
								ui.getBillUIForm().setAdvancedUIValue(aCols[4], -1);
							}
							break;
						case EGridColType.eGCT_CONST_COMBOLIST:
							ui.setValue(aCols[4],true, true,StringUtil.CStr(oSubTerm.CfgValue));
							break;
						case EGridColType.eGCT_CONST_EDIT:
							ui.setValue(aCols[4],true, true,TakeQuote(oSubTerm.Value));
							break;
						case EGridColType.eGCT_CONST_EDITNUMERIC:
							// Non-numeric values in a numeric cell are written as 0.
							ui.setValue(aCols[4],true, true,(StringUtil.isNumeric(oSubTerm.Value) ? oSubTerm.Value: Integer.valueOf(0)));
							break;
						default:
							break;
						}
						ui.setValue(aCols[5],true, true,Integer.valueOf(oSubTerm.getFollowingBracket()));
						nRow += 1;
					}
				}

				// After the first group that added rows, the last row's following bracket is
				// lowered by one, undoing the extra closing bracket AddGridFldTerms adds. Setting
				// nGrid to -1 stops this from happening again for later groups.
				if (nGrid >= 0 && nGrid < oTable.GetGridCount() && nRow - 1 >= nFirstRowData) {
					// 去除多余右括号
					ui.setActiveGrid(nGrid);
					ui.setActiveRow(nRow - 1);
					int nLeftBracket = VariantConvertor.toInt(ui.getValue(aCols[5]));
					ui.setValue(aCols[5],false, true,Integer.valueOf(nLeftBracket - 1));
					nGrid = -1;
				}
			} // 循环处理默认搜索条件(vec)结束
		}
		// 未在默认搜索方案中使用的多选数据项字段，与系统默认值不同时清空
		Object vDefaultValue = null;
		Object vValue = null;
		// Only multi-item-ID fields that no restored term referenced are checked. The field's
		// current value is compared with FldDefaultValue, and the field is cleared when they
		// differ.
		for (BillMetaField oFld : oTable.MetaFields.values()) {
			if (oFld.FieldType == EBillFieldType.ebftMultiItemID) { // 选择数据项
				if ((sHasUsgFldKey + ";").indexOf(";" + oFld.Key + ";") == -1) {// 默认搜索方案中未用到的字段
					vDefaultValue = ui.getValue(oFld.Key);
					vValue = ui.getUIExp().FldDefaultValue(oFld);
					// When both values are arrays they are compared as ";"-joined strings;
					// otherwise their string forms are compared, and a null current value is never
					// cleared. Example: current {1,2} against default {1} compares "1;2" with "1"
					// and clears the field.
					if (oFld.FieldType == EBillFieldType.ebftMultiItemID && vDefaultValue instanceof Object[]
							&& vValue instanceof Object[]) {
						String sDefaultValue = "";
						String sValue = "";

						if (vDefaultValue instanceof Integer[]) {
							sDefaultValue = StringUtil.join((Integer[]) vDefaultValue, ";");
						} else if (vDefaultValue instanceof String[]) {
							sDefaultValue = StringUtil.join((String[]) vDefaultValue, ";");
						}

						if (vValue instanceof Integer[]) {
							sValue = StringUtil.join((Integer[]) vValue, ";");
						} else if (vValue instanceof String[]) {
							sValue = StringUtil.join((String[]) vValue, ";");
						}

						if (!sValue.equals(sDefaultValue)) {
							ui.setValue(oFld.Key,false, true, "");
						}
					} else {
						if (vDefaultValue != null
								&& (!VariantConvertor.toString(vDefaultValue).equals(VariantConvertor.toString(vValue)))) {
							ui.setValue(oFld.Key,false, true, "");
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true for the first grid whose CondGroup lies between 1 and the table count, and
	 * writes that grid's index into nGrid. Otherwise it returns false and leaves nGrid as the
	 * caller set it.
	 */
	private static boolean pCheckIsAdvancedSearch(BillMetaLinkedTable oTable, RefParameter<Integer> nGrid) {
		boolean isAdvance = false;
		if (null != oTable) {
			int nGridCount = oTable.GetGridCount();
			int nTableCount = oTable.GetTableCount();
			for (int i = 0; i < nGridCount; i++) {
				BillMetaUIGrid oUIGrid = oTable.getUIGrid(i); // 自定义网格内容
				if (null != oUIGrid) {
					int nCondGroup = oUIGrid.CondGroup;
					if (nCondGroup > 0 && nCondGroup <= nTableCount) {
						nGrid.refValue = i;
						isAdvance = true;
						return isAdvance;
					}
				}
			}
		}
		return isAdvance;
	}

	private static BillMetaField pGetTwoFld(BillMetaLinkedTable oTable, String sFirstFldKey) {
		// The companion map for a table is registered before it is filled, then each upper-cased
		// key containing "@TWO" is stored under its key with the last four characters replaced by
		// "@ONE". Example: "AMOUNT@TWO" is stored under "AMOUNT@ONE".
		if (!m_oCachedTwoFld.containsKey(oTable.Key.toUpperCase())) {
			Map<String, BillMetaField> map = new HashMap<String, BillMetaField>();
			m_oCachedTwoFld.put(oTable.Key.toUpperCase(), map);
			for (BillMetaField oFld : oTable.MetaFields.values()) { // 查找带@Two后缀的字段
				String sFldKey = oFld.Key.toUpperCase();
				if (sFldKey.lastIndexOf("@Two".toUpperCase()) != -1) {
					map.put(sFldKey.substring(0, sFldKey.length() - 4) + "@One".toUpperCase(), oFld);
				}
			}
		}
		// The first field key is upper-cased, so lookups ignore case; a field without a companion
		// gives null.
		return m_oCachedTwoFld.get(oTable.Key.toUpperCase()).get(sFirstFldKey.toUpperCase());
	}

	/**
	 * Removes the wrapping added when a value was turned into condition text. A leading quote and
	 * the last character are dropped, then one leading % and the last character, and doubled
	 * quotes are reduced. Example: "'%O''Neil%'" becomes "%O''Neil%", then "O''Neil", then
	 * "O'Neil". An unquoted "%abc%" becomes "abc".
	 */
	private static String TakeQuote(Object obj) {
		String sRet = StringUtil.CStr(obj);
		if (sRet.length() > 1 && StringUtil.left(sRet, 1).equals("'")) {
			sRet = sRet.substring(1, sRet.length() - 1);
			if (sRet.length() > 1 && StringUtil.left(sRet, 1).equals("%")) {
				sRet = sRet.substring(1, sRet.length() - 1);
			}
			sRet = sRet.replaceAll("''", "'");
		} else if (StringUtil.left(sRet, 1).equals("%")) {
			sRet = sRet.substring(1, sRet.length() - 1);
		}
		return sRet;
	}

	/**
	 * Lists the fields of bill sBillkey that can be used in an advanced search, as "caption,key"
	 * pairs joined by ";". Example: "Name,Fld1;Date,Fld2".
	 */
	public static String GetAdvancedFldListValue(BillViewer ui, String sBillkey) throws Throwable {
		if (null == ui) {
			return "";
		}
		String sAttachCap = "";
		String strListFieldsValue = "";
		BillMetaLinkedTable oSrcTable = BillUIHelp.getMetaTable(sBillkey);
		if (null == oSrcTable) {
			return "";
		}

		String sFldKey;
		String sExceptTable = ";None;";
		int nFirstNotUpdateDBTblIndex = 0;
		int lTableIndex;
		// Sub-tables from index 1 up that are not stored in the database are collected as
		// ";TableN;" entries; index 0 is never excluded. Fields located in those tables are
		// skipped, with the match done case-insensitively.
		for (lTableIndex = 1; lTableIndex < oSrcTable.GetTableCount(); lTableIndex++) {// 过滤掉所有不存数据库的子表
			if (!oSrcTable.getTablePropItem(lTableIndex).ForUpdateDB) {
				sExceptTable += "Table" + lTableIndex + ";";
				if (nFirstNotUpdateDBTblIndex == 0) {
					nFirstNotUpdateDBTblIndex = lTableIndex;
				}
			}
		}
		EControlType eFldControlType;
		Object uiCommon;
		EGridColType eGridCellType;
		for (BillMetaField oFld : oSrcTable.MetaFields.values()) {
			// 获取每个字段指定的别名
			eFldControlType = oFld.ControlType;
			EBillFieldType eFldType = oFld.FieldType;
			String sFldCaption = VariantConvertor.toString(App.t(oFld.Caption));
			// For non-grid controls with UI settings, a non-empty InnerCaption overrides the field
			// caption. If it is a formula, its first character is dropped and the rest is
			// evaluated before translation.
			if (eFldControlType != EControlType.etGRID) {
				uiCommon = oFld.getUICommon();
				if (null != uiCommon) {
					if (null != oFld.getUICommon().InnerCaption && oFld.getUICommon().InnerCaption.length() > 0) {
						if (BillNormal.IsFormula(oFld.getUICommon().InnerCaption)) {
							sFldCaption = App.t(ui.getUIExp()
									.evaluateString(oFld.getUICommon().InnerCaption.substring(1)));
						} else {
							sFldCaption = App.t(oFld.getUICommon().InnerCaption);
						}
					} else {
						sFldCaption = App.t(oFld.Caption);
					}
				}
			}
			// 获取字段所在的表key
			int eFldLocation = oFld.getDBLocation();
			String sFldDBLocation = EBillFieldLocation.toStringTableIndex(eFldLocation);
			if (sExceptTable.toUpperCase().indexOf((";" + sFldDBLocation + ";").toUpperCase()) != -1) { // 过滤不存数据库的子表中的字段
				continue;
			}
			// 过滤标题为空、单据、单据明细、未知类型字段
			if (sFldCaption.length() <= 0 || eFldType == EBillFieldType.ebftBillID
					|| eFldType == EBillFieldType.ebftBillDtlID || eFldType == EBillFieldType.ebftUnknown) {
				continue;
			}
			// 过滤单元格类型不为combobox、textbox、dictionbox及datetime类型的控件
			String sAdvancedSearchWhen = "";
			BillMetaUICommon oUICommon;
			boolean bAdvancedSearch = true;
			if (eFldControlType != null) {

				BillMetaUIGridCell oUIGridCell;
				switch (eFldControlType.get()) {
				case EControlType.etConstGRID:
					oUIGridCell = (BillMetaUIGridCell) oFld.ControlObj;
					if (null != oUIGridCell) {
						eGridCellType = oUIGridCell.CellType;
						// A grid combo list needs a fixed, non-formula item list. The other
						// accepted grid cell types are combo edit, date-time, dictionary, edit and
						// numeric edit.
						if (eGridCellType == EGridColType.eGCT_COMBOLIST) {
							if (oUIGridCell.Value.length() == 0) {
								continue;
							}
							if (BillNormal.IsFormula(oUIGridCell.Value)) {
								continue;
							}
						} else if (eGridCellType != EGridColType.eGCT_COMBOEDIT
								&& eGridCellType != EGridColType.eGCT_DATETIME
								&& eGridCellType != EGridColType.eGCT_DICTIONARY
								&& eGridCellType != EGridColType.eGCT_EDIT
								&& eGridCellType != EGridColType.eGCT_EDITNUMERIC) {
							continue;
						}
						sAdvancedSearchWhen = oUIGridCell.AdvancedSearchWhen;
					}
					break;
				default:
					// Non-grid fields must be text box, date-time, dictionary or combo box
					// controls, and combo boxes need a non-empty, non-formula item list.
					if (eFldControlType != EControlType.etTEXTBOX && eFldControlType != EControlType.etDATETIME
							&& eFldControlType != EControlType.etDICTIONARY
							&& eFldControlType != EControlType.etCOMBOBOX) {
						continue;
					}
					if (eFldControlType == EControlType.etCOMBOBOX) {
						BillMetaUIComboBox oUIComboBox = (BillMetaUIComboBox) oFld.ControlObj;
						if (null != oUIComboBox) {
							if (BillNormal.IsFormula(oUIComboBox.Value) || oUIComboBox.Value.length() == 0) {
								continue;
							}
						}
					}
					oUICommon = oFld.getUICommon();
					if (null != oUICommon) {
						sAdvancedSearchWhen = oUICommon.AdvancedSearchWhen;
					}
					break;
				}
			}
			// A non-empty AdvancedSearchWhen expression is evaluated against the viewer, and the
			// field is left out when it evaluates to false.
			if (sAdvancedSearchWhen.length() > 0) { // 加入高级搜索控制
				bAdvancedSearch = VariantConvertor.toBoolean(ui.evaluateUIExp(sAdvancedSearchWhen));
				if (!bAdvancedSearch) {
					continue;
				}
			}

			sFldKey = oFld.Key;
			strListFieldsValue += sFldCaption + sAttachCap + "," + sFldKey + ";";
		}
		if (strListFieldsValue.length() > 0) {
			strListFieldsValue = strListFieldsValue.substring(0, strListFieldsValue.length() - 1);
		}
		return strListFieldsValue;
	}

	/**
	 * 改变单元格类型及单元格值
	 * 
	 * @param ui
	 *            表单控件
	 * @param oSrcFldValueField
	 *            ：MetaField 值类型字段
	 * @param oFld
	 *            ：要参照的字段
	 * @param nGrid
	 *            ：表格
	 * @param nRow
	 *            ：表格行
	 * @param nCol
	 *            ：表格列
	 * @param defaultValue
	 *            ：默认值
	 * @param eFldType
	 * @param bRunTrigger
	 *            ：是否触发公式
	 */
	public static boolean ChangeCellTypeByColType(BillViewer ui, BillMetaField oSrcFldValueField, BillMetaField oFld, EGridColType eFldType, Integer nGrid, Integer nRow,
			Integer nCol, boolean bRunTrigger,Object defaultValue) throws Throwable {
		String sInvalidChars = "";
		String sDataTimeFormat = "";
		int iNumPrecision = 0;
		int iCount = 0;
		// Column types other than the six handled below fall back to a plain edit cell, so every
		// call reaches one of the branches.
		if (eFldType != EGridColType.eGCT_EDIT && eFldType != EGridColType.eGCT_DICTIONARY
				&& eFldType != EGridColType.eGCT_DATETIME && eFldType != EGridColType.eGCT_EDITNUMERIC
				&& eFldType != EGridColType.eGCT_COMBOLIST && eFldType != EGridColType.eGCT_COMBOEDIT) {
			eFldType = EGridColType.eGCT_EDIT;
		}

		ArrayList<String> aCaptions = new ArrayList<String>();
		ArrayList<String> avValues = new ArrayList<String>();
		String sItemKey = oSrcFldValueField.getItemKey();
		EBillFieldType eFieldType = oSrcFldValueField.FieldType;
		EControlType srcFldType = oSrcFldValueField.ControlType;

		// 拷贝类型至当前单元格
		EControlType controlType = EControlType.parse(eFldType);
		// A new unit type for the column's control type is created and installed on the cell; the
		// settings below are applied to that same object.
		IUnitType unitType = UnitFactory.getInstance().newUnitType2( controlType, true, false);
		ui.BFUI().setCellType(nGrid, nRow, nCol, unitType);
		unitType.setEnumHorizontalAlignment(EnumAlignment.eaLEFTORTOP);
		
		// The source field is stored as the cell's extended data; pSetDefaultConditionValue reads
		// it back to decide how to write a restored value.
		ui.BFUI().getGrid(nGrid).setExtendedData(oSrcFldValueField, nRow, nCol);
		// Text cells get a 255-character limit and the invalid characters from the source text box
		// or grid cell. The value is reset to "" (running triggers only if bRunTrigger) or set to
		// defaultValue.
		if (eFldType == EGridColType.eGCT_EDIT) {
			if (srcFldType == EControlType.etTEXTBOX) {
				BillMetaUITextBox otextbox = oSrcFldValueField.getMetaUITextBox();
				if (otextbox != null) {
					sInvalidChars = otextbox.InvalidChars;
				}
			} else if (srcFldType == EControlType.etGRID) {
				BillMetaUIGridCell oGridCell = oSrcFldValueField.getMetaUIGridCell();
				if (oGridCell != null) {
					sInvalidChars = oGridCell.InvalidChars;
				}
			}			
			IUnitText unitText = (IUnitText)unitType;
			unitText.setMaxLength(255);
			if (!StringUtil.isBlankOrStrNull(sInvalidChars)) {
				unitText.setLawlessChar(sInvalidChars);
			}
			if (defaultValue == null) {
				ui.setValue(oFld.getKey(), bRunTrigger, false, "");
			} else {
				ui.setValue(oFld.getKey(), defaultValue);
			}
		} else if (eFldType == EGridColType.eGCT_EDITNUMERIC) {
			// Numeric cells use the source field's decimal scale, drop trailing zeros, are
			// right-aligned and start at 0 unless a default is given.
			iNumPrecision = oSrcFldValueField.DecScale;
			IUnitNumText unitNumText = (IUnitNumText)unitType; 
			unitNumText.setScale(iNumPrecision);
			unitNumText.setCutZero(true);
			unitType.setEnumHorizontalAlignment( EnumAlignment.eaRIGHTORBOTTOM);
			if (defaultValue == null) {
				ui.setValue(oFld.getKey(), bRunTrigger, false, Integer.valueOf(0));
			} else {
				ui.setValue(oFld.getKey(), defaultValue);
			}
		} else if (eFldType == EGridColType.eGCT_DATETIME) {
			// The date format comes from the grid cell or the date-time control and falls back to
			// "yyyy-mm-dd". Date and timestamp fields start at the current date and others at "",
			// so defaultValue is not used for dates.
			if (srcFldType == EControlType.etGRID) {
				BillMetaUIGridCell oGridCell = oSrcFldValueField.getMetaUIGridCell();
				if (oGridCell != null) {
					sDataTimeFormat = oGridCell.DateTimeFormat;
				}
			} else {
				BillMetaUIDateTime oDataTime = oSrcFldValueField.getMetaUIDateTime();
				if (oDataTime != null) {
					sDataTimeFormat = oDataTime.DateTimeFormat;
				}
			}
			if (StringUtil.isBlankOrStrNull(sDataTimeFormat)) {
				sDataTimeFormat = "yyyy-mm-dd";
			}
			IUnitDate unitDate = (IUnitDate)unitType;
			unitDate.setDateTimeFormat(sDataTimeFormat);
			unitDate.setAllowNullDate(false);
			if (oFld.FieldType == EBillFieldType.ebftDate || oFld.FieldType == EBillFieldType.ebftTimeStamp) {
				ui.setValue(oFld.getKey(), bRunTrigger, false, new Date());
			} else {
				ui.setValue(oFld.getKey(), bRunTrigger, false, "");
			}
		} else if (eFldType == EGridColType.eGCT_DICTIONARY) {
			String sItemFilter = "";
			BillMetaFilters oFilters = oSrcFldValueField.Filters;
			if (oFilters != null) {
				// The first filter keyed by the source field (ignoring case) is used, but only
				// when neither its filter nor its null filter contains "&".
				for (int i = 0; i < oFilters.Count; i++) {
					String sFilterKey = oFilters.getKey(i);
					// 查找本字段作为过滤条件的数据项Filter，并且该过滤条件中不包含“&”，
					// 同时本字段作为过滤条件的null值数据项NullFilter也不包含“&”
					if (sFilterKey.equalsIgnoreCase(oSrcFldValueField.Key) && oFilters.getFilter(i).indexOf("&") == -1
							&& (oFilters.getNullFilter(i) == null || oFilters.getNullFilter(i).indexOf("&") == -1)) {
						sItemFilter = oFilters.getFilter(i);
						break;
					}
				}
			}			
			IUnitDict unitDict = (IUnitDict)unitType;
			unitDict.setAutoDropDown(false);
			unitDict.setItemKey(sItemKey);
			unitDict.setSingleSelection(false);
			// The match mask is the default mask with the deleted-items bit cleared.
			unitDict.setMask( new EnumItemMatchMask(EnumItemMatchMask.eimmDefualt.get() & (~EnumItemMatchMask.eimmDeleted.get())));
			IDictionary dict = BKDictionarys.getDictInstance(App.getEnv(ui), sItemKey,"",sItemFilter);
			unitDict.setDictionary(dict);
			IFilterData oFilter = dict.newFilter(sItemFilter);
			unitDict.setFilter(oFilter);
			//如果当前单元格是自定义列，并且具有“本字段作为过滤条件的数据项Filter”，进行赋值操作
			if (sItemFilter.length() > 0) {
				oFld.Filters.setFilter(oFld.Key, sItemFilter);
			}
			
			// Without a default, varchar fields are cleared to "" and other fields get -1.
			if (defaultValue == null) {
				if (oFld.FieldType == EBillFieldType.ebftVarchar) {
					ui.setValue(oFld.getKey(), bRunTrigger, false, "");
				} else {
					ui.setValue(oFld.getKey(), bRunTrigger, false, Integer.valueOf(-1));
				}
			} else {
				// The source field's type is switched to multi-item ID only for this setValue call
				// and restored straight after.
				EBillFieldType type = oSrcFldValueField.FieldType;
				oSrcFldValueField.FieldType = EBillFieldType.ebftMultiItemID;
				ui.setValue(oFld.getKey(), defaultValue);
				oSrcFldValueField.FieldType = type;
				
			}

		} else if (eFldType == EGridColType.eGCT_COMBOLIST || eFldType == EGridColType.eGCT_COMBOEDIT) {
			// Old items are cleared first. Grid cells split their Value text into captions and
			// values, while other controls read their drop-down items through BillFormArchive.
			ui.getBillForm().clearCmb(nGrid, nRow, nCol);
			// 提取控件的下拉列表值
			String srcMetaTableKey = oSrcFldValueField.getParentLinkedTable().Key;
			if (srcFldType == EControlType.etGRID) {
				String sComboValue = oSrcFldValueField.getMetaUIGridCell().Value;
				iCount = BillFormHelp.splitDropValue(srcMetaTableKey, sComboValue, aCaptions, avValues, eFieldType, "");
			} else {
				BillFormArchive.getDropDownItems(oSrcFldValueField, srcMetaTableKey, ui.getUIExp(), avValues, aCaptions);
				iCount = aCaptions.size();
			}

			IUnitCombobox unitCombo = (IUnitCombobox)unitType;
			if (iCount > 0) {
				for (int i = 0; i < iCount; i++) {
					unitCombo.addItem(avValues.get(i), aCaptions.get(i));
				}
			}
			// Only combo edit cells allow typing; the value changes only when a default is given.
			unitCombo.setEditable(eFldType == EGridColType.eGCT_COMBOEDIT);
			if (defaultValue != null) {
				ui.setValue(oFld.getKey(), defaultValue);
			}
		} else {
			DebugUtil.asert(false);
			return false;
		}
		return true;
	}
}
