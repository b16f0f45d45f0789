/*
 * Loads every bill type whose CP_BillType status is 0 or 1 into static memory and answers lookups
 * about one bill type by its ID. Each public lookup first calls GetAllBillType, which does work
 * only while the ID-to-index map is null. When it does load, it reads the bill-type rows and then
 * attaches check rules, quote setups, case row triggers and edit-scheme fields, and registers each
 * quote setup as a push setup on its source types. The cache is shared by every caller and kept
 * until ReloadAllBillType, the constructor or a failed load clears it. The UI helpers work on a
 * BillViewer: they evaluate check-rule expressions, enable fields by edit scheme and role rights,
 * run row triggers and sync the audit date. Two helpers keep GP_Corporation and the Corporation
 * dictionary cache in step with the screen being saved or deleted.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EFieldRightType;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import javax.swing.JOptionPane;

public class mdlBillType {
	/**
	 * Maps a bill-type ID to its index in ArraytBillType; null means not loaded, and that null is
	 * the only signal GetAllBillType checks before reloading.
	 */
	private static HashMap<Integer, Integer> oColBillType = null;
	/**
	 * One entry per loaded row, in query order; stays null when the query returns no rows, even
	 * though the map is then non-null and empty.
	 */
	private static TypeBillType[] ArraytBillType = null;
	/**
	 * Entries of the B_SetBillKeyByType parameter; each is split on commas into a bill key (part
	 * 0) and a filter for IsInBillTypeByID (part 1).
	 */
	private static String[] maBillKeyByType = null;
	/**
	 * Number of usable entries in maBillKeyByType; the parameter is parsed again only while this
	 * is zero or less.
	 */
	private static int mlBillKeyByTypeCount = 0;

	/**
	 * Clears the static caches for the whole class, not just this instance, so the next lookup by
	 * any caller reloads from the database.
	 */
	public mdlBillType() {
		oColBillType = null;
		ArraytBillType = null;
		maBillKeyByType = null;
		mlBillKeyByTypeCount = 0;
	}

	/**
	 * Returns the cached name, or "" when the ID is not positive or not loaded.
	 */
	public static String GetBillTypeByID(Env env, int BillTypeID) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			return T.refValue.getName();
		}
		return "";
	}

	/**
	 * Linear scan by code; the size check also covers an empty load, where ArraytBillType is null.
	 * Returns the first matching ID, or -1.
	 */
	public static int GetBillTypeIDByCode(Env env, String sCode) throws Throwable {
		GetAllBillType(env);
		if (oColBillType.size() > 0) {
			for (int i = 0; i < ArraytBillType.length; i++) {
				if (Objects.equals(ArraytBillType[i].getCode(), sCode)) {
					return ArraytBillType[i].getID();
				}
			}
		}
		return -1;
	}

	public static Boolean CheckBussType(Env env, int BillTypeID, String sValue) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			// Both strings are wrapped in commas so only whole tokens match: token "1" against
			// "11,2" becomes ",1," within ",11,2,", which is not found.
			if (("," + sValue + ",").indexOf("," + T.refValue.getBussType().toString() + ",") >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An unknown ID gets ebtStock, not null, so callers cannot tell a missing type from a stock
	 * type.
	 */
	public static EnumBusinessType GetBussType(Env env, int BillTypeID) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			return T.refValue.getBussType();
		}
		return EnumBusinessType.ebtStock;

	}

	public static Boolean CheckEssence(Env env, int BillTypeID, int iEssence) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			// A type whose essence is eemBoth passes for any requested essence.
			return T.refValue.getEssence() == EnumEssenceMode.valueOf(iEssence)
					|| T.refValue.getEssence() == EnumEssenceMode.eemBoth;

		}
		return false;
	}

	/**
	 * -1 stands for an unknown ID, not for a stored value.
	 */
	public static int GetCaseGroupID(Env env, int BillTypeID) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			return T.refValue.getCaseGroupID();
		}
		return -1;
	}

	/**
	 * True when the type's case group has at least one qualifying child group or when any of the
	 * listed statistical-group codes matches; an unknown ID is false without querying.
	 */
	public static Boolean TabVisibleByCGStatis(Env env, int BillTypeID, String sStatisticalGroup) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			if (pGetBillTypeCGCount(env, T.refValue.getCaseGroupID()) > 0
					|| pGetBillTypeStatisticalGroupCount(env, sStatisticalGroup) > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * para[0] is the bill-type ID and the optional para[1] a status filter, 0 meaning any positive
	 * status; with statuses {0,2}, a filter of 0 gives true through the 2, and a filter of 3 gives
	 * false.
	 */
	public static Boolean HasQuoteSetup(Env env, Object[] para) throws Throwable {
		int BillTypeID = VariantConvertor.toInt(para[0]);
		int iQuoteStatus = 0;
		if (para.length > 1)
			iQuoteStatus = VariantConvertor.toInt(para[1]);
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			if (T.refValue.getArrayCount() > 0) {
				TypeQuoteSetup[] tSetup = T.refValue.getArrayQuoteSetup();
				for (int i = 0; i < T.refValue.getArrayCount(); i++) {
					if (tSetup[i].getQuoteStatus() > 0) {
						if (iQuoteStatus == 0 || tSetup[i].getQuoteStatus() == iQuoteStatus) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * On success the caller's tSetup receives the type's quote-setup array and the count is
	 * returned; when there are none, tSetup is left untouched and 0 is returned.
	 */
	public static int GetQuoteSetup(Env env, int BillTypeID, RefParameter<TypeQuoteSetup[]> tSetup) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			if (T.refValue.getArrayCount() > 0) {
				tSetup.refValue = T.refValue.getArrayQuoteSetup();
				return T.refValue.getArrayCount();
			}
		}

		return 0;
	}

	public static Boolean RunCheckRule(BillViewer oUIDoc, int BillTypeID) throws Throwable {
		// lUseFor 0 makes every rule run, whatever its UseFor value.
		return RunCheckRule(oUIDoc, BillTypeID, 0);
	}

	/**
	 * Every applicable rule expression must evaluate true. When lUseFor is positive, only rules
	 * whose UseFor equals it or equals 3 run. Failing rules with a description add a line to the
	 * message, and if the message is non-empty the method throws instead of returning false. It
	 * returns false quietly only when every failing rule has an empty description.
	 */
	public static Boolean RunCheckRule(BillViewer oUIDoc, int BillTypeID, int lUseFor) throws Throwable {
		String sErr = "";
		Boolean bErr = false;
		GetAllBillType(App.getEnv(oUIDoc));
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		Boolean bRunCheckRule = true;
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			if (T.refValue.getCheckRuleCount() > 0) {
				for (int i = 0; i < T.refValue.getCheckRuleCount(); i++) {
					TypeCheckRule oCheckRule = T.refValue.getArrayCheckRule()[i];
					// Reset per rule so a rule skipped by the UseFor filter counts as passing and
					// adds no message.
					bErr = true;
					// Rules with empty expression text are skipped entirely.
					if (oCheckRule.getRule().length() > 0) {
						if (lUseFor > 0) {
							if (oCheckRule.getUseFor() == lUseFor || oCheckRule.getUseFor() == 3) {
								bErr = VariantConvertor.toBoolean(oUIDoc.evaluateUIExp(oCheckRule.getRule()));
								// The overall result is the AND of all evaluated rules; evaluation
								// continues after a failure so that every failing rule is
								// reported.
								bRunCheckRule = bRunCheckRule && bErr;
							}
						} else {
							bErr = VariantConvertor.toBoolean(oUIDoc.evaluateUIExp(oCheckRule.getRule()));
							bRunCheckRule = bRunCheckRule && bErr;
						}
						if (!bErr) {
							String sDescription = oCheckRule.getRuleDescription();
							if (sDescription.length() > 0) {
								// 检测失败时显示的提示
								sErr = sErr + oCheckRule.getCode() + " " + oCheckRule.getName() + "," + oCheckRule.getRule();
								// When IsFormula accepts the description, its first character is
								// dropped and the rest is evaluated as a UI expression; otherwise
								// the text is used as is.
								if (BillNormal.IsFormula(sDescription)) {
									sDescription = StringUtil.mid(sDescription, 1);
									sErr = sErr + "," + oUIDoc.evaluateUIExp(sDescription) + "\r\n";
								} else {
									sErr = sErr + "," + sDescription + "\r\n";
								}
							}
						}
					}
				}
			}
		}
		// Failure messages are built only from rules that have descriptions, so the exception
		// carries all of them at once.
		if (!bRunCheckRule && sErr.length() > 0)
			throw new RuntimeException(sErr);
		return bRunCheckRule;
	}

	/**
	 * IDs of 0 or less are rejected without a lookup. For an unknown ID, get returns null and
	 * unboxing it into int throws a NullPointerException, which the catch turns into false.
	 */
	private static Boolean pGetBillTypeByIndex(int BillTypeID, RefParameter<TypeBillType> T) {
		try {
			int lIndex = 0;
			if (BillTypeID > 0) {
				lIndex = oColBillType.get(BillTypeID);
				T.refValue = ArraytBillType[lIndex];
				return true;
			}
			return false;
		} catch (Throwable e) {
			return false;
		}

	}

	/**
	 * The caller passes a case-group ID here, which becomes the PARENTID filter. Counts visible
	 * child groups with Status 0 or 1 whose number casts to at least 11.
	 */
	private static int pGetBillTypeCGCount(Env env, int BillTypeID) throws Throwable {
		String str = "cast(number as int)>=11";
		// The numeric cast on number is written differently for MySQL than for the others.
		if (env.getDBType() == EnumDBType.edbtMySQL_V) {
			 str =  "cast(number as signed int)>=11";
		}
		
		// The ID is concatenated as a number, so the query text stays the same whichever type of
		// database is used.
		String sSQL = "SELECT ID FROM CP_CASEGROUP WHERE ISVISIBLE=1 and (Status=0 OR Status=1) and "+str+" and PARENTID="
				+ BillTypeID;

		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		return oRst.bkSize();
	}

	/**
	 * Counts active leaf statistical groups (NodeType 1) whose code starts with one of the listed
	 * values; an empty list returns 0 without querying.
	 */
	private static int pGetBillTypeStatisticalGroupCount(Env env, String sStatisticalGroup) throws Throwable {
		if (sStatisticalGroup.length() > 0) {
			String[] vTmp = StringUtil.splitEx(sStatisticalGroup, ",", true);
			String sTmp = "";
			for (int i = 0; i < vTmp.length; i++) {
				// Each value is trimmed and its single quotes doubled before quoting: "A, B"
				// builds ",'A','B'", and mid drops the leading comma to give "'A','B'".
				sTmp = sTmp + ",'" + vTmp[i].trim().replace("'", "''") + "'";
			}
			sTmp = StringUtil.mid(sTmp, 1);
			String sSQL = "select distinct id from CP_STATISTICALGROUP where ID>0 and NodeType=1 and status=1 and left(code,1) in ("
					+ sTmp + ")";
			BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
			return oRst.bkSize();
		} else {
			return 0;
		}
	}

	/**
	 * Lazy loader; returns at once while the map is non-null. Any failure clears the map and
	 * rethrows, so the next call retries the full load.
	 */
	private static void GetAllBillType(Env env) throws Throwable {
		try {
			String sSQL = "";
			Boolean bExist = false;
			if (oColBillType == null) {
				sSQL = "SELECT ID,Code,Name,ForeignName, RuleType,RuleID,Essence,BussType,BillClass,CaseGroupID";
				BillMetaFieldCollection oFields = BillUIHelp.getBillMetaData().MetaTables.Item("BillType")
						.getLinkedTable().MetaFields;
				// The ten optional columns are added only when all of them exist in the BillType
				// metadata; if any one is missing, none is read.
				if (oFields.exists("DefStock") && oFields.exists("DefState") && oFields.exists("EnableStock")
						&& oFields.exists("LevelStock") && oFields.exists("DefTaxIDType")
						&& oFields.exists("EnableTax") && oFields.exists("CheckInPhase")
						&& oFields.exists("EnablePrintTime") && oFields.exists("CostEssence")
						&& oFields.exists("CostSource")) {// 是顺序字段排在后面
					sSQL = sSQL
							+ ",DefStock,DefState,EnableStock,LevelStock,DefTaxIDType,EnableTax,CheckInPhase,EnablePrintTime,CostEssence,CostSource";
					bExist = true;
				}
				// The map is created before any rows are read, so the nested IsInBillTypeByID call
				// made through SetBillKeyByType re-enters GetAllBillType, finds a non-null map and
				// returns without reloading.
				oColBillType = new HashMap<Integer, Integer>();
				ArraytBillType = null;
				sSQL = sSQL + " FROM CP_BillType WHERE STATUS in (0,1)";
				BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				int iSize = oRst.bkSize();
				// With zero rows the map is left empty, and no rules, setups or triggers are
				// loaded.
				if (iSize > 0) {
					ArraytBillType = new TypeBillType[iSize];
					oRst.bkFirst();
					for (int i = 0; i < iSize; i++) {
						ArraytBillType[i] = new TypeBillType();
						ArraytBillType[i].setID(oRst.bkGetInt(1));
						ArraytBillType[i].setCode(oRst.bkGetString(2));
						ArraytBillType[i].setName(oRst.bkGetString(3));
						ArraytBillType[i].setForeignName(oRst.bkGetString(4));
						ArraytBillType[i].setRuleType(EnumRuleStyle.valueOf(oRst.bkGetInt(5)));
						ArraytBillType[i].setRuleID(oRst.bkGetInt(6));
						ArraytBillType[i].setEssence(EnumEssenceMode.valueOf(oRst.bkGetInt(7)));
						ArraytBillType[i].setBussType(EnumBusinessType.valueOf(oRst.bkGetInt(8)));
						ArraytBillType[i].setBillClass(EnumBillClass.valueOf(oRst.bkGetInt(9)));
						ArraytBillType[i].setCaseGroupID(oRst.bkGetInt(10));
						if (bExist) {
							ArraytBillType[i].setDefStock(oRst.bkGetInt(11));
							ArraytBillType[i].setDefState(oRst.bkGetInt(12));
							ArraytBillType[i].setEnableStock(oRst.bkGetInt(13));
							ArraytBillType[i].setLevelStock(oRst.bkGetInt(14));
							ArraytBillType[i].setDefTaxIDType(oRst.bkGetInt(15));
							ArraytBillType[i].setEnableTax(oRst.bkGetInt(16));
							// Column 17 (CheckInPhase) is stored as SynchAuditTime, which is what
							// SynchAuditTime and GetSynchAuditTimeByID read.
							ArraytBillType[i].setSynchAuditTime(oRst.bkGetInt(17));
							ArraytBillType[i].setEnablePrintTime(oRst.bkGetInt(18));
							ArraytBillType[i].setCostEssence(oRst.bkGetInt(19));
							ArraytBillType[i].setCostSource(oRst.bkGetInt(20));
						}
						// The quote-setup count starts at 0 because GetAllBillTypeQuoteSetup grows
						// the array from this count.
						ArraytBillType[i].setArrayCount(0);
						// Registration must come before SetBillKeyByType, because its filter check
						// looks this same type up through the map.
						oColBillType.put(ArraytBillType[i].getID(), i);
						SetBillKeyByType(oFields.getParentMetaData(), env, ArraytBillType[i]);
						oRst.bkNext();
					}
					// Child data is loaded only after every type is registered: the child rows
					// find their type by ID, and a quote setup may be pushed onto any other type.
					GetAllBillTypeCheckRule(env);
					GetAllBillTypeQuoteSetup(env);
					GetAllCaseRowTrg(env);
					// The edit scheme is loaded only when the BillType metadata has a FieldName
					// field.
					if (oFields.exists("FieldName"))// 是否有编辑方案
						GetAllBillTypeAuditModify(env);
				}
			}
		} catch (Throwable t) {
			// Rows already copied into arrays stay there but become unreachable once the map is
			// null.
			oColBillType = null;
			throw t;
		}
	}

	/**
	 * Appends each trigger row to the cached bill type with the same ID and skips IDs that are not
	 * loaded. The query is ordered by RowNO only when the metadata has TrgRowNO; otherwise rows
	 * come in the order the database returns.
	 */
	private static void GetAllCaseRowTrg(Env env) throws Throwable {
		String sSQL = "";
		BillMetaFieldCollection oBFields = BillUIHelp.getBillMetaData().MetaTables.Item("BillType").getLinkedTable().MetaFields;
		if(oBFields.exists("TrgRowNO")){
			sSQL = "SELECT ID,RunExp,ExpGrid FROM CP_BillTypeCaseTrg Order by RowNO";
		}else{
			sSQL = "SELECT ID,RunExp,ExpGrid FROM CP_BillTypeCaseTrg";
		}
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		oRst.bkFirst();
		for (int i=0;i<oRst.bkSize();i++) {
			int sValue =  oRst.bkGetInt(1);
			if (oColBillType.containsKey(sValue)) {
				int lIndex = oColBillType.get(sValue);
				TypeBillType tBillType = ArraytBillType[lIndex];
				// The array grows by one per row: a new array is sized count+1, the old entries
				// are copied in, and the new trigger is written at the old count. This relies on
				// the stored count equalling the old array length.
				BillCaseRowTrg[] tDestArray = new BillCaseRowTrg[tBillType.getCaseRowTrgCount() + 1];
				BillCaseRowTrg[] tSrcArray = tBillType.getCaseRowTrgs();
				if (tSrcArray != null) {
					System.arraycopy(tSrcArray, 0, tDestArray, 0, tSrcArray.length);
				}
				tBillType.setCaseRowTrgs(tDestArray);
				BillCaseRowTrg T = new BillCaseRowTrg();
				T.setRowTrg(oRst.bkGetString(2));
				// ExpGrid is the grid index that RunCaseRowTrgByBTID compares with the active
				// grid.
				T.setLGrid((Integer) oRst.bkGetInt(3));
				tBillType.getCaseRowTrgs()[tBillType.getCaseRowTrgCount()] = T;
				tBillType.setCaseRowTrgCount(tBillType.getCaseRowTrgCount() + 1);
			}
			oRst.bkNext();
		}
	}

	/**
	 * Attaches check rules to each loaded bill type using the same grow-by-one pattern. Only the
	 * four listed database types are supported; any other type throws before a query is sent.
	 */
	private static void GetAllBillTypeCheckRule(Env env) throws Throwable {
		String sSQL = "";
		Boolean bExist = false;
		
		EnumDBType dbType = env.getEnumDBType();
		switch (dbType.get()) {
		case EnumDBType.edbtDB2_V:
			sSQL = "SELECT BTR.ID,CR.CODE,CR.NAME,CR.RULE";
			break;
		case EnumDBType.edbtOracle_V:
			sSQL = "SELECT BTR.ID,CR.CODE,CR.NAME,CR.RULE";
			break;
		case EnumDBType.edbtSQLServer_V:
		case EnumDBType.edbtSybase_V:
			// SQL Server and Sybase get the RULE column in brackets; the other supported dialects
			// use the bare name.
			sSQL = "SELECT BTR.ID,CR.CODE,CR.NAME,CR.[RULE]";
			break;
		case EnumDBType.edbtMySQL_V:
			sSQL = "SELECT BTR.ID,CR.CODE,CR.NAME,CR.RULE";
			break;
		default: {
			throw new RuntimeException("目前不支持该数据库类型");
		}
		}
		
		BillMetaFieldCollection oBFields = BillUIHelp.getBillMetaData().MetaTables.Item("BillType").getLinkedTable().MetaFields;
		BillMetaFieldCollection oCFields = BillUIHelp.getBillMetaData().MetaTables.Item("CheckRule").getLinkedTable().MetaFields;
		// The description (coalesced to '') and UseFor are selected and read only when both
		// metadata fields exist; otherwise the rule keeps TypeCheckRule's own values for them.
		if(oBFields.exists("UseFor") && oCFields.exists("RuleDescription")){
			sSQL = sSQL + ",COALESCE(CR.RuleDescription,'') AS RuleDescription,BTR.UseFor";
			bExist = true;
		}
		// Rules are ordered by RowNO when that field exists, and that order is the order in which
		// RunCheckRule evaluates and reports them; the RowNO column itself is never read.
		if(oBFields.exists("RowNO")){
			sSQL = sSQL+ ",BTR.RowNO FROM CP_BILLTYPERULE BTR,CP_CHECKRULE CR WHERE BTR.CHECKRULEID = CR.ID Order by BTR.RowNO";
		}else{
			sSQL = sSQL+" FROM CP_BILLTYPERULE BTR,CP_CHECKRULE CR WHERE BTR.CHECKRULEID = CR.ID";
		}
		
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		oRst.bkFirst();
		for (int i=0;i<oRst.bkSize();i++) {
			int sValue = oRst.bkGetInt(1);
			if (oColBillType.containsKey(sValue)) {
				int lIndex = oColBillType.get(sValue);
				TypeBillType tBillType = ArraytBillType[lIndex];
				TypeCheckRule[] tDestArray = new TypeCheckRule[tBillType.getCheckRuleCount() + 1];
				TypeCheckRule[] tSrcArray = tBillType.getArrayCheckRule();
				if (tSrcArray != null) {
					System.arraycopy(tSrcArray, 0, tDestArray, 0, tSrcArray.length);
				}
				tBillType.setArrayCheckRule(tDestArray);
				TypeCheckRule T = new TypeCheckRule();
				T.setCode(oRst.bkGetString(2));
				T.setName(oRst.bkGetString(3));
				T.setRule(oRst.bkGetString(4));
				if(bExist){
					T.setRuleDescription(oRst.bkGetString(5));//信息提示
					T.setUseFor(oRst.bkGetInt(6 ));
				}
				tBillType.getArrayCheckRule()[tBillType.getCheckRuleCount()] = T;
				tBillType.setCheckRuleCount(tBillType.getCheckRuleCount() + 1);
			}
			oRst.bkNext();
		}
	}

	/**
	 * Loads quote setups with a non-zero QuoteStatus and appends each to its bill type with the
	 * grow-by-one pattern. Setups that name source bill types are also registered as push setups
	 * on those types.
	 */
	private static void GetAllBillTypeQuoteSetup(Env env) throws Throwable {
		Boolean bExist = false;
		String sSQL = "SELECT ID,SourceKey,SubOptKeys,Conditions,QuoteID,QuoteStatus,QuoteDes";
		BillMetaFieldCollection oFields = BillUIHelp.getBillMetaData().MetaTables.Item("BillType").getLinkedTable().MetaFields;
		if (oFields.exists("SrcBillType") && oFields.exists("SrcShowKey") && oFields.exists("TgtShowKey")) {
			sSQL = sSQL + ",SrcBillType,SrcShowKey,TgtShowKey";// 支持多种单据类型下推
			bExist = true;
		}

		sSQL = sSQL+ " FROM CP_BillTypeQuote WHERE QuoteStatus <> 0 AND ID > 0";
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		oRst.bkFirst();
		for (int i=0;i<oRst.bkSize();i++) {
			int sValue = oRst.bkGetInt(1);
			if (oColBillType.containsKey(sValue)) {
				int lIndex = oColBillType.get(sValue);
				TypeBillType tBillType = ArraytBillType[lIndex];
				TypeQuoteSetup[] tDestArray = new TypeQuoteSetup[tBillType.getArrayCount() + 1];
				TypeQuoteSetup[] tSrcArray = tBillType.getArrayQuoteSetup();
				if (tSrcArray != null) {
					System.arraycopy(tSrcArray, 0, tDestArray, 0, tSrcArray.length);
				}
				tBillType.setArrayQuoteSetup(tDestArray);
				TypeQuoteSetup T = new TypeQuoteSetup();
				T.setBillKey(oRst.bkGetInt(1));
				T.setSourceKey(oRst.bkGetString(2));
				T.setSubOptKeys(oRst.bkGetString(3));
				T.setConditions(oRst.bkGetString(4));
				T.setQuoteID(oRst.bkGetInt(5));
				T.setQuoteStatus(oRst.bkGetInt(6));
				// A blank QuoteDes is stored as "" so later length checks have a string to work
				// on.
				T.setQuoteDes((StringUtil.isBlankOrNull(oRst.bkGetString(7)) ? "" : oRst.bkGetString(7)));
				if (bExist) {
					T.setSrcBillTypeID(StringUtil.isBlankOrNull(oRst.bkGetString(8)) ? "" : oRst.bkGetString(8));
					T.setSrcShowKey(StringUtil.isBlankOrNull(oRst.bkGetString(9)) ? "" : oRst.bkGetString(9));
					// The target bill type is always the ID of the row being read, while the
					// source types stay a text list.
					T.setTgtBillTypeID(T.getBillKey());
					T.setTgtShowKey(StringUtil.isBlankOrNull(oRst.bkGetString(10)) ? "" : oRst.bkGetString(10));
				}
				// Conditions holds comma-separated target=source pairs: "A=B,C=D" is split into
				// ["A=B","C=D"], then rewritten in place to give TgtFieldKey ["A","C"] and
				// SrcFieldKey ["B","D"].
				if (T.getConditions().length() > 0) {
					T.setSrcFieldKey(StringUtil.split(T.getConditions(), ","));
					T.setCount(T.getSrcFieldKey().length);
					String[] sDestArray = new String[T.getCount()];
					String[] sSrcArray = T.getTgtFieldKey();
					if (sSrcArray != null) {
						System.arraycopy(sSrcArray, 0, sDestArray, 0, sSrcArray.length);
					}
					T.setTgtFieldKey(sDestArray);
					for (int j = 0; j < T.getCount(); j++) {
						int lPos = T.getSrcFieldKey()[j].indexOf("=");
						T.getTgtFieldKey()[j] = StringUtil.left(T.getSrcFieldKey()[j], lPos);
						T.getSrcFieldKey()[j] = StringUtil.mid(T.getSrcFieldKey()[j], lPos + 1);
					}
				}
				tBillType.getArrayQuoteSetup()[tBillType.getArrayCount()] = T;
				tBillType.setArrayCount(tBillType.getArrayCount() + 1);
				// The source list is resolved to IDs, and this setup is added to each source
				// type's push list, so a type's push list holds the setups of types that quote
				// from it.
				if (T.getSrcBillTypeID().length() > 0) {
					RefParameter<Integer[]> RefBilTypeID = new RefParameter<Integer[]>();
					int lCount = 0;
					lCount = mdlMapView.GetBillTypeIDs(env, T.getSrcBillTypeID(), RefBilTypeID);
					Integer[] alBilTypeID = RefBilTypeID.refValue;
					if (alBilTypeID != null) {
						for (int j = 0; j < lCount; j++) {
							SetPushSetup(alBilTypeID[j], T);
						}
					}
				}
			}
			oRst.bkNext();
		}
	}

	/**
	 * This and the following simple getters read a cached value and return 0 for an unknown or
	 * non-positive ID.
	 */
	public static int GetDefStockByID(Env env, int BillTypeID) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			return T.refValue.getDefStock();
		}
		return 0;
	}

	public static int GetDefStateByID(Env env, int BillTypeID) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			return T.refValue.getDefState();
		}
		return 0;
	}

	public static int GetEnableStockByID(Env env, int BillTypeID) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			return T.refValue.getEnableStock();
		}
		return 0;
	}

	public static int GetLevelStockByID(Env env, int BillTypeID) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			return T.refValue.getLevelStock();
		}
		return 0;
	}

	/**
	 * Unlike the int getters, this returns null for an unknown ID.
	 */
	public static EnumEssenceMode GetEssenceByID(Env env, int BillTypeID) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			return T.refValue.getEssence();
		}
		return null;
	}

	public static int GetDefTaxIDTypeByID(Env env, int BillTypeID) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			return T.refValue.getDefTaxIDType();
		}
		return 0;
	}

	public static int GetEnableTaxByID(Env env, int BillTypeID) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			return T.refValue.getEnableTax();
		}
		return 0;
	}

	/**
	 * Collects the edit-scheme field names for each bill type; the inner join drops edit rows
	 * whose ID has no CP_BILLType row.
	 */
	private static void GetAllBillTypeAuditModify(Env env)throws Throwable {
		String sSQL = "SELECT BT.ID,BTE.FieldName FROM CP_BillTypeEdit BTE join CP_BILLType BT on BTE.ID = BT.ID";
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		oRst.bkFirst();
		for (int i=0;i<oRst.bkSize();i++) {
			int sValue = oRst.bkGetInt(1);
			if (oColBillType.containsKey(sValue)) {
				int lIndex = oColBillType.get(sValue);
				TypeBillType tBillType = ArraytBillType[lIndex];
				TypeAuditModify[] tDestArray = new TypeAuditModify[tBillType.getAuditModifyCount() + 1];
				TypeAuditModify[] tSrcArray = tBillType.getArrayAuditModify();
				if (tSrcArray != null) {
					System.arraycopy(tSrcArray, 0, tDestArray, 0, tSrcArray.length);
				}
				tBillType.setArrayAuditModify(tDestArray);
				TypeAuditModify T = new TypeAuditModify();
				T.setAuditModify(oRst.bkGetString(2));
				tBillType.getArrayAuditModify()[tBillType.getAuditModifyCount()] = T;
				tBillType.setAuditModifyCount(tBillType.getAuditModifyCount() + 1);
			}
			oRst.bkNext();
		}
	}

	public static int GetAuditModifyCountByID(Env env, int BillTypeID) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			return T.refValue.getAuditModifyCount();
		}
		return 0;
	}

	/**
	 * Field keys are matched case-insensitively; an unknown ID or an empty scheme gives false.
	 */
	public static Boolean CheckExistAuditModifyByID(Env env, int BillTypeID, String sKey) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			if (T.refValue.getAuditModifyCount() > 0) {
				for (int i = 0; i < T.refValue.getAuditModifyCount(); i++) {
					if (T.refValue.getArrayAuditModify()[i].getAuditModify().equalsIgnoreCase(sKey)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A field stays editable only when it is in the type's edit scheme and the role's EnabledWhen
	 * right allows it; every other head field and grid column is disabled. Always returns true.
	 */
	public static Boolean runAuditModify(BillViewer oUIDoc, int BillTypeID) throws Throwable {
		Env env = App.getEnv(oUIDoc);

		BillMetaData metaData = BillUIHelp.getBillMetaData();
		MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);
		// doWillSetUIStatus runs before the enable flags are set, so they are applied on top of
		// whatever status it sets.
		oUIDoc.getBillUIForm().doWillSetUIStatus();

		GetAllBillType(env);

		Boolean bEnable = false;
		BillMetaLinkedTable oTable = oUIDoc.getBillDoc().getMetaTable();

		BillForm BFUI = oUIDoc.BFUI();
		for (BillMetaField oFld : oTable.HeadFields.values()) {
			bEnable = CRights.hasFieldRight(env, metaRight, oTable.Key, oFld.Key, oUIDoc,
					EFieldRightType.eEnabledWhen, metaData.MergeRoleRights, env.getRoleID());
			if (CheckExistAuditModifyByID(env, BillTypeID, oFld.Key) && bEnable) {// 编辑方案中该编辑字段才有
				BFUI.setHeadEnable(oFld.Key, true);
			} else {
				BFUI.setHeadEnable(oFld.Key, false);
			}
		}

		// For dictionary tables grid 0 is skipped and left as it is.
		int lFrom = (oTable.TableType == EBillTableType.ebttDictionary) ? 1 : 0;
		for (int l = lFrom; l < oTable.GetGridCount(); l++) {
			Boolean bUpdateDB = false;
			Boolean bLoadDataEveryTime = false;
			Boolean bAuditModify = false;
			int nTblIndex = oTable.getUIGrid(l).TableIndex;
			// Only grids bound to a named table are processed; a table index outside
			// 1..GetTableCount is treated as updatable.
			if (oTable.getTablePropItem(nTblIndex).TableName.length() > 0) {
				bAuditModify = true;
				if (1 <= nTblIndex && nTblIndex <= oTable.GetTableCount()) {
					bUpdateDB = oTable.getTablePropItem(nTblIndex).ForUpdateDB;
					bLoadDataEveryTime = oTable.getTablePropItem(nTblIndex).LoadDataEveryTime;
				} else
					bUpdateDB = true;
			}

			// Equivalent to: updatable grids, or non-updatable grids when the viewer does not show
			// their data or the table reloads its data every time.
			if (bAuditModify
					&& (bUpdateDB || (!bUpdateDB && (!oUIDoc.isShowUnUpDBGridData() || bLoadDataEveryTime)))) {
				// Grid column 0 is skipped: keys are read from columns 1..count-1, which gives
				// count-1 keys.
				int lCount = BFUI.getGridColumnCount(l) - 1;
				String[] sColKeys = new String[lCount];
				BillMetaUIGridCell oCol = null;

				for (int m = 0; m < lCount; m++) {
					sColKeys[m] = BFUI.getGridColumnKey(l, m + 1);
					if (oTable.MetaFields.exists(sColKeys[m]))
						oCol = (BillMetaUIGridCell) oTable.MetaFields.Item(sColKeys[m]).ControlObj;
					else
						oCol = null;
					// Columns whose key has no meta field or whose ControlObj is null are not
					// touched.
					if (oCol != null) {
						int lCol = BFUI.getColumnIndexByKey(l, sColKeys[m]);
						// hasFieldRight是否拥有某个字段的权限
						bEnable = CRights.hasFieldRight(env, metaRight, oTable.Key, sColKeys[m], oUIDoc,
								EFieldRightType.eEnabledWhen, metaData.MergeRoleRights, env.getRoleID());
						if (CheckExistAuditModifyByID(env, BillTypeID, sColKeys[m]) && bEnable) {// 编辑方案中该编辑字段才有
							BFUI.setColumnEnabled(l, lCol, true);
						} else {
							BFUI.setColumnEnabled(l, lCol, false);
							// The grid is made active before its cells are disabled, and the
							// previous active grid is not restored.
							oUIDoc.setActiveGrid(l);
							// The loop runs from the first data row up to and including
							// getGridRows(l)+1.
							for (int lDataRows = oUIDoc.getFirstDataRow(); lDataRows <= oUIDoc.getGridRows(l)
									+ 1; lDataRows++) {
								BFUI.setCellEnabled(l, lDataRows, lCol, false);
							}
						}

					}
				}
			}
		}
		return true;
	}

	/**
	 * Evaluates only the triggers whose grid equals the active grid, through a RunTriggers
	 * expression; the others are skipped. After each trigger the original active grid and row are
	 * restored. On the first false result a dialog is shown and false is returned, without
	 * restoring the position.
	 */
	public static Boolean RunCaseRowTrgByBTID(BillViewer oUIDoc, int BillTypeID) throws Throwable {
		int lOldGrid = oUIDoc.getActiveGrid();
		int lOldRow = oUIDoc.getActiveRow();
		Boolean bRunCaseRowTrgByBTID = true;
		Env env = App.getEnv(oUIDoc);
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			if (T.refValue.getCaseRowTrgCount() > 0) {
				for (int i = 0; i < T.refValue.getCaseRowTrgCount(); i++) {
					BillCaseRowTrg tTrg = T.refValue.getCaseRowTrgs()[i];
					// The trigger text is placed inside double quotes as the first argument, and
					// BillTypeID is passed as an expression name, not as this method's value.
					String s = "RunTriggers(\"" + tTrg.getRowTrg() + "\",BillTypeID)";
					if (oUIDoc.getActiveGrid() == tTrg.getLGrid())
						bRunCaseRowTrgByBTID = VariantConvertor.toBoolean(oUIDoc.evaluateUIExp(s));
					if (!bRunCaseRowTrgByBTID) {
						JOptionPaneEx.showConfirmDialog(oUIDoc.BFDIALOG(), "单据类型中设置的执行公式出错,请修改", "提示", JOptionPane.YES_NO_OPTION);
						return bRunCaseRowTrgByBTID;
						
					}
					oUIDoc.setActiveGrid(lOldGrid);
					oUIDoc.setActiveRow(lOldRow);
				}
			}
		}
		return bRunCaseRowTrgByBTID;
	}

	public static int GetSynchAuditTimeByID(Env env, int BillTypeID) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			return T.refValue.getSynchAuditTime();
		}
		return 0;
	}

	/**
	 * Acts only when the cached SynchAuditTime is 1: it writes the server date to BillDateKey and
	 * writes to Month the period that DateToPeriod returns for that date in yyyy-MM-dd form.
	 */
	public static void SynchAuditTime(BillViewer oUIDoc, int BillTypeID, String BillDateKey) throws Throwable {
		GetAllBillType(App.getEnv(oUIDoc));
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T) && T.refValue.getSynchAuditTime() == 1) {
			Date dServerDate = VariantConvertor.toDate(oUIDoc.evaluateUIExp("ServerDate()"));
			String sMonth = VariantConvertor.toString(
					oUIDoc.evaluateUIExp("DateToPeriod({" + DateUtil.format(dServerDate, "yyyy-MM-dd") + "})"));
			oUIDoc.setValue(BillDateKey, dServerDate);
			oUIDoc.setValue("Month", sMonth);
		}
	}

	/**
	 * True only when EnablePrintTime is exactly 1.
	 */
	public static Boolean GetIsShowPrint(Env env, int BillTypeID) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			if (T.refValue.getEnablePrintTime() == 1) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * para[0] is a bill key. With one argument the grid count is returned as an int, or 0 for an
	 * empty key. With a second argument the column field string of that grid is returned, or ""
	 * when the key is empty or the index is not below the grid count.
	 */
	public static Object ReadGridInfoByBillKey(BillViewer oUIDoc, Object[] para) {
		int lGridIndex = 0;
		Boolean bReadColKeys = false;
		Object oReadGridInfoByBillKey = null;
		String sBillKey = VariantConvertor.toString(para[0]);
		if (para.length > 1) {
			lGridIndex = VariantConvertor.toInt(para[1]);
			bReadColKeys = true;
			oReadGridInfoByBillKey = "";
		} else {
			oReadGridInfoByBillKey = 0;
		}

		if (sBillKey.length() > 0) {
			BillMetaLinkedTable oTgtBill = BillUIHelp.getBillMetaData().MetaTables.Item(sBillKey).getLinkedTable();
			if (bReadColKeys && lGridIndex < oTgtBill.GetGridCount()) {
				oReadGridInfoByBillKey = BillHelper.GetFieldArrayStr(oTgtBill.getUIGrid(lGridIndex).getColFields());
			} else if (!bReadColKeys) {
				oReadGridInfoByBillKey = oTgtBill.GetGridCount();
			}
		}
		return oReadGridInfoByBillKey;
	}

	/**
	 * Looks up the account wrap by the screen's Code. When found, it inserts a GP_Corporation row
	 * with IsAccount 'N' and Status 0 if that ID is missing, or updates its code and name if
	 * present, then refreshes the Corporation dictionary for that ID. When no wrap row matches,
	 * nothing happens.
	 */
	public static void SaveCorp(BillViewer ui) throws Throwable {
		
		Env env = App.getEnv(ui);
		int lID = 0, lLevel = 0, lParentID = 0;
		String sSQL_Insert = "Insert Into  GP_Corporation(ID,Code,Name,IsAccount,Level,ParentID,Status)Values(%s,'%s','%s','N',%s,%s,0)";
		String sSQL_Update = "Update GP_Corporation Set Code='%s',Name='%s' where ID=%s";
		// 单引号转义后再拼入SQL
		String sCode = String.valueOf(ui.getValue("Code")).replace("'", "''");
		String sName = String.valueOf(ui.getValue("Name")).replace("'", "''");
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(
				"Select ID,Level,ParentID from CP_CorporationAccountWrap where Code='" + sCode + "'",
				env);
		if (oRst.bkSize() > 0) {
			// Only the first matching wrap row is used.
			lID = oRst.bkGetInt("ID");
			lLevel = oRst.bkGetInt("Level");
			lParentID = oRst.bkGetInt("ParentID");
			oRst = BillMidLib.MBillContext_DBQuery("Select * from GP_Corporation where ID=" + lID, env);
			if (oRst.bkSize() == 0) {
				BillMidLib
						.MBillContext_DBQuery(
								String.format(sSQL_Insert, lID, sCode, sName, lLevel, lParentID)
								, false, true
								, env);
			} else
				BillMidLib.MBillContext_DBQuery(String.format(sSQL_Update, sCode, sName, lID),
						false, true, env );
			// The dictionary is maintained before the cached entry is refreshed, so the refresh
			// reads the new data.
			BKMItemDBProcess.maintainDictionary("Corporation");
			IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), "Corporation");
			oDic.refresh(lID);// 更新系统字典缓存
		}
	}
	/**
	 * 删除机构对应的信息
	 * @param ui
	 * @throws Throwable
	 */
	public static void DeleteCorp(BillViewer ui) throws Throwable{
		int lID = VariantConvertor.toInt(ui.getValue("ID"));
		Env env = App.getEnv(ui);
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(
				"Select IsAccount from GP_Corporation where ID=" + lID,
				env);
		// Nothing happens when no GP_Corporation row has this ID; a row with IsAccount Y (compared
		// case-insensitively) blocks deletion with an exception.
		if(oRst.bkSize()>0){
			if(oRst.bkGetString("IsAccount").equalsIgnoreCase("Y")){
				throw new RuntimeException("该地点对应帐套已经建帐,不能删除");
			}else{
				BKMItemDBProcess.operationDeleteByID("Corporation",lID,"","","",env);
				IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), "Corporation");
				oDic.refresh(lID);// 更新系统字典缓存
			}
		}
	}

	public static int GetCostSourceByID(Env env, int BillTypeID) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			return T.refValue.getCostSource();
		}
		return 0;
	}

	/**
	 * sBillType lists, by comma position, bill class, business type, essence, cost essence and
	 * cost source; empty positions are skipped. "1,,2" requires class 1 and essence 2. Any
	 * mismatch returns false; true needs at least one checked position and every checked one
	 * matching.
	 */
	public static Boolean CheckBillTypeByID(Env env, int BillTypeID, String sBillType) throws Throwable {
		Boolean bInBillType = false;
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			String[] asBillType = StringUtil.splitHasNVL(sBillType, ",");
			if (asBillType.length > 0 && asBillType[0].length() > 0) {
				if (T.refValue.getBillClass().getValue() != VariantConvertor.toInt(asBillType[0])) {
					return false;
				}
				bInBillType = true;
			}
			if (asBillType.length > 1 && asBillType[1].length() > 0) {
				if (T.refValue.getBussType().getValue() != VariantConvertor.toInt(asBillType[1])) {
					return false;
				}
				bInBillType = true;
			}
			if (asBillType.length > 2 && asBillType[2].length() > 0) {
				if (T.refValue.getEssence().getValue() != VariantConvertor.toInt(asBillType[2])) {
					return false;
				}
				bInBillType = true;
			}
			if (asBillType.length > 3 && asBillType[3].length() > 0) {
				if (T.refValue.getCostEssence() != VariantConvertor.toInt(asBillType[3])) {
					return false;
				}
				bInBillType = true;
			}
			if (asBillType.length > 4 && asBillType[4].length() > 0) {
				if (T.refValue.getCostSource() != VariantConvertor.toInt(asBillType[4])) {
					return false;
				}
				bInBillType = true;
			}
		}
		return bInBillType;

	}

	/**
	 * Replaces the key set during load; the change lives only in the cache and is overwritten on
	 * the next reload.
	 */
	public static Boolean SetBillKeyByID(Env env, int BillTypeID, String Value) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			T.refValue.setBillKey(Value);
			return true;
		}
		return false;
	}

	public static String GetBillKeyByID(Env env, int BillTypeID) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			return T.refValue.getBillKey();
		}
		return "";
	}

	public static Boolean IsInBillTypeByID(Env env, String BillTypeID, String sBillType) throws Throwable {
		return IsInBillTypeByID(env, VariantConvertor.toInt(BillTypeID), sBillType);
	}

	/**
	 * Alternatives are separated by ';', positions within an alternative by ':' (class, business
	 * type, essence, cost essence, cost source), and conditions within a position by '&', with a
	 * leading '!' negating a condition. For "1&!2:3;4", the first alternative needs class 1, class
	 * not 2 and business type 3; otherwise class 4 alone is enough.
	 */
	public static Boolean IsInBillTypeByID(Env env, int BillTypeID, String sBillType) throws Throwable {
		Boolean bBillType = false;
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			int lTemp = 0;
			Boolean IsNot = false;
			String[] sBillTypes = StringUtil.split(sBillType, ";");
			for (int i = 0; i < sBillTypes.length; i++) {
				String[] sTypes = StringUtil.split(sBillTypes[i], ":");
				for (int j = 0; j < sTypes.length; j++) {
					if (sTypes[j].length() > 0) {
						String[] sTemps = StringUtil.split(sTypes[j], "&");
						for (int l = 0; l < sTemps.length; l++) {
							if (StringUtil.left(sTemps[l], 1).equals("!")) {
								lTemp = VariantConvertor.toInt(StringUtil.mid(sTemps[l], 1));
								IsNot = true;
							} else {
								lTemp = VariantConvertor.toInt(sTemps[l]);
								IsNot = false;
							}
							// A failed condition breaks out of the condition loop; the check after
							// that loop then leaves this alternative and moves on to the next.
							if (j == 0) {// 单据类别
								if (IsNot) {
									if (T.refValue.getBillClass() == EnumBillClass.valueOf(lTemp)) {
										bBillType = false;
										break;
									}
								} else if (T.refValue.getBillClass() != EnumBillClass.valueOf(lTemp)) {
									bBillType = false;
									break;
								}
							} else if (j == 1) {// 业务类型
								if (IsNot) {
									if (T.refValue.getBussType() == EnumBusinessType.valueOf(lTemp)) {
										bBillType = false;
										break;
									}
								} else if (T.refValue.getBussType() != EnumBusinessType.valueOf(lTemp)) {
									bBillType = false;
									break;
								}
							} else if (j == 2) {
								if (IsNot) {
									if (T.refValue.getEssence() == EnumEssenceMode.valueOf(lTemp)) {
										bBillType = false;
										break;
									}
								} else if (T.refValue.getEssence() != EnumEssenceMode.valueOf(lTemp)) {
									bBillType = false;
									break;
								}
							} else if (j == 3) {
								if (IsNot) {
									if (T.refValue.getCostEssence() == lTemp) {
										bBillType = false;
										break;
									}
								} else if (T.refValue.getCostEssence() != lTemp) {
									bBillType = false;
									break;
								}
							} else if (j == 4) {
								if (IsNot) {
									if (T.refValue.getCostSource() == lTemp) {
										bBillType = false;
										break;
									}
								} else if (T.refValue.getCostSource() != lTemp) {
									bBillType = false;
									break;
								}
							}
							// Set after each condition that passes, so an alternative counts as a
							// match only if its last checked condition passed and none broke out
							// before it.
							bBillType = true;
						}
						if (!bBillType) {
							break;
						}
					}
				}
				// Returns at the first alternative that matches; if none does, the result of the
				// last one is returned.
				if (bBillType) {
					return bBillType;
				}
			}
		}
		return bBillType;
	}

	/**
	 * Parses the parameter list once, then gives the type the key of the first entry whose filter
	 * matches it. It runs during the load, which is why the type must already be in the map.
	 */
	public static void SetBillKeyByType(BillMetaData metaData, Env env, TypeBillType tType) throws Throwable {
		if (mlBillKeyByTypeCount <= 0) {
			RefParameter<String[]> saBillKeyByType = new RefParameter<String[]>();
			saBillKeyByType.refValue = maBillKeyByType;
			mlBillKeyByTypeCount = mdlCommon.GetParaArrayByExpFormula(metaData, "B_SetBillKeyByType", ";", saBillKeyByType);
			maBillKeyByType = saBillKeyByType.refValue;
		}
		for (int i = 0; i < mlBillKeyByTypeCount; i++) {
			// Each entry needs at least one comma, because part 1 is read without a length check.
			String[] sBills = StringUtil.split(maBillKeyByType[i], ",");
			if (IsInBillTypeByID(env, tType.getID(), sBills[1])) {
				tType.setBillKey(sBills[0]);
				break;
			}
		}
	}

	/**
	 * 预设下推配置信息(上游单据类型,当前单据类型的行次)
	 * 
	 * @param BillTypeID 当前单据类型的ID
	 * @param oSetup
	 */
	public static void SetPushSetup(int BillTypeID, TypeQuoteSetup oSetup) {
		// Does not trigger a load; it is called while quote setups are being loaded, and IDs that
		// are not loaded are ignored.
		if (oColBillType.containsKey(BillTypeID)) {
			// 当前单据类型的下推设置 ,为目标单据类型
			TypeBillType tBillType = ArraytBillType[oColBillType.get(BillTypeID)];
			TypeQuoteSetup[] tDestArray = new TypeQuoteSetup[tBillType.getPushCount() + 1];
			TypeQuoteSetup[] tSrcArray = tBillType.getArrayPushSetup();
			if (tSrcArray != null) {
				System.arraycopy(tSrcArray, 0, tDestArray, 0, tSrcArray.length);
			}
			tBillType.setArrayPushSetup(tDestArray);
			tBillType.getArrayPushSetup()[tBillType.getPushCount()] = oSetup;
			tBillType.setPushCount(tBillType.getPushCount() + 1);
		}
	}

	/**
	 * Works like GetQuoteSetup, but over the push list that GetAllBillTypeQuoteSetup builds.
	 */
	public static int GetPushSetup(Env env, int BillTypeID, RefParameter<TypeQuoteSetup[]> tSetup) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			if (T.getValue().getPushCount() > 0) {
				tSetup.refValue = T.getValue().getArrayPushSetup();
				return T.getValue().getPushCount();
			}
		}
		return 0;
	}

	/**
	 * Copies up to min(array length, push count) entries into the caller's array and returns the
	 * full push count, even when the array is shorter or null.
	 */
	public static int GetBillKeyByID(Env env, int BillTypeID, TypeQuoteSetup[] tSetup) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			if (T.refValue.getPushCount() > 0) {
				if (tSetup != null)
					System.arraycopy(T.refValue.getArrayPushSetup(), 0, tSetup, 0,
							Math.min(tSetup.length, T.refValue.getPushCount()));
				return T.refValue.getPushCount();
			}
		}
		return 0;
	}

	/**
	 * Returns null for an unknown ID.
	 */
	public static EnumBillClass GetBillClassByID(Env env, int BillTypeID) throws Throwable {
		GetAllBillType(env);
		RefParameter<TypeBillType> T = new RefParameter<TypeBillType>();
		if (pGetBillTypeByIndex(BillTypeID, T)) {
			return T.refValue.getBillClass();
		}
		return null;
	}

	/**
	 * Forces a full reload of the bill types; maBillKeyByType and its count are kept, so the
	 * B_SetBillKeyByType parameter is not read again.
	 */
	public static void ReloadAllBillType(Env env) throws Throwable {
		oColBillType = null;
		GetAllBillType(env);
	}

}
