package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.Favorite.FavoriteUserProTool;
import com.vellelia.myerp.applite.MDIMainObject;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitMultiDict;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.DictionaryMulti;
import com.vellelia.myerp.itemservice.DictionaryRelation;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.ui.JFontChooser;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillUIFunction implements IUIFunction, IUIFunction2 {

	private class getCustomFontImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Exception {
			Font reValue = null;
			if (paras.length > 0 && paras[0] instanceof Font) {
				reValue = (Font) paras[0];
			}
			JFontChooser jfc = new JFontChooser(reValue);
			// If the chooser is cancelled, the font passed in is returned, or null when none was
			// given.
			if (jfc.isConfirm()) {
				reValue = jfc.getValueFont();
			}
			return reValue;
		}
	}

	private class getUserPropertyImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Exception {
			Object reValue = null;
			String key = VarUtil.toString(paras[0]);
			int prop = VarUtil.toInt(paras[1]);
			Object o;
			o = MDIMainObject.getUserPropValue(key, prop);
			// Only Font values are returned, and any other stored value yields null.
			if (o != null && o instanceof Font) {
				reValue = o;
			}
			return reValue;
		}
	}

	private class setUserPropertyImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Exception {
			String key = VarUtil.toString(paras[0]);
			int prop = VarUtil.toInt(paras[1]);
			Object value = paras[2];
			// The value is written both to the in-memory user properties and to the favourites
			// store.
			MDIMainObject.setUserPropValue(key, prop, value);
			FavoriteUserProTool.INSTANCE.setFavoriteValue(ui.getEnv(), key, value, prop);
			return null;
		}
	}

	/**
	 * Copies expand-column values from the source field to the target field. paras[0] is the
	 * target key and paras[1] the source key. Optional paras[2] is a row filter, paras[3] a
	 * multiplier, and paras[4] chooses whether the column sum is used when no row matches (default
	 * true).
	 */
	private class SetExpandValueImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int nOldGrid = ui.getActiveGrid();
			int nOldRow = ui.getActiveRow();
			String sSrcKey = VarUtil.toString(paras[1]);
			String sTgtKey = VarUtil.toString(paras[0]);
			BillMetaField tgtFld = ui.getMetaTable().MetaFields.Item(sTgtKey);
			BillMetaField srcFld = ui.getMetaTable().MetaFields.Item(sSrcKey);
			ArrayList<BillMetaField> srclist = new ArrayList<BillMetaField>();
			ArrayList<BillMetaField> tgtlist = new ArrayList<BillMetaField>();
			for (BillMetaField oFld : ui.getMetaTable().getDtlFields(srcFld.GridIndex).values()) {
				if (oFld.Expand && oFld.getLinkDataFldKey().equalsIgnoreCase(srcFld.Key)
						&&  (!oFld.IsExpandSumField)) {
					srclist.add(oFld);
				}
			}
			for (BillMetaField oFld : ui.getMetaTable().getDtlFields(tgtFld.GridIndex).values()) {
				if (oFld.Expand && oFld.getLinkDataFldKey().equalsIgnoreCase(tgtFld.Key)
						&&  (!oFld.IsExpandSumField)) {
					tgtlist.add(oFld);
				}
			}
			String sSrcFilter = "";
			String sTgtFilter = "";
			Object value = null;
			for (int nSrcCount = 0; nSrcCount < srclist.size(); nSrcCount++) {
				sSrcFilter = ui.expandBill.getExpandColFilter(srclist.get(nSrcCount));
				// Only the text after the first "=" of each column filter is compared, so source
				// and target columns pair up by filter value even when their column names differ.
				// For example, "a.col=5" and "b.col=5" both give "5".
				sSrcFilter = sSrcFilter.substring(sSrcFilter.indexOf("=") + 1);
				for (int nTgtCount = 0; nTgtCount < tgtlist.size(); nTgtCount++) {
					sTgtFilter = ui.expandBill.getExpandColFilter(tgtlist.get(nTgtCount));
					sTgtFilter = sTgtFilter.substring(sTgtFilter.indexOf("=") + 1);
					value = 0;
					if (sSrcFilter.equalsIgnoreCase(sTgtFilter)) {
						// getValue, evaluate and setValue act on the active grid, so the grid is
						// switched to the source before reading and to the target before writing.
						ui.setActiveGrid(srcFld.GridIndex);
						if (paras.length > 2) {
							if (!StringUtil.isBlankOrNull(paras[2])) {// 存在指定行时；
								BKRowSet rst = ui.getBillDoc().getRst(
										((BillMetaUIGrid) ui.getMetaTable().MetaGrids.Item(ui.getActiveGrid())).TableIndex);
								String sOldFilter = rst.getStrFilter();
								// The row filter is combined with the column's own filter and
								// restored right after, so the record set is left with its
								// previous filter.
								rst.setFilter(paras[2] + " and " + ui.expandBill.getExpandColFilter(srclist.get(nSrcCount)));
								if (rst.bkSize() > 0){
									value = rst.bkGetObject(srcFld.DBColumnName);
								} else {
									boolean bEmpty = paras.length > 4 ? VarUtil
											.toBoolean(paras[4]) : true;
									if (bEmpty) {
										value = ui.evaluate("uisumvalue(" + srclist.get(nSrcCount).Key + ")", "");
									} else {
										value = 0;
									}
								}
								rst.setFilter(sOldFilter);

							} else {
								// 指定行参数为空时；
								value = ui.evaluate("uisumvalue(" + srclist.get(nSrcCount).Key + ")", "");
							}
						} else {
							// 不指定行时；
							value = ui.getValue(srclist.get(nSrcCount));
						}
						if (paras.length > 3) {
							// The multiplier is spliced in as expression text. A value of 3 with
							// paras[3] "2" evaluates "3 * 2".
							value = ui.evaluate(value + " * " + paras[3], "");
						}
						ui.setActiveGrid(tgtFld.GridIndex);
						ui.setValue(tgtlist.get(nTgtCount).Key, value);
					}
				}
			}
			// Restores the grid and row that were active before the call.
			ui.setActiveGrid(nOldGrid);
			ui.setActiveRow(nOldRow);
			return true;
		}
	}

	private class ExpandSQLImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			if (paras.length < 1) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}
			String sTgtField = VarUtil.toString(paras[0]);
			boolean bSum = paras.length > 2 ? VarUtil.toBoolean(paras[2]) : true;
			String sRet = "";
			for (BillMetaField oFld : ui.getMetaTable().MetaFields.values()) {
				if (oFld.Expand && oFld.getLinkDataFldKey().equalsIgnoreCase(sTgtField)) {
					if (bSum) {
						// Builds one select column per expand field, for example ",sum(case when
						// <filter> then qty else 0 end ) qty_1". The leading comma is dropped
						// below, and an empty string is returned when no field matches.
						sRet += ",sum(case when "
								+ ui.expandBill.getExpandColFilter(oFld)
								+ " then " + oFld.getLinkDataFldKey()
								+ " else 0 end ) " + oFld.Key;
					} else {
						sRet += ",case when "
								+ ui.expandBill.getExpandColFilter(oFld)
								+ " then " + oFld.getLinkDataFldKey()
								+ " else 0 end " + oFld.Key;
					}
				}
			}
			if (sRet.length() > 0) {
				sRet = sRet.substring(1);
			}
			return sRet;
		}
	}
	
	private class ExpandFldImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			if (paras.length < 1) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}
			String sTgtField = VarUtil.toString(paras[0]);
			// Keys are joined with the separator, for example ":k1:k2" becomes "k1:k2" after the
			// first character is removed.
			String sSplit = paras.length > 2 ? VarUtil.toString(paras[2]) : ":";
			String sRet = "";
			for (BillMetaField oFld : ui.getMetaTable().MetaFields.values()) {
				if (oFld.Expand && oFld.getLinkDataFldKey().equalsIgnoreCase(sTgtField) && 
						oFld.getUILocation() == EBillFieldLocation.ebflDtl) {
					sRet += sSplit + oFld.Key;
				}
			}
			if (sRet.length() > 0) {
				sRet = sRet.substring(1);
			}
			return sRet;
		}
	}
	
	private class BatchSetExpandValueImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int nOldGrid = ui.getActiveGrid();
			int nOldRow = ui.getActiveRow();
			String sSrcKey = VarUtil.toString(paras[1]);
			String sTgtKey = VarUtil.toString(paras[0]);
			BillMetaField tgtFld = ui.getMetaTable().MetaFields.Item(sTgtKey);
			BillMetaField srcFld = ui.getMetaTable().MetaFields.Item(sSrcKey);
			ArrayList<BillMetaField> srclist = new ArrayList<BillMetaField>();
			ArrayList<BillMetaField> tgtlist = new ArrayList<BillMetaField>();
			for (BillMetaField oFld : ui.getMetaTable().getDtlFields(srcFld.GridIndex).values()) {
				if (oFld.Expand && oFld.getLinkDataFldKey().equalsIgnoreCase(srcFld.Key) 
						&& (!oFld.IsExpandSumField)) {
					srclist.add(oFld);
				}
			}
			for (BillMetaField oFld : ui.getMetaTable().getDtlFields(tgtFld.GridIndex).values()) {
				if (oFld.Expand && oFld.getLinkDataFldKey().equalsIgnoreCase(tgtFld.Key)
						&& (!oFld.IsExpandSumField)) {
					tgtlist.add(oFld);
				}
			}
			// The filter value is read once from the source grid's current row, and that row is
			// saved so every copy below reads from it.
			ui.setActiveGrid(srcFld.GridIndex);
			String sSrcFilter = VarUtil.toString(ui.getValue(VarUtil.toString((paras[3]))));
			int nSrcActiveRow = ui.getActiveRow();
			ui.setActiveGrid(tgtFld.GridIndex);
			Object oValue = null;
			// Target rows whose paras[2] column equals the source value receive the source row's
			// values. Rows holding -1 receive the column sums instead, and all other rows are left
			// untouched.
			for (int nTgtRow = ui.getFirstDataRow(tgtFld.GridIndex); nTgtRow <= ui.getLastDataRow(tgtFld.GridIndex); nTgtRow++) {
				ui.setActiveRow(nTgtRow);
				if (VarUtil.toString(ui.getValue(VarUtil.toString((paras[2])))).equalsIgnoreCase(sSrcFilter)) {
					// Source and target expand columns are paired by position, so srclist must
					// hold at least as many fields as tgtlist.
					for (int i = 0; i < tgtlist.size(); i++) {
						ui.setActiveGrid(srcFld.GridIndex);
						ui.setActiveRow(nSrcActiveRow);
						oValue = ui.getValue(srclist.get(i));
						ui.setActiveGrid(tgtFld.GridIndex);
						ui.setActiveRow(nTgtRow);
						if (paras.length > 4) {
							// Unlike SetExpandValue, this wraps the multiplier in parentheses, so
							// "2+1" scales by 3 rather than being added after the product.
							oValue = ui.evaluate(oValue + " * (" + paras[4] + ")", "");
						}
						ui.setValue(tgtlist.get(i).Key, true, true, oValue);
					}
				} else if (VarUtil.toInt(ui.getValue(VarUtil.toString((paras[2])))) == -1) {
					for (int i = 0; i < tgtlist.size(); i++) {
						ui.setActiveGrid(srcFld.GridIndex);
						ui.setActiveRow(nSrcActiveRow);
						oValue = ui.evaluate("uisumvalue(" + srclist.get(i).Key + ")", "");
						ui.setActiveGrid(tgtFld.GridIndex);
						ui.setActiveRow(nTgtRow);
						if (paras.length > 4) {
							oValue = ui.evaluate(oValue + " * (" + paras[4] + ")", "");
						}
						ui.setValue(tgtlist.get(i).Key, true, true, oValue);
					}
				}
			}
			ui.setActiveGrid(nOldGrid);
			ui.setActiveRow(nOldRow);
			return true;
		}
	}

	private class MaxUIGridValueImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			String sFldKey = VarUtil.toString(paras[0]);
			int nOldActiveGrid = ui.getActiveGrid();
			int nActiveGrid = paras.length > 1 ? VarUtil.toInt(paras[1])
					: nOldActiveGrid;
			int nOldActiveRow = ui.getActiveRow();
			ui.setActiveGrid(nActiveGrid);
			int nFirstRow = ui.getFirstDataRow();
			int nLastRow = ui.getLastDataRow();
			Object maxValue = null;
			Object value = null;
			BillFormTableModel2 model = ui.getBillForm().getGrid(nActiveGrid)
					.getModel();
			BillFormRow2 row = null;
			for (int i = nFirstRow; i <= nLastRow; i++) {
				ui.setActiveRow(i);
				row = model.getRowByIndex(i);
				BKBookmark bkmk = row.bookmark;
				// Rows not yet loaded into the grid model are loaded first so that getValue sees
				// their data.
				if (row.isNeedLoadData()) {
					ui.setRowNoShownEtc(nActiveGrid, i, bkmk);
				}

				value = ui.getValue(sFldKey);
				// Returns null when the grid has no data rows, because maxValue starts as null.
				if (CommonUtils.compare(value, maxValue) > 0) {
					maxValue = value;
				}
			}
			ui.setActiveGrid(nOldActiveGrid);
			ui.setActiveRow(nOldActiveRow);
			return maxValue;
		}

	}

	private class GetPasswordStrengthImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			String sPassword = VarUtil.toString(paras[0]);
			Pattern p;
			Matcher m;
			// One point each for a lowercase letter, a digit, an uppercase letter, a character
			// matched by re4, and a length over 8, giving 0 to 5. For example, "abc12345X" scores
			// 4.
			int nLevel = 0;
			String re1 = "([a-z]+)";
			String re2 = "(\\d+)";
			String re3 = "([A-Z]+)";
			String re4 = "[^\u4e00-\u94a5\\w]|\\_";
			p = Pattern.compile(re1, Pattern.DOTALL);
			m = p.matcher(sPassword);
			if (m.find()) {
				nLevel++;
			}
			p = Pattern.compile(re2, Pattern.DOTALL);
			m = p.matcher(sPassword);
			if (m.find()) {
				nLevel++;
			}
			p = Pattern.compile(re3, Pattern.DOTALL);
			m = p.matcher(sPassword);
			if (m.find()) {
				nLevel++;
			}
			p = Pattern.compile(re4, Pattern.DOTALL);
			m = p.matcher(sPassword);
			if (m.find()) {
				nLevel++;
			}
			if (sPassword.length() > 8) {
				nLevel++;
			}
			return nLevel;
		}

	}

	private class setDicFilterImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			String fieldKey = VarUtil.toString(paras[0]);
			BillMetaField oItemFld = ui.getBillDoc().getMetaTable().MetaFields
					.ItemNotNull(fieldKey);
			String itemKey = ui.getItemKey(oItemFld);
			BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(itemKey);
			ControlUnit unit = ui.BFUI().getHeadCtrl(oItemFld.Key);
			// Returns false when the field has no head control, so detail fields are not handled.
			if (unit == null) {
				return false;
			}
			String sFilter = VarUtil.toString(paras[1]);
			IUnitMultiDict unitDict = (IUnitMultiDict) unit.getType();
			IDictionary newDic = null;
			if (metaTable.TableType == EBillTableType.ebttMultiDictionary) {
				newDic = BKDictionarys.getDictInstance(App.getEnv(ui), ui.getItemKey(oItemFld),
						sFilter, "", false);// 多重字典的过滤条件放在第一个过滤参数；
			} else {
				newDic = BKDictionarys.getDictInstance(App.getEnv(ui),
						ui.getItemKey(oItemFld), "", sFilter, false);
			}
			// A new dictionary instance replaces the control's dictionary, and its cached tree is
			// then marked for clearing.
			unitDict.setDictionary(newDic);
			newDic.setNeedClearDicTree(true);
			return true;
		}
	}

	private class getMultiDicFldFilterImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			IDictionary multiDict;
			String fieldKey = VarUtil.toString(paras[0]);
			BillMetaField oItemFld = ui.getBillDoc().getMetaTable().MetaFields.Item(fieldKey);
			IDictionary dic = ui.getDictionary(oItemFld);
			// Non-multi dictionaries yield "", while an empty field value yields null.
			if (dic.isMultiDict() == false) {
				return "";
			}
			// The map is an instance field shared across calls, so it is cleared before each use.
			_IDsMap.clear();
			Object item = ui.getValue(oItemFld);
			if (item == null) {
				return null;
			}
			if (dic instanceof DictionaryMulti) {
				multiDict = (DictionaryMulti) dic;
				if (item instanceof Integer) {
					calcSingleID((DictionaryMulti) multiDict,
							VarUtil.toInt(item));
				} else if (item instanceof Integer[]) {
					Integer[] aIDs = VarUtil.toIntArray(item);
					for (int newID : aIDs) {
						calcSingleID((DictionaryMulti) multiDict, newID);
					}
				}
				String sFilter = "";
				// Produces "layer;id in (ids)" segments joined by ";", for example "2;id in
				// (7,9);3;id in (12)". HashMap iteration leaves the order of layers unspecified.
				for (Map.Entry<Integer, String> entry : _IDsMap.entrySet()) {
					sFilter += ";" + entry.getKey() + ";"
							+ "id in (" + entry.getValue() + ")";
				}
				if (sFilter.length() > 0) {
					sFilter = StringUtil.mid(sFilter, 1);
				}
				return sFilter;
			} else if (dic instanceof DictionaryRelation) {
				multiDict = (DictionaryRelation) dic;
			} else {
				return "";
			}
			if (item instanceof Integer) {
				String sWhere = ((DictionaryRelation) multiDict)
						.getDictWhereClauseByID(VarUtil.toInt(item));
				return sWhere;
			} else if (item instanceof Integer[]) {
				Integer[] aIDs = VarUtil.toIntArray(item);
				String sWhere = ((DictionaryRelation) multiDict)
						.getDictWhereClauseByIDs(aIDs);
				return sWhere;
			}
			return "";
		}

		/**
		 * Adds the node itself and every child returned by getAllChildren, each under its own
		 * layer.
		 */
		private void calcSingleID(DictionaryMulti multiDict, int newID) {
			calcIDsMap(multiDict, multiDict.getPathByNewID(newID));
			Integer[] aPaths = multiDict.getAllChildren(newID);
			for (int i = 0; i < aPaths.length; i++) {
				calcIDsMap(multiDict, multiDict.getPathByNewID(aPaths[i]));
			}
		}

		private HashMap<Integer, String> _IDsMap = new HashMap<Integer, String>();

		/**
		 * infos[0] is taken as the id and infos[1] as the layer. Ids of the same layer are
		 * appended comma-separated, so id 7 and then 9 on layer 2 give "7,9". Paths with no item
		 * infos are skipped.
		 */
		private void calcIDsMap(IDictionary dic, String path) {
			String[] infos = BillUIHelp.getItemInfos(path);
			if (infos == null) {
				return;
			}
			int layerIndex = VarUtil.toInt(infos[1]);
			if (StringUtil.isBlankOrStrNull(_IDsMap.get(layerIndex))) {
				_IDsMap.put(layerIndex, "" + VarUtil.toInt(infos[0]));
			} else {
				_IDsMap.put(layerIndex, _IDsMap.get(layerIndex) + ","
						+ VarUtil.toInt(infos[0]));
			}
		}
	}
}
