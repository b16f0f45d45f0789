package com.vellelia.myerp.ui.ERAFinanceUI;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class UIFormula implements IUIFunction {
	private static HashMapKeyIgnoreCase<BKRowSet> cachedRowSets = new HashMapKeyIgnoreCase<BKRowSet>();

	private boolean pBalCheck4YEControl(BillViewer ui, int lngCurPeriodID) throws Throwable {
		Env env = App.getEnv(ui);
		String strErr = "";
		String skey =null ;
		HashMap<String, Double> map = new HashMap<String, Double>();
		boolean bTemp = false;
		BKRowSet rstCur = ui.getBillDoc().rstData();
		if (rstCur.bkSize() == 0)
			return true;
		boolean bStop = VariantConvertor.toBool(ui.getValue("stop"));
			
		//未设置约束时使用的最大/最小值
		double dMax = 99999999;
		double dMin = -99999999;

		// The leading comma leaves index 0 empty, so an Ana value of 1 to 6 picks its dimension
		// name directly (1 is Material, 6 is Item), and Ana 0 means the row has no analysis item.
		String[] aAssKey = ",Material,WareHouse,Employee,Dealer,Department,Item".split(",");
		for (rstCur.bkFirst(); !rstCur.bkIsAfterLast(); rstCur.bkNext()) {
			int lngAccountID = rstCur.bkGetInt("Account");
			int lAna = rstCur.bkGetInt("Ana");
			int lAnaDefaultValue = lAna == 0 ? 0 : rstCur.bkGetInt(aAssKey[lAna]);
			// Key is account_ana_value, for example 1001_2_57; the account-level row of the same
			// account has the key 1001_0_0.
			skey = lngAccountID + "_" + lAna + "_" + lAnaDefaultValue;
			String sCode = VariantConvertor.toString(ui
					.evaluateUIExp("GetItemPropByID(Account," + lngAccountID + ",Code)"));
			String sName = VariantConvertor.toString(ui
					.evaluateUIExp("GetItemPropByID(Account," + lngAccountID + ",Name)"));
			if (map.containsKey(skey)) {
				strErr = "科目控制设置错误:‘" + sCode + " " + sName + "’科目及其分析点设置了多条记录,请修正!";
				throw new BKError(strErr);
			}

			// The bare key only marks the row as present; its limits are stored under the key plus
			// UpperLimit_n or LowerLimit_n, with n from 1 to 3.
			map.put(skey, 0.0D);
			// When Control_n is not 1 the bound falls back to plus or minus 99999999, so an unset
			// bound never fails the containment checks below.
			map.put(skey + "UpperLimit_" + 1, rstCur.bkGetInt("Control_" + 1) == 1 ? rstCur.bkGetDouble("UpperLimit_"
					+ 1) : dMax);
			map.put(skey + "UpperLimit_" + 2, rstCur.bkGetInt("Control_" + 2) == 1 ? rstCur.bkGetDouble("UpperLimit_"
					+ 2) : dMax);
			map.put(skey + "UpperLimit_" + 3, rstCur.bkGetInt("Control_" + 3) == 1 ? rstCur.bkGetDouble("UpperLimit_"
					+ 3) : dMax);

			map.put(skey + "LowerLimit_" + 1, rstCur.bkGetInt("Control_" + 1 + "_1") == 1 ? rstCur.bkGetDouble("LowerLimit_"
					+ 1) : dMin);
			map.put(skey + "LowerLimit_" + 2, rstCur.bkGetInt("Control_" + 2 + "_1") == 1 ? rstCur.bkGetDouble("LowerLimit_"
					+ 2) : dMin);
			map.put(skey + "LowerLimit_" + 3, rstCur.bkGetInt("Control_" + 3 + "_1") == 1 ? rstCur.bkGetDouble("LowerLimit_"
					+ 3) : dMin);
		}


		for (rstCur.bkFirst(); !rstCur.bkIsAfterLast(); rstCur.bkNext()) {
			int lngAccountID = rstCur.bkGetInt("Account");
			int lAna = rstCur.bkGetInt("Ana");
			int lAnaDefaultValue = lAna == 0 ? 0 : rstCur.bkGetInt(aAssKey[lAna]);
			skey = lngAccountID + "_" + lAna + "_" + lAnaDefaultValue;

			String sDictName = null;
			String sCode = VariantConvertor.toString(ui
					.evaluateUIExp("GetItemPropByID(Account," + lngAccountID + ",Code)"));
			String sName = VariantConvertor.toString(ui
					.evaluateUIExp("GetItemPropByID(Account," + lngAccountID + ",Name)"));

			String sParentKey = null;
			//与上层汇总项检查数据是否正确:即所有上级都符合最小/大值的包含规则
			//与上级检查
			sParentKey = lngAccountID + "_" + 0 + "_" + 0;
			// A detail row's six bounds must lie inside those of the account-level row of the same
			// account.
			if (!skey.equalsIgnoreCase(sParentKey) && map.containsKey(sParentKey)  ) {
				bTemp = map.get(sParentKey + "UpperLimit_1") >= map.get(skey + "UpperLimit_1")
						&& map.get(sParentKey + "UpperLimit_2") >= map.get(skey + "UpperLimit_2")
						&& map.get(sParentKey + "UpperLimit_3") >= map.get(skey + "UpperLimit_3")
						&& map.get(sParentKey + "LowerLimit_1") <= map.get(skey + "LowerLimit_1")
						&& map.get(sParentKey + "LowerLimit_2") <= map.get(skey + "LowerLimit_2")
						&& map.get(sParentKey + "LowerLimit_3") <= map.get(skey + "LowerLimit_3");
				if (!bTemp) {
					strErr = "科目控制设置错误:‘" + sCode + " " + sName + "’明细节点与汇总节点的数据不对应,请修正!";
					throw new BKError(strErr);
				}
			}
			if (lAna > 0 && lAnaDefaultValue > 0) {
				sDictName = aAssKey[lAna];
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), sDictName);
				// Walks up the dictionary parents until an ID of 0 or less comes back; every
				// ancestor that has its own row must enclose this row's bounds.
				while (lAnaDefaultValue > 0) {
					lAnaDefaultValue = Integer.valueOf(dic.getParentID(lAnaDefaultValue));
					sParentKey = lngAccountID + "_" + lAna + "_" + lAnaDefaultValue;
					if (map.containsKey(sParentKey)) {
						bTemp = map.get(sParentKey + "UpperLimit_1") >= map.get(skey + "UpperLimit_1")
								&& map.get(sParentKey + "UpperLimit_2") >= map.get(skey + "UpperLimit_2")
								&& map.get(sParentKey + "UpperLimit_3") >= map.get(skey + "UpperLimit_3")
								&& map.get(sParentKey + "LowerLimit_1") <= map.get(skey + "LowerLimit_1")
								&& map.get(sParentKey + "LowerLimit_2") <= map.get(skey + "LowerLimit_2")
								&& map.get(sParentKey + "LowerLimit_3") <= map.get(skey + "LowerLimit_3");
						if (!bTemp) {
							strErr = "科目控制设置错误:‘" + sCode + " " + sName + "’明细节点与汇总节点的数据不对应,请修正!";
							throw new BKError(strErr);
						}
					}
				}
			}
		}
		/***********End  检查大小值约束的合法性**************************************/

		/************************************************************************************
		 * 以下为实际数据大小与约束制颗粒度检查	
		 */

		String sSQL, sWhere;
		BKRowSet rsttemp;
		for (rstCur.bkFirst(); !rstCur.bkIsAfterLast(); rstCur.bkNext()) {
			int lngAccountID = rstCur.bkGetInt("Account");
			int lAna = rstCur.bkGetInt("Ana");
			int lAnaDefaultValue = lAna == 0 ? 0 : rstCur.bkGetInt(aAssKey[lAna]);
			skey = lngAccountID + "_" + lAna + "_" + lAnaDefaultValue;
			String sCode = VariantConvertor.toString(ui
					.evaluateUIExp("GetItemPropByID(Account," + lngAccountID + ",Code)"));
			String sName = VariantConvertor.toString(ui
					.evaluateUIExp("GetItemPropByID(Account," + lngAccountID + ",Name)"));
			double dTempTotal = 0;
			//检查上下限卡控

		
			sSQL = "select " + ModFormula.SQLISNULL("Sum(NativeMONEY_E)",  "0", env) + " as Temp_Col from ERA_nBalance d ";
			sWhere = "where corpid=" + env.getCorpID() + " and PeriodID=" + lngCurPeriodID + " and d.AccountID="
					+ lngAccountID;
			// The analysis filter column is the dimension name plus "id", for example Materialid,
			// and is reached through ERA_BalAssProperty.
			if (lAna > 0 && lAnaDefaultValue > 0) {
				sSQL += " Join ERA_BalAssProperty h on d.AccountID=h.AccountID and d.AssProperty=h.AssProperty ";
				sWhere += " and " + aAssKey[lAna] + "id=" + lAnaDefaultValue;
			}
			sSQL += sWhere;

			rsttemp = BillMidLib.MBillContext_DBQuery(sSQL, env);
			if (rsttemp.bkSize() > 0) {
				rsttemp.bkFirst();
				dTempTotal = rsttemp.bkGetDouble("Temp_Col");
				bTemp = dTempTotal >= map.get(skey + "LowerLimit_" + 3)
						&& dTempTotal <= map.get(skey + "UpperLimit_" + 3);

				if (!bTemp) {
					strErr = "科目控制设置错误:‘" + sCode + " " + sName + "’本期余额数据("+ VariantConvertor.toDouble(dTempTotal) +")不在设置的范围["
							+  VariantConvertor.toDouble(map.get(skey + "LowerLimit_" + 3)) + "," + VariantConvertor.toDouble( map.get(skey + "UpperLimit_" + 3)) + "]内,请修正!";
					// An upper limit left at the default is shown to the user as ∞ instead of its
					// number.
					strErr= strErr.replaceAll(String.valueOf(dMax), "∞" );
					// Without stop the message is only kept in strErr and the loop goes on, so a
					// later failure overwrites an earlier one.
					if (bStop)
						throw new BKError(strErr);
				}
			}

			int lDirection = VariantConvertor.toInt(ui.evaluateUIExp("GetItemPropByID(Account," + lngAccountID
					+ ",Direction)"));
			// 查询科目的方向，来匹配是将借方/贷方资取出.

			sSQL = "select " + ModFormula.SQLISNULL("Sum(" + (lDirection == 1 ? "NativeMONEY_I" : "NativeMONEY_O") + ")",  "0", env) + " as Temp_Col from ERA_nBalance d ";
			sWhere = "where corpid=" + env.getCorpID() + " and PeriodID=" + lngCurPeriodID + " and d.AccountID="
					+ lngAccountID;
			if (lAna > 0 && lAnaDefaultValue > 0) {
				sSQL += " Join ERA_BalAssProperty h on d.AccountID=h.AccountID and d.AssProperty=h.AssProperty ";
				sWhere += " and " + aAssKey[lAna] + "id=" + lAnaDefaultValue;
			}
			sSQL += sWhere;

			rsttemp = BillMidLib.MBillContext_DBQuery(sSQL, env);
			if (rsttemp.bkSize() > 0) {
				rsttemp.bkFirst();
				dTempTotal = rsttemp.bkGetDouble("Temp_Col");
				bTemp = dTempTotal >= map.get(skey + "LowerLimit_" + 2)
						&& dTempTotal <= map.get(skey + "UpperLimit_" + 2);
				if (!bTemp) {
					strErr = "科目控制设置错误:‘" + sCode + " " + sName + "’本期余额数据("+  VariantConvertor.toDouble(dTempTotal) +")不在设置的范围["
							+  VariantConvertor.toDouble(map.get(skey + "LowerLimit_" + 2))  + "," + VariantConvertor.toDouble(map.get(skey + "UpperLimit_" + 2)) + "]内,请修正!";
					strErr= strErr.replaceAll(String.valueOf(dMax), "∞" );
					if (bStop)
						throw new BKError(strErr);
				}
			}
		}

		if (strErr.length() > 0) {
			if (bStop)
				throw new BKError(12345, "", "科目余额设置错误" + strErr);
			if (App.isWebMid()) {
				// 转义后放入脚本字符串
				String sJsErr = strErr.replace("\\", "\\\\").replace("\"", "\\\"");
				App.addJavascriptList(ContextUtil.getContext(), "Ext.Msg.alert(\"警告\",\"" + sJsErr + "\")");
				// On the web middle tier the warning goes to the browser script and the Swing
				// dialog is skipped.
				return true;
			}
			JOptionPaneEx.showMessageDialog(null, App.t(strErr));
		}
		return true;

	}

	/**
	 * paras holds the field, cache key, SQL, filter, an optional first-row-only flag and optional
	 * index fields. The SQL runs only the first time a key is seen. The cache is static, ignores
	 * key case and is never cleared here.
	 */
	private Object pGetValueFromCachedData(Object[] paras, Env env) throws Throwable {
		Object result = null;
		String sSQL = null;
		String sKey = null;
		boolean bJustFirstRstValue = false;
		int iType = 0;
		String sFldName = VariantConvertor.toString(paras[0]);

		sKey = VariantConvertor.toString(paras[1]);

		if (cachedRowSets.containsKey(sKey) == false) {
			sSQL = VariantConvertor.toString(paras[2]);
			// The presence check sits outside the lock, so two callers can both run the query, and
			// the later put wins.
			synchronized (cachedRowSets) {
				cachedRowSets.put(sKey, BillMidLib.MBillContext_DBQuery(sSQL, true, false, env));
			}
		}
		BKRowSet rst = cachedRowSets.get(sKey);
		String indexFields = null;
		if (paras.length > 5)
			indexFields = VariantConvertor.toString(paras[5]);

		BKBookmark[] bkmks = rst.setFilter(VariantConvertor.toString(paras[3]), indexFields);

		int iIndex = rst.findColumn(sFldName);
		iType = rst.getMetaData().getColumnType(iIndex);

		if (bkmks != null && bkmks.length > 0) {
			if (paras.length > 4)
				bJustFirstRstValue = (VariantConvertor.toInt(paras[4]) == 1)
						|| (VariantConvertor.toString(paras[4]).toLowerCase().equals("true"));

			if (bJustFirstRstValue) {
				result = rst.bkGetObject(bkmks[0], VariantConvertor.toString(paras[0]));
			} else {
				for (BKBookmark bkmk : bkmks) {
					// JDBC codes INTEGER, SMALLINT, DOUBLE, DECIMAL and NUMERIC are summed over
					// the matched rows. Other types are joined with ";".
					if (iType == 4 || iType == 5 || iType == 8 || iType == 3 || iType == 2) {
						if (result == null)
							result = 0;
						result = VariantConvertor.toDouble(result)
								+ VariantConvertor.toDouble(rst.bkGetObject(bkmk, sFldName));
					} else {
						// 字符串/日期型缺省使用分号连接符
						if (result == null)
							result = "";
						result = VariantConvertor.toString(result) + ";"
								+ VariantConvertor.toString(rst.bkGetObject(bkmk, sFldName));
					}
				}
				// Drops the separator added before the first value, so ";a;b" becomes "a;b".
				if (VariantConvertor.toString(result).substring(0, 1).equalsIgnoreCase(";"))
					result = VariantConvertor.toString(result).substring(1);
			}
		} else {
			// With no matching rows the listed numeric types give 0 and everything else gives "".
			if (iType == 4 || iType == 5 || iType == 8 || iType == 3)
				result = 0;
			else
				result = "";
		}
		return result;
	}

	/**
	 * Ranges sorted by beforestart must be contiguous: each beforestart equals the previous
	 * beforeend plus 1, for example 1-30 followed by 31-60. No rows gives true.
	 */
	private boolean pCheckZhanglingVariants(Env env) throws SQLException {
		boolean br = true;
		int i = 0;
		int lBeforeStart = 0;
		int lBeforeEnd = 0;
		String sSQL = "select id,beforestart,beforeend from era_zhanglingvariants where id>0 and corpid="
				+ env.getCorpID() + " order by beforestart";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if (rst.bkSize() > 0)
			rst.bkBeforeFirst();

		while (rst.bkNext()) {
			if (i == 0) {
				lBeforeEnd = rst.bkGetInt("beforeend");
			} else {
				lBeforeStart = rst.bkGetInt("beforestart");
				if (lBeforeStart != lBeforeEnd + 1)
					return false;
				lBeforeEnd = rst.bkGetInt("beforeend");
			}
			i++;
		}
		return br;
	}

	/**
	 * Every value in sValues must occur in the grid column. Each value in sJustOnceValue may occur
	 * at most once. An empty grid gives false. The rowset status is restored on every return path
	 * that walks the rows.
	 */
	private Boolean pCheckValueAtLeastInGrid(BillViewer oUIDoc, String sFldKey, String sValues, String sJustOnceValue)
			throws Throwable {
		Boolean bCheckValueAtLeastInGrid = false;
		String[] aValues = StringUtil.split(sValues, ",");
		BillMetaField oFld = oUIDoc.getMetaTable().MetaFields.Item(sFldKey);
		String sDBColumnName = oFld.DBColumnName;

		BKRowSet rst = oUIDoc.getBillDoc().getRst(oFld.getDBLocation());
		String sCurValue = "";
		String rstStatus = rst.getRowSetStatus();
		if (rst != null && rst.bkSize() > 0) {
			rst.bkFirst();
			for (int m = 0; m < rst.bkSize(); m++) {
				// Builds ";v1;v2;" so that a match on ";x;" cannot hit part of a longer value.
				sCurValue = sCurValue + ";" + rst.bkGetString(sDBColumnName);
				rst.bkNext();
			}
			if (sCurValue.length() > 0)
				sCurValue += ";";
			for (int m = 0; m < aValues.length; m++) {
				if (aValues[m].length() > 0) {
					if (StringUtil.instr(sCurValue, ";" + aValues[m] + ";") == -1) {
						rst.setRowSetStatus(rstStatus);
						return false;
					}
				}
			}
			// 检查多值
			if (sJustOnceValue.length() > 0) {
				String[] aJustOnceValues = StringUtil.split(sJustOnceValue, ",");
				for (int m = 0; m < aJustOnceValues.length; m++) {
					if (aJustOnceValues[m].length() > 0) {
						// Searches only the text after the first occurrence; a second hit means a
						// duplicate.
						String sTemp = StringUtil.mid(sCurValue, StringUtil.instr(sCurValue,
								";" + aJustOnceValues[m] + ";")
								+ aJustOnceValues[m].length() + 1);
						if (StringUtil.instr(sTemp, ";" + aJustOnceValues[m] + ";") > -1) {
							rst.setRowSetStatus(rstStatus);
							return false;
						}
					}
				}
			}
			rst.setRowSetStatus(rstStatus);
			bCheckValueAtLeastInGrid = true;
		}

		return bCheckValueAtLeastInGrid;
	}

	/**
	 * para holds the table, colon-separated columns, the delete condition and the select whose
	 * rows are inserted. Fewer than 4 entries or an empty condition returns false, because the
	 * delete would otherwise have no where clause.
	 */
	private Boolean ERAF_UpdateAssetDepInfo(BillViewer oUIDoc, Object[] para) {
		if (para.length < 4)
			return false;
		try {

			Env env = App.getEnv(oUIDoc);
			String sTableName = VariantConvertor.toString(para[0]);
			String[] aCols = StringUtil.split(VariantConvertor.toString(para[1]), ":");
			Boolean bHasBillDtlID = false;
			String sColNames = "";
			for (int i = 0; i < aCols.length; i++) {
				if (aCols[i].equalsIgnoreCase("BILLDTLID") && !bHasBillDtlID)
					bHasBillDtlID = true;
				sColNames += "," + aCols[i] + "";
			}
			sColNames = sColNames.length() > 0 ? StringUtil.mid(sColNames, 1) : "";
			String sWhereClause = VariantConvertor.toString(para[2]);
			if (sWhereClause.length() == 0)
				return false;

			String sSQL = VariantConvertor.toString(para[3]);

			ArrayList<String> aSQL = new ArrayList<String>();
			aSQL.add("delete from " + sTableName + " where " + sWhereClause);

			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);

			int iCount = rst.bkSize();
			int lNewID = -1;
			// A block of iCount IDs is requested; row k gets lNewID + k for BILLDTLID, and NO gets
			// the 1-based row number.
			if (bHasBillDtlID)
				lNewID = BKMSysBase.SysAutoNumber_requestID("BILL", iCount, env);

			iCount = 0;
			for (rst.bkFirst(); !rst.bkIsAfterLast(); rst.bkNext()) {
				String sValues = "";
				sSQL = "insert into " + sTableName + "(" + sColNames + ") Values(";
				for (int i = 0; i < aCols.length; i++) {
					String sFldValue = "";
					if (aCols[i].equalsIgnoreCase("BILLDTLID"))
						sFldValue = VariantConvertor.toString(lNewID + iCount);
					else if (aCols[i].equalsIgnoreCase("NO"))
						sFldValue = VariantConvertor.toString(iCount + 1);
					else {
						sFldValue = rst.bkGetString(aCols[i]);
						int oType = rst.getMetaData().getColumnType(rst.getColumIndexByColumnName(aCols[i]));
						// CHAR and VARCHAR values are quoted with inner quotes doubled; other
						// types are written as the select returned them.
						if ((oType == Types.VARCHAR || oType == Types.CHAR) && sFldValue != null)
							sFldValue = "'" + sFldValue.replace("'", "''") + "'";
						else if (oType == Types.VARCHAR || oType == Types.CHAR)
							sFldValue = "'" + sFldValue + "'";
					}
					sValues = sValues.length() > 0 ? sValues + "," + sFldValue : sFldValue;
				}
				sSQL += sValues + ")";
				aSQL.add(sSQL);
				iCount++;
			}
			// 执行SQL
			for (int i = 0; i < aSQL.size(); i++) {
				if (aSQL.get(i).length() > 0)
					BillMidLib.MBillContext_DBQuery(aSQL.get(i), false, true, env);
			}
			return true;
		} catch (Throwable t) {
			// Any failure is rethrown as a BKError that keeps only the message.
			throw new BKError(12345, "ERAF_UpdateAssetDepInfo", t.getMessage());
		}
	}
}
