package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.CtrlItem;
import com.vellelia.myerp.billmeta.BMCostingMethod;
import com.vellelia.myerp.billmeta.BMCostingMethods;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillUISetting;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.DicTreeInfo;
import com.vellelia.myerp.billui.common.QueryFunctionHelper;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.ui.PeriodManager;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Formula functions for bill viewers, one implementation class per registered function name; each
 * receives the formula's arguments in paras.
 */
public class BillUIFunction implements IUIFunction, IUIFunction2 {
	// 注册函数对应的实现类
	private class DBSQLPreGetValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return QueryFunctionHelper.doDBSQLPreGetValue(App.getEnv(ui), paras);
		}
	}

	private class DBSQLPreImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return QueryFunctionHelper.doDBSQLPre(App.getEnv(ui), paras);
		}
	}

	private class DBQueryPreImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return QueryFunctionHelper.doQueryPre(App.getEnv(ui), paras);
		}
	}

	private class DBQueryImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return QueryFunctionHelper.doQuery(App.getEnv(ui), paras);
		}
	}

	private class GetDicTreeBkmkImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The tree's bookmarks are returned as one comma-separated string.
			return StringUtil.join(ui.getDicTreeInfo(VarUtil.toInt(paras[0])).getBkmks(), ",");
		}
	}

	private class OneCheckedOnly implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ModDictionary.dicGridOneRowChecked(ui, paras[0].toString());
			return true;
		}
	}

	private class DicPropDefItemSet implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ModDictionary.dicPropDefItemSet(ui);
			return true;
		}
	}

	private class TreeDicLoadImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDictionary.treeDicLoad(ui, paras[0].toString());
		}
	}

	private class DicStatusImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDictionary.dicStatus(ui, paras);
		}
	}

	private class TreeDicStatusImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDictionary.treeDicStatus(ui, paras);
		}
	}

	private class DicHasChildImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDictionary.dicHasChild(ui, paras);
		}
	}

	private class DicValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String func, Object[] paras) throws Throwable {
			return ModDictionary.dicValue(App.getEnv(ui), paras);
		}
	}

	private class MtlPropModeChange implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDictionary.dicMtlPropModeChange(ui, paras[0].toString());
		}
	}

	private class MtlPropDefInit implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDictionary.dicMtlPropDefInit(ui);
		}
	}

	private class DicExpandImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Two arguments give a row and a second integer, one argument gives a row only, and
			// none uses the default form.
			if (paras.length == 2) {
				ModDictionary.expandNode(ui, VarUtil.toInt(paras[0]), VarUtil.toInt(paras[1]));
			} else if (paras.length > 0) {
				ModDictionary.expandNode(ui, VarUtil.toInt(paras[0]));
			} else {
				ModDictionary.expandNode(ui);
			}
			return null;
		}
	}

	private class GetDicTreeIDImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Without an argument the active row is used.
			int nRow = (paras.length > 0) ? VarUtil.toInt(paras[0]) : ui.getActiveRow();
			return ModDictionary.getRowID(ui.BFUI(), nRow);
		}
	}

	private class DoDicDeleteImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sFormula = VarUtil.toString(paras[0]);
			String sDesc = VarUtil.toString(paras[1]);
			// The first two arguments are required; the mid-tier flag defaults to false and the ID
			// to 0.
			boolean bRunMid = (paras.length > 2) ? VarUtil.toBoolean(paras[2]) : false;
			int nID = (paras.length > 3) ? VarUtil.toInt(paras[3]) : 0;
			ModDictionary.dicDeleteByID(ui, sFormula, sDesc, bRunMid, nID);
			return true;
		}
	}

	private class GetDicTreeItemKeyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ui.getDicTreeInfo(VarUtil.toInt(paras[0])).getItemKey();
		}
	}

	private class DicFolderSelectImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ("" + paras[0]).indexOf("" + EnumItemMatchMask.eimmBranch) > 0;
		}
	}

	private class DicLeafSelectImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ("" + paras[0]).indexOf("" + EnumItemMatchMask.eimmLeaf) > 0;
		}
	}

	private class DicHasParentIDImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// A missing or blank table key and an unknown table both yield false.
			if (paras.length == 0 || StringUtil.isBlankOrNull(paras[0])) {
				return false;
			}
			BillMetaTable tbl = BillUIHelp.getBillMetaData().MetaTables.Item(VarUtil.toString(paras[0]));
			if (tbl == null) {
				return false;
			}
			BillMetaLinkedTable metaTbl = tbl.getLinkedTable();
			return metaTbl.getDicHasParentID();
		}
	}

	private class GetDicSubIDImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The first argument selects the dictionary tree and the second is the parent ID; the
			// filter and match mask come from that tree.
			DicTreeInfo dicTreeInfo = ui.getDicTreeInfo(VarUtil.toInt(paras[0]));
			String itemKey = dicTreeInfo.getItemKey();
			String sFilter = dicTreeInfo.getDicTreeFilter();
			IDictionary oDic = BKDictionarys.getDictInstance(App.getEnv(ui), dicTreeInfo, false);
			IFilterData filterData = oDic.newFilter(sFilter);
			EnumItemMatchMask eMask = dicTreeInfo.getItemMatchMask();
			int parentID = VarUtil.toInt(paras[1]);
			return ModDictionary.getDicSubID(App.getEnv(ui), itemKey, parentID, filterData, eMask, oDic);
		}
	}

	private class NewDicSubIDImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Arguments are item key, parent ID and filter; unlike GetDicSubIDImpl, no tree is
			// needed and the normal-select mask is always used.
			String itemKey = VarUtil.toString(paras[0]);
			String sFilter = VarUtil.toString(paras[2]);
			IDictionary oDic = BKDictionarys.getDictInstance(App.getEnv(ui), itemKey, "", sFilter, false);
			IFilterData filterData = oDic.newFilter(sFilter);
			// Fixed mask, independent of any tree setting.
			EnumItemMatchMask eMask = EnumItemMatchMask.eimmNormalSelect;
			int parentID = VarUtil.toInt(paras[1]);
			return ModDictionary.getDicSubID(App.getEnv(ui), itemKey, parentID, filterData, eMask, oDic);
		}

	}

	private class DicRefreshImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ui.getBillForm().updateDict(paras[0].toString());
			return true;
		}
	}

	private class HideDicTreeImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Folds the first panel of the main panel, which holds the dictionary tree.
			ui.getBillForm().getPanelContainer().getMainPanel().foldFirstPanel(false);
			return true;
		}
	}

	private class ExistsUIVariableImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ui.getUIVariable().exists(paras[0].toString());
		}
	}

	private class RemoveUIVariableImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Removing an absent variable is not an error; the call returns true either way.
			if (ui.getUIVariable().exists(paras[0].toString())) {
				ui.getUIVariable().remove(paras[0].toString());
			}
			return true;
		}

	}

	private class SetUIVariableImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = paras[0].toString();
			boolean isFromParent = false;
			if (paras.length > 2) {
				isFromParent = VarUtil.toBoolean(paras[2]);
			}
			BillViewer actionUI = ui;
			// A true third argument writes the variable into the parent viewer instead of this
			// one.
			if (isFromParent) {
				actionUI = ui.getBillParent();
			}
			// An existing variable is updated with set; a new one is added with put.
			if (actionUI.getUIVariable().exists(key)) {
				actionUI.getUIVariable().set(key, paras[1]);
			} else {
				actionUI.getUIVariable().put(key, paras[1]);
			}
			return true;
		}
	}

	private class CheckDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BillDocument oDoc = ui.getBillDoc();
			// The result goes into ResultCode, 1 when the data row set has rows and -1 when it is
			// empty; the call itself always returns true.
			oDoc.ResultCode = 1;
			if (oDoc.rstData().bkSize() <= 0) {
				oDoc.ResultCode = -1;
			}
			return true;
		}
	}

	private class CheckBillDateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return pCheckBillDate(ui, paras);
		}
	}

	private class SelectAllDtlImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return pSelectAllDtl(ui, paras);
		}
	}

	private class SelectAllDtlExImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return pSelectAllDtlEx(ui, paras);
		}
	}

	private class CIntUImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BigDecimal d = VarUtil.toBigDecimal(paras[0]);
			int n = 0;
			// Rounds up before truncating: 2.1 gives the int 3, while -2.7 gives -2 and is
			// returned as the double -2.0 from Math.rint.
			d = new BigDecimal(Math.ceil(d.doubleValue()));
			n = d.intValue();
			if (n > 0) {
				return Math.abs(n);
			}
			return Math.rint(n);
		}
	}

	private class GetValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return paras[0].toString();
		}
	}

	private class RowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ui.getActiveRow();
		}
	}

	private class GetBasicScaleImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, final Object[] paras) throws Throwable {
			final BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(paras[0].toString());
			final BillMetaField oMtlFld = oFld.getItemField();
			// An empty unit field yields a scale of 1 without looking up the material.
			if (ui.getValue(paras[0].toString()) == null) {
				return 1;
			}
			final int iUnitID = VarUtil.toInt(ui.getValue(paras[0].toString()));
			// The material field must hold an integer; a material ID of zero or below yields a
			// scale of 1.
			final int nMtlID = Integer.parseInt(ui.getValue(oMtlFld.Key).toString());
			if (nMtlID <= 0) {
				return 1;
			}
			final IDictionary dic = ui.getDictionary(oMtlFld);
			final Object v = dic.getCtlValue(nMtlID, oFld.getItemPropKey(), "Scale");
			if (v != null) {
				final Object[] vv = (Object[]) v;
				if (vv != null && vv.length != 0) {
					int nIdx = -1;
					final Integer[] vvID = (Integer[]) vv[0];
					final Object[] vvScale = (Object[]) vv[1];
					final int count = vvID.length;
					// vvID and vvScale are parallel arrays: the scale for unit vvID[i] is
					// vvScale[i].
					for (int i = 0; i < count; ++i) {
						if (vvID[i].equals(iUnitID)) {
							nIdx = i;
							break;
						}
					}
					if (nIdx >= 0) {
						if (VarUtil.toBigDecimal(vvScale[nIdx]).signum() != 0) {
							return VarUtil.toBigDecimal(vvScale[nIdx]);
						}
					} else if (vvScale.length > 0) {
						return VarUtil.toBigDecimal(vvScale[0]);
					}
				}
			}
			// Reached when the material has no scale data, when the unit's own scale is zero, or
			// when the unit is absent and the scale list is empty.
			throw new Exception("#当前物料的计量单位为0，请检查数据库");
		}
	}
	
	private class DicMidImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, final Object[] paras) throws Throwable {
			int begin = VarUtil.toInt(paras[1]);
			int len = VarUtil.toInt(paras[2]);
			// The formula's start position is one-based and is passed one lower, so a start of 1
			// means the first character.
			return StringUtil.mid(ui.getValue(paras[0].toString()).toString(), begin - 1, len);	
		}
	}

	private class GetAllCostingMethodImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String fun, Object[] para) throws Throwable {
			// 存储计价方法的字符串--格式如下:
			// 名称,Key2ID;名称,Key2ID;...
			String billKey = ui.getMetaKey();
			// Costing methods are read from the metadata of the bill the viewer shows.
			final BMCostingMethods costingMethods = BillUIHelp.getBillMetaData().getMetaDataByBillKey(billKey)
					.getConstingMethods();
			String sRet = "";
			for (final BMCostingMethod oCosting : costingMethods.values()) { // 遍历所有计价方法
				sRet += oCosting.Caption + "," + oCosting.Key2ID + ";";
			}
			if (sRet.length() > 0) {
				sRet.substring(1);
			}
			return sRet;
		}
	}

	private class ValueForMultiUseImpl implements IUIFunctionImpl {
		@Override
		public Object eval(final BillViewer ui, final String f, final Object[] paras) throws Throwable {
			DebugUtil.debug(">BillUIExp.eval.FieldValue:func=" + f);
			String sFldKey = paras[0].toString();
			// Only the part before the first dot is used, so "Field.Sub" reads "Field".
			int nPos = sFldKey.indexOf(".");
			if (nPos != -1) {
				sFldKey = sFldKey.substring(0, nPos);
			}
			// "ID" is matched in any case and read from the head row; a null head ID yields 0.
			if (sFldKey.equalsIgnoreCase("ID")) {
				return (ui.getBillDoc().rstHead().bkGetString("ID") == null) ? 0
						: ui.getBillDoc().rstHead().bkGetString("ID");
			} else if (ui.getBillDoc().getMetaTable().MetaFields.exists(sFldKey)) {
				final BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(sFldKey);
				if (f.equalsIgnoreCase("GETSUBTOTALFIELDVALUE")) {
					if (oFld.FieldType == EBillFieldType.ebftDate) {
						String result = ui.getValue(sFldKey).toString();
						return String.format(result, "yyyy-mm-dd");
					} else {
						return null;
					}
				} else {
					return BillHelper.ConvertValue(ui.getValue(sFldKey), oFld);
				}
			} else {
				DebugUtil.debug(">BillUIExp:[" + sFldKey + "] not imp!");
				// Keys that are neither ID nor a field of the bill's table yield false.
				return false;
			}
		}
	}

	private class GetFirstCombValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(final BillViewer ui, final String f, final Object[] paras) throws Throwable {
			Object value = null;
			BillForm uiForm = ui.getBillUIForm().getBillForm();
			Object key = paras[0];
			ArrayList<CtrlItem> list = uiForm.getItemSet(key.toString(), -1);
			CtrlItem item = null;
			int count = list.size();
			if (list != null && count > 0) {
				// Defaults to the first item's value; an item whose value is "-9999" takes
				// precedence wherever it occurs.
				item = list.get(0);
				value = item.value;
				for (int i = 0; i < count; i++) {
					item = list.get(i);
					if (item.value.toString().equals("-9999")) {
						value = item.value;
						return value;
					}
				}
			}
			// Null when the item set is empty.
			return value;
		}
	}

	private class GetNativeCurrencyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(final BillViewer ui, final String f, final Object[] paras) throws Throwable {
			final Env env = App.getEnv(ui);
			// The presence of a "SysInfo" bill selects the ERA lookup; otherwise the value is
			// cached in BillUISetting.
			final boolean isERA = BillUIHelp.getBillMetaData().MetaBills.exists("SysInfo");
			final int nativeCurrency;
			if (isERA) {
				nativeCurrency = VarUtil.toInt(ui.evaluateUIExp("ERAF_GetSysInfo({CurrentCurrencyId})"));
			} else {
				final BillUISetting setting = BillUISetting.getInstance();
				final Object o = setting.getValue(BillUISetting.KEY_BASEINF_HOMECURRENCY);
				if (o == null) {
					String rtn = BKMSysBase.SysProperty_GetProperty("HomeCurrencyID", "Public", env);
					if (rtn != null && rtn.length() != 0) {
						nativeCurrency = VarUtil.toInt(rtn);
					} else {
						nativeCurrency = 0;
					}
					// The result is cached even when it is 0, so a missing property is read only
					// once per setting instance.
					setting.setValue(BillUISetting.KEY_BASEINF_HOMECURRENCY, nativeCurrency);
				} else {
					nativeCurrency = VarUtil.toInt(o);
				}
			}
			return nativeCurrency;
		}
	}

	private class GetKjqSourceImpl implements IUIFunctionImpl {
		@Override
		public Object eval(final BillViewer ui, final String f, final Object[] paras) throws Throwable {
			final PeriodManager instance = PeriodManager.getInstance();
			final BKRowSet allPeriods = instance.getAllPeriod(ui);
			if (allPeriods != null && allPeriods.bkSize() > 0) {
				String sTemp = "";
				// Each period ID appears twice, as value and caption: IDs 3 and 4 give "3,3;4,4;"
				// before the trailing ';' is cut.
				for (allPeriods.bkBeforeFirst(); allPeriods.bkNext(); sTemp = sTemp + allPeriods.bkGetInt("ID") + ","
						+ allPeriods.bkGetInt("ID") + ";") {
				}
				if (sTemp.length() > 0) {
					return sTemp.substring(0, sTemp.length() - 1);
				}
			}
			// Null when there are no periods.
			return null;
		}
	}

	private class GetCaptionByBillTypeImpl implements IUIFunctionImpl {
		@Override
		public Object eval(final BillViewer ui, final String f, final Object[] paras) throws Throwable {
			// A numeric argument is read as a table ID and mapped to its bill's caption; when no
			// bill is found the ID text itself is returned.
			final boolean value = StringUtil.isNumeric(paras[0]);
			if (value) {
				String lTableID = String.valueOf(paras[0]);
				final String sMetaTableKey;
				final BillMetaData billMetaData = BillUIHelp.getBillMetaData();
				sMetaTableKey = billMetaData.MetaTables.getBillKeyByID(VarUtil.toInt(paras[0]));
				if (sMetaTableKey.length() != 0 && billMetaData.MetaTables.exists(sMetaTableKey)) {
					lTableID = ((BillMetaTable) billMetaData.MetaTables.Item(sMetaTableKey)).Caption;
				}
				return lTableID;
			} else {
				// Non-numeric arguments are returned unchanged.
				return paras[0];
			}
		}
	}

	private class GetCaptionByBillKeyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(final BillViewer ui, final String f, final Object[] paras) throws Throwable {
			final String billKey = VarUtil.toString(paras[0]);
			final BillMetaData billMetaData = BillUIHelp.getBillMetaData();
			final BillMetaTable metaTable = billMetaData.MetaTables.Item(billKey);
			if (metaTable != null) {
				return metaTable.Caption;
			}
			// An unknown bill key yields an empty string, not null.
			return "";
		}
	}

	private class SetDicTreeBkmkImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The first argument selects the tree and the second is the new bookmark text.
			ui.getDicTreeInfo(VarUtil.toInt(paras[0])).setBkmks(VarUtil.toString(paras[1]));
			return true;
		}

	}

}
