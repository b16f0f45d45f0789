/*
 * Computes charge lines for a charge viewer from approved charge agreements and stores them in
 * scm_ChargeDataDtl. calcCharge drives the run: it deletes unpaid stored charges in the date
 * range, collects agreement rules through getRuleIDs, loads each charge object's source rows into
 * rowset 1 through getReportViewer, and turns rows that satisfy a rule into lines in a clone of
 * rowset 2. Lines inside an agreement's calc object, rule and date range are copied back to rowset
 * 2. calcPrice then groups and prices them against the paid rows, and doInsertSQL writes them out.
 * Rule maps, row sets and source metadata live in instance fields between these steps, and init
 * resets the maps at the start of each run.
 */
package com.vellelia.myerp.ui.BillUIEx;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridFixRow;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EConditionOperator;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.RowSetMetaDataImpl;

public class ModCharge {
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private ModCharge() {
	}

	/**
	 * Fetched again on each calcCharge call: charge objects give source SQL, bill type and column
	 * mapping, expenses give the Direction value, rules give formulas, conditions and prices.
	 */
	private IDictionary _dicChargeObject = null;
	private IDictionary _dicExpense = null;
	private IDictionary _dicRule = null;
	/**
	 * Rule IDs named by agreement detail rows, stored with key equal to value; filled by
	 * getRuleIDs and walked by calcCharge and calcPrice.
	 */
	private HashMap<Integer, Integer> _mapRuleID = new HashMap<Integer, Integer>();
	/**
	 * Rules not yet handled in calcCharge; once a charge object's rules are processed they are
	 * removed, so later entries for the same charge object are skipped.
	 */
	private HashMap<Integer, Integer> _mapRuleIDClone = new HashMap<Integer, Integer>();
	/**
	 * Paid rows (PaySign=1) in the date range; calcPrice filters it to delete new lines that
	 * already have a paid counterpart.
	 */
	private BKRowSet _rstHasPayed = null;
	/**
	 * Non-empty target columns of the charge object handled last in calcCharge; calcPrice matches
	 * ungrouped lines against paid rows on these columns.
	 */
	private ArrayList<String> _chargeMapColNames = new ArrayList<String>();

	/**
	 * Set by calcCharge and used for the queries in getRuleIDs, getReportViewer and doInsertSQL.
	 */
	private Env env;
	

	/**
	 * paras[0] is an SQL condition, where empty means no restriction, and paras[1] holds
	 * "start:end". The optional paras[2] picks simple mode, where rule conditions become row
	 * filters instead of formulas tested on each grid row. Returns true after inserting, or null
	 * without inserting as soon as a charge object has no source SQL.
	 */
	public Object calcCharge(BillViewer ui, String funcName, Object[] paras) throws Throwable {
		// The maps must be cleared first because getRuleIDs only adds to them.
		init(ui);
		env = App.getEnv(ui);
		_dicChargeObject = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui),
				"ChargeObject");
		_dicExpense = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), "Expense");
		_dicRule = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), "Rule");
		String billModeFieldKey = "BillMode";
		String sourceSQLFieldKey = "SourceSQL";
		String chargeObjectFieldKey = "ChargeObject";
		String ruleFormulaFieldKey = "RuleFormula";

		String sWhere = paras[0].toString();
		if (sWhere.length() == 0) {
			sWhere = " 1=1 ";
		}
		// paras[1] must hold both dates separated by ':'.
		String[] date = StringUtil.split(paras[1].toString(), ":");
		String chargeStartDate = date[0];
		String chargeEndDate = date[1];
		boolean isSimpleCalc = false;
		if (paras.length > 2) {
			isSimpleCalc = VariantConvertor.toBoolean(paras[2]);
		}
		initGrid1UI(ui);
		// Unpaid stored lines in the range are removed so they can be recalculated; paid lines
		// stay and are read next so calcPrice can drop new lines that match them.
		BillMidLib.MBillContext_DBQuery("delete from scm_ChargeDataDtl where " + sWhere + " And BusinessDate>="
				+ SQLDateFormStr(date[0]) + " And BusinessDate<=" + SQLDateFormStr(date[1]) + " and PaySign=0", App.getEnv(ui));
		_rstHasPayed = BillMidLib.MBillContext_DBQuery("Select * from scm_ChargeDataDtl where " + sWhere + " And BusinessDate>="
				+ SQLDateFormStr(date[0]) + " And BusinessDate<=" + SQLDateFormStr(date[1]) + " and PaySign=1", App.getEnv(ui));
		// Only agreements whose validity overlaps the range qualify: they start by the range end
		// and end no earlier than the range start.
		String sRuleIDs = this.getRuleIDs(sWhere + " And StartDate<=" + SQLDateFormStr(date[1]) + " And EndDate>="
				+ SQLDateFormStr(date[0]));
		String sRuleFormula = "";
		BKRowSet rstCharge = ui.getBillDoc().getRst(2);
		// New lines go into a deep clone; only those matching an agreement group are later copied
		// into rstCharge.
		BKRowSet rstChargeClone = rstCharge.deepClone();
		for (Map.Entry<Integer, Integer> entry : _mapRuleID.entrySet()) {
			int ruleID = entry.getValue();
			// 0 and -1 do not name a rule.
			if(ruleID == 0 || ruleID == -1) continue;
			// Skipped when the rule was already handled together with another rule of the same
			// charge object.
			if (!_mapRuleIDClone.containsKey(ruleID)) {
				continue;
			}
			int chargeObjectID = VariantConvertor.toInt(_dicRule.getFieldValue(ruleID, chargeObjectFieldKey));
			// Gathers every agreement rule of this charge object, so its source rows are loaded
			// once for all of them.
			IFilterData filter = _dicRule.newFilter("ChargeObject=" + chargeObjectID + " And ID in (" + sRuleIDs + ")");
			Integer[] ruleIDs = _dicRule.getChildren(-1, filter, EnumItemMatchMask.eimmNormalSelect);
			EDictRecStatus status = (EDictRecStatus) _dicChargeObject.getFieldValue(chargeObjectID, "Status");
			if (status == EDictRecStatus.edrsDELETED)
				continue;
			// The CP_ChargeObjectMap arrays are parallel: index n pairs a source field key with a
			// target column, an expression flag and an expression.
			Object[] chargeSourceFieldKeys = (Object[]) _dicChargeObject.getFieldValue(chargeObjectID,
					"CP_ChargeObjectMap.Field");
			Object[] chargeTargetColNames = (Object[]) _dicChargeObject.getFieldValue(chargeObjectID, "CP_ChargeObjectMap.MapColumnName");
			_chargeMapColNames = this.getUsedMapColNames(chargeTargetColNames);
			Object[] isExps = (Object[]) _dicChargeObject.getFieldValue(chargeObjectID, "CP_ChargeObjectMap.isExp");
			boolean[] isbExp = new boolean[isExps.length];
			Object[] exps = (Object[]) _dicChargeObject.getFieldValue(chargeObjectID, "CP_ChargeObjectMap.Exp");
			for(int m = 0;m<isExps.length;m++){
				isbExp[m] = VariantConvertor.toBoolean(isExps[m]);
			}
			int billType = VariantConvertor.toInt(_dicChargeObject.getFieldValue(chargeObjectID, billModeFieldKey));
			// The source fields mapped to BusinessDate and CalcObject give the columns used to
			// filter source rows by date and calc object.
			String businessKey = getSourceFieldKey(chargeTargetColNames, chargeSourceFieldKeys, "BusinessDate");
			String chargeObjectKey = getSourceFieldKey(chargeTargetColNames, chargeSourceFieldKeys, "CalcObject");

			String sourceSql = VariantConvertor.toString(_dicChargeObject.getFieldValue(chargeObjectID,
					sourceSQLFieldKey));
			if(sourceSql.length()==0){
				return null;
			}
			// Loads the source rows into rowset 1 of ui and returns ui itself, so chargeReport is
			// the same viewer.
			BillViewer chargeReport = getReportViewer(ui, billType, chargeSourceFieldKeys, sourceSql,
					businessKey, chargeObjectKey, chargeStartDate, chargeEndDate, sWhere,isSimpleCalc);

			if(!isSimpleCalc)
			{
				chargeReport.setActiveGrid(0);
				// Formula mode: each grid 0 row, from getFirstDataRow through getActiveGridRows,
				// is tested against each rule formula, and a row matching two rules yields two
				// lines.
				for (int row = chargeReport.getFirstDataRow(); row <= chargeReport.getActiveGridRows(); row++) {
					chargeReport.setActiveRow(row);
					for (int i = 0; i < ruleIDs.length; i++) {
						sRuleFormula = _dicRule.getFieldValue(ruleIDs[i], ruleFormulaFieldKey).toString();
						if (chargeReport.evaluateBooleanExp(sRuleFormula, "", false) == true) {
							rstChargeClone.bkInsertRow();
							
							for(int n = 0;n<chargeSourceFieldKeys.length;n++){
								if(chargeTargetColNames[n].toString().length()>0){
									Object value = null;
									// A mapped column takes either its expression evaluated on the
									// active row or the source field's value.
									if(isbExp[n]){
										value = chargeReport.evaluateUIExp(exps[n].toString());
									}else{
										value = chargeReport.getValue(chargeSourceFieldKeys[n].toString());
									}
									rstChargeClone.bkUpdateObject(chargeTargetColNames[n].toString(),value);
								}
							}
							// Both modes also record the rule's expense type, that expense's Type
							// as Direction, the rule and the bill type; calcPrice and the group
							// filters read these.
							rstChargeClone.bkUpdateObject("ExpenseType",
									_dicRule.getFieldValue(ruleIDs[i], "ExpenseType"));
							rstChargeClone.bkUpdateObject("Direction", _dicExpense.getFieldValue(
									rstChargeClone.bkGetInt("ExpenseType"), "Type"));
							rstChargeClone.bkUpdateObject("ChargeRule", ruleIDs[i]);
							rstChargeClone.bkUpdateObject("BillType", billType);
							
						}
					}
				}
			}
			else
			{
				// Simple mode: each rule's conditions filter rowset 1, and every row passing the
				// filter yields a line.
				String colName = null;
				BKRowSet rst1 = chargeReport.getBillDoc().getRst(1);
				for (int i = 0; i < ruleIDs.length; i++) {
					String sRule = this.getSimpleRule(ruleIDs[i]);
					rst1.setFilter(sRule);
					for (int row = 0; row < rst1.bkSize(); row++) {
						rstChargeClone.bkInsertRow();
						
						for(int n = 0;n<chargeSourceFieldKeys.length;n++){
							if(chargeTargetColNames[n].toString().length()>0){
								Object value = null;
								// Expression columns are not evaluated in this mode and get null.
								if(!isbExp[n]){
									// The rowset is read by DB column, so the source field key is
									// mapped through _sourceBill.
									colName = _sourceBill.MetaFields.Item(chargeSourceFieldKeys[n].toString()).DBColumnName;
									value = rst1.bkGetString(colName);
								}
								rstChargeClone.bkUpdateObject(chargeTargetColNames[n].toString(),value);
							}
						}
						rstChargeClone.bkUpdateObject("ExpenseType",
								_dicRule.getFieldValue(ruleIDs[i], "ExpenseType"));
						rstChargeClone.bkUpdateObject("Direction", _dicExpense.getFieldValue(
								rstChargeClone.bkGetInt("ExpenseType"), "Type"));
						rstChargeClone.bkUpdateObject("ChargeRule", ruleIDs[i]);
						rstChargeClone.bkUpdateObject("BillType", billType);
						rst1.bkNext();
					}
				}				
			}
			// Marks this charge object's rules as handled.
			for (int i = 0; i < ruleIDs.length; i++) {
				_mapRuleIDClone.remove(ruleIDs[i]);
			}
		}
		rstCharge.bkFirst();
		rstChargeClone.bkFirst();
		// Each agreement group filter selects matching clone lines, which are copied into
		// rstCharge column by column by index; a line outside every group is not copied.
		for (Map.Entry<String, Double> elem : _mapChargeGroup.entrySet()) {
			rstChargeClone.setFilter(elem.getKey());
			for (int i = 0; i < rstChargeClone.bkSize(); i++) {
				rstCharge.bkInsertRow();
				for (int j = 1; j <= rstCharge.getColumnCount(); j++) {
					rstCharge.bkUpdateObject(j, rstChargeClone.bkGetObject(j));
				}
				rstChargeClone.bkNext();
			}
		}
		// Pricing runs before the filter reset, refresh and insert.
		this.calcPrice(ui);
		rstCharge.setFilter("");
		ui.setActiveGrid(1);
		ui.getBillUIForm().gridRefresh(true,true);
		// Every row of rstCharge is inserted.
		doInsertSQL(rstCharge, "Scm_ChargeDataDtl");
		return true;
	}

	/**
	 * Builds a row filter from the rule's CP_RuleCondtion rows, whose field keys, operator codes
	 * and values are parallel arrays. Field keys become the source bill's DB columns, so
	 * _sourceBill must already be set by getReportViewer. A missing array, or no usable condition,
	 * gives "1=2", which matches no row. Example: two conditions give "colA<op>valA And
	 * colB<op>valB", with operator text from getSQLString and values appended as stored.
	 */
	private String getSimpleRule(int ruleID) {
		String sRule = "";
		Object[] fields = (Object[]) _dicRule
				.getFieldValue(ruleID, "CP_RuleCondtion.FieldPropery");
		Object[] opts = (Object[]) _dicRule
				.getFieldValue(ruleID, "CP_RuleCondtion.Operate");
		Object[] values = (Object[]) _dicRule
				.getFieldValue(ruleID, "CP_RuleCondtion.FieldValue");
		if (fields == null || opts == null || values == null)
			return "1=2";

		int opt = -1;
		String colName = null;
		String sTmp = null;
		String[] aTmp = null;
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] == null || fields[i].toString().length() == 0)
				continue;
			sTmp = "";
			colName = _sourceBill.MetaFields.Item(fields[i].toString()).DBColumnName;
			opt = VariantConvertor.toInt(opts[i]);
			// For the constant-list operator the value is split and each item becomes
			// colName=item, joined with " And ".
			if (opt == EConditionOperator.ecoConstIn) {
				aTmp = StringUtil.split("" + values[i], ",;");
				for (int n = 0; n < aTmp.length; n++) {
					sTmp += colName + "=" + aTmp[n] + " And ";
				}
				// Five is the length of " And ", which is stripped from the end.
				if (sTmp.length() > 5) {
					sTmp = StringUtil.left(sTmp, sTmp.length() - 5);
					sRule += sTmp;
				}
			} else {
				sRule += colName;
				EConditionOperator eco = EConditionOperator.paras(opt);
				sRule += eco.getSQLString();
				sRule += values[i];
			}
			sRule += " And ";
		}
		// Shorter than " And " means no condition was added.
		if (sRule.length() < 5)
			return "1=2";
		sRule = StringUtil.left(sRule, sRule.length() - 5);
		return sRule;
	}

	/**
	 * Grid 0 column keys and fixed-row keys, captured on the first initGrid0UI call; being static,
	 * the snapshot is shared by every viewer for the life of the class.
	 */
	private static String _sGrid0InitFields = null;
	private static String _sGrid0InitFixFields = null;

	/**
	 * Resets grid 0 before getReportViewer adds source fields. It deletes every row of rowset 1,
	 * removes the fields listed in grid 0 except ID from the metadata, and restores the column
	 * keys from the snapshot.
	 */
	private void initGrid0UI(BillViewer ui) throws Throwable {		
		BKRowSet rst = ui.getBillDoc().getRst(1);
		rst.bkFirst();
		int size = rst.bkSize();
		// Each of the size rows is deleted in turn, then the batch is committed.
		for (int i = 1; i <= size; i++) {
			rst.bkDeleteRow();
			rst.bkNext();
		}
		rst.bkUpdateBatch();
		BillMetaLinkedTable metaTable = ui.getMetaTable();
		BillMetaUIGrid gird0 = metaTable.MetaGrids.Item(0);
		BillMetaUIGridFixRow fixRow0 = (BillMetaUIGridFixRow) gird0.rows.Item(0);
		// Captured only once, before any run has changed grid 0.
		if (_sGrid0InitFields == null) {
			_sGrid0InitFields = metaTable.getUIGrid(0).getColFieldKeys();
			_sGrid0InitFixFields = fixRow0.getColFieldKeys();
		}
		String metaFieldKey = null;
		BillMetaField grid0FixField = null;
		ArrayList<BillMetaField> grid0Fields = metaTable.getUIGrid(0).getColFields();
		int count = grid0Fields.size();
		for (int i = 0; i < count; i++) {
			metaFieldKey = grid0Fields.get(i).Key;
			if ("ID".equalsIgnoreCase(metaFieldKey)) {
				continue;
			} else {
				metaTable.MetaFields.Remove(metaFieldKey);
				metaTable.MetaFields.Remove("FixCell_" + grid0FixField);
			}
		}

		gird0.setColFieldKeys(_sGrid0InitFields);
		fixRow0.setColFieldKeys(_sGrid0InitFixFields);
	}

	/**
	 * Clears the maps getRuleIDs fills, so no rules or groups carry over from a previous run.
	 */
	private void init(BillViewer ui) throws Throwable {
		_mapRuleID.clear();
		_mapRuleIDClone.clear();
		_mapChargeGroup.clear();
	}


	/**
	 * One group filter per agreement head and rule, shaped "CalcObject=c And ChargeRule=r And
	 * BusinessDate>='start' And BusinessDate<='end'"; only the keys are read, and the values stay
	 * 0.
	 */
	private HashMap<String, Double> _mapChargeGroup = new HashMap<String, Double>();
	BKRowSet _rstAgreementHead = null;
	BKRowSet _rstAgreementDtl = null;

	/**
	 * Reads approved agreements (status 10) matching sWhere and their detail rows. Each ChargeRule
	 * is recorded in both rule maps, and a group filter is kept per head and rule. The distinct
	 * rule IDs come back as a comma list. Example: details naming rules 5, 7 and 5 build ",5,7",
	 * and dropping the leading comma returns "5,7"; with no details "" is returned.
	 */
	private String getRuleIDs(String sWhere ) throws Throwable {
		String sql = "Select * from scm_ChargeAgreeMentHead where status=10 and " + sWhere;
		_rstAgreementHead = BillMidLib.MBillContext_DBQuery(sql, env);
		sql = "Select * from scm_ChargeAgreeMentHead h left join scm_ChargeAgreeMentDtl d on h.billid=d.billid where status=10 and "
				+ sWhere + " order by d.billid,d.billdtlid";
		_rstAgreementDtl = BillMidLib.MBillContext_DBQuery(sql, env);

		String sRuleIDs = "";
		int billID = -1;
		int ruleID = -1;
		for (int i = 0; i < _rstAgreementHead.bkSize(); i++) {
			billID = _rstAgreementHead.bkGetInt("BillID");
			// Limits the detail rows to the current head.
			_rstAgreementDtl.setFilter("BillID=" + billID);
			for (int j = 0; j < _rstAgreementDtl.bkSize(); j++) {
				ruleID = _rstAgreementDtl.bkGetInt("ChargeRule");
				// Checked before put, so a rule named by several agreements is listed once.
				if (!_mapRuleID.containsKey(ruleID)) {
					sRuleIDs += "," + ruleID;
				}
				_mapRuleID.put(ruleID, ruleID);
				_mapRuleIDClone.put(ruleID, ruleID);
				_mapChargeGroup.put(
						"CalcObject=" + _rstAgreementHead.bkGetInt("CalcObject") + " And " + "ChargeRule="
								+ ruleID + " And BusinessDate>='"
								+ VariantConvertor.toString(_rstAgreementHead.bkGetDate("StartDate") + "'")
								+ " And BusinessDate<='"
								+ VariantConvertor.toString(_rstAgreementHead.bkGetDate("EndDate") + "'"), 0d);
				_rstAgreementDtl.bkNext();
			}
			_rstAgreementHead.bkNext();
		}
		sRuleIDs = sRuleIDs.length() == 0 ? "" : StringUtil.mid(sRuleIDs, 1);
		return sRuleIDs;
	}

	/**
	 * Prices rowset 2 rule by rule. Rules with CP_RuleStat keys group lines by calc object, rule
	 * and those columns. One line per group is kept with the summed Value, and groups that have a
	 * paid row are dropped. Price type 1 applies a unit price with money bounds to each line or
	 * group. Types 2 and 3 apply step prices to groups only. Other cases leave their lines
	 * unpriced.
	 */
	private void calcPrice(BillViewer ui) throws SQLException {
		BKRowSet rstCharge = ui.getBillDoc().getRst(2);
		rstCharge.bkFirst();
		double price = 0;
		double sumValue = 0D;
		HashMap<String, Double> map = new HashMap<String, Double>();
		boolean isNeedGroup = false;
		int ruleID = -1;
		for (Map.Entry<Integer, Integer> elem : _mapRuleID.entrySet()) {
			ruleID = elem.getValue();
			rstCharge.setFilter("ChargeRule=" + ruleID);
			if (rstCharge.bkSize() == 0)
				continue;
			Object[] StatProperty = (Object[]) _dicRule.getFieldValue(ruleID, "CP_RuleStat.MapFieldKey");
			// Grouping is on when the rule lists at least one stat field key.
			isNeedGroup = StatProperty == null || StatProperty.length <= 0 ? false : true;
			map.clear();
			String sfilter = "";
			String[] dbcolumnName = null;
			if (isNeedGroup == true) {
				// Stat keys name grid 1 detail fields; their DB columns form the group key.
				BillMetaFieldCollection metaFields = ui.getMetaTable().getDtlFields(1);
				dbcolumnName = new String[StatProperty.length];
				for (int j = 0; j < StatProperty.length; j++) {
					dbcolumnName[j] = metaFields.Item(StatProperty[j].toString()).getDBColumnName();
				}
				
				map.clear();
				Object value = null;
				// Example: three lines with CalcObject 12, Store column 3 and Values 4, 5 and 6
				// share "CalcObject=12 And ChargeRule=r And Store=3". The first row stays, the
				// other two are deleted, and the map holds 15. Numbers go in unquoted, other types
				// quoted, and null is written as -9999.
				while(!rstCharge.bkIsAfterLast()){
					sfilter = "";
					for (int j = 0; j < dbcolumnName.length; j++) {
						int type = rstCharge.getColumnType(rstCharge.getColumIndexByColumnName(dbcolumnName[j]));
						value = getValueByRstType(rstCharge,dbcolumnName[j],type);
						if(type==Types.INTEGER||type==Types.DOUBLE){
							sfilter += " And " +dbcolumnName[j] + "=" +(value==null?"-9999":value);
						}else{
							sfilter += " And " +dbcolumnName[j] + "='" +(value==null?"-9999":value)+"'";
						}
					}
					sfilter = "CalcObject=" + rstCharge.bkGetInt("CalcObject") + " And ChargeRule=" + ruleID + sfilter;
					if (!map.containsKey(sfilter)) {
						map.put(sfilter, rstCharge.bkGetDouble("Value"));
					} else {
						map.put(sfilter, VariantConvertor.toDouble(map.get(sfilter)) + rstCharge.bkGetDouble("Value"));
						rstCharge.bkDeleteRow();
					}
					rstCharge.bkNext();
				}
				// Deletions are committed before the rowset is filtered again.
				rstCharge.bkUpdateBatch();
			}
			// A group with any paid row under the same key loses all its lines.
			for (Map.Entry<String, Double> element : map.entrySet()) {
				_rstHasPayed.setFilter(element.getKey());
				if (_rstHasPayed.bkSize() > 0) {
					rstCharge.setFilter(element.getKey());
					while (!rstCharge.bkIsAfterLast()) {
						rstCharge.bkDeleteRow();
						rstCharge.bkNext();
					}
				}
			}
			
			rstCharge.bkFirst();
			int priceType = VariantConvertor.toInt(_dicRule.getFieldValue(ruleID, "PriceType"));
			if (priceType == 1) {
				price = VariantConvertor.toDouble(_dicRule.getFieldValue(ruleID, "Price"));
				double minMoney = VariantConvertor.toDouble(_dicRule.getFieldValue(ruleID, "MinMoney"));
				double maxMoney = VariantConvertor.toDouble(_dicRule.getFieldValue(ruleID, "MaxMoney"));
				// Without grouping, each line is matched against paid rows on rule, expense type
				// and every mapped column except Value. A match deletes the line; otherwise it is
				// priced on its own Value.
				if (isNeedGroup == false) {
					Object value = null;
					String sTempFilter = null;
					String sColName = "";
					long count = rstCharge.bkSize();
					for(long index = 0;index<count;index++){
						sTempFilter = "";
						for (int n = 0; n < _chargeMapColNames.size(); n++) {
							sColName = _chargeMapColNames.get(n);
							int type = rstCharge.getColumnType(rstCharge.getColumIndexByColumnName(sColName));
							value = getValueByRstType(rstCharge,sColName,type);
							if("Value".equalsIgnoreCase(sColName)){
								continue;
							}
							if(type==Types.INTEGER||type==Types.DOUBLE){
								sTempFilter += " And " +sColName + "=" +(value==null?"-9999":value);
							}else{
								sTempFilter += " And " +sColName + "='" +(value==null?"-9999":value)+"'";
							}
						}
						sTempFilter = " And ExpenseType="+rstCharge.bkGetInt("ExpenseType")+ sTempFilter;
						sTempFilter = "ChargeRule="+rstCharge.bkGetInt("ChargeRule")+ sTempFilter;				
						_rstHasPayed.setFilter(sTempFilter);
						if(_rstHasPayed.bkSize()>0){
							rstCharge.bkDeleteRow();
							rstCharge.bkNext();
						}else{
							sumValue = rstCharge.bkGetDouble("Value");
							updatePriceNoStep(rstCharge, sumValue, price, minMoney, maxMoney);								
						   	rstCharge.bkNext();
						}
					}
				} else {
					// With grouping, only the remaining line of each group is priced, using the
					// group sum.
					for (Map.Entry<String, Double> element : map.entrySet()) {
						rstCharge.setFilter(element.getKey());
						if (rstCharge.bkSize() == 0)
							continue;
						sumValue = element.getValue();
						updatePriceNoStep(rstCharge, sumValue, price, minMoney, maxMoney);
					}
				}

			} else {
				// Step prices need grouping; without it this rule's lines stay unpriced.
				if (!isNeedGroup)
					continue;
				// The CP_RuleSub arrays are parallel, one entry per step.
				Integer[] SubPriceType = VariantConvertor.toIntArray(_dicRule.getFieldValue(ruleID,
						"CP_RuleSub.SubPriceType"));
				double[] SubMoney = VariantConvertor.toDoubleArray(_dicRule.getFieldValue(ruleID, "CP_RuleSub.SubMoney"));
				double[] MinNumber = VariantConvertor
						.toDoubleArray(_dicRule.getFieldValue(ruleID, "CP_RuleSub.MinNumber"));
				double[] MaxNumber = VariantConvertor
						.toDoubleArray(_dicRule.getFieldValue(ruleID, "CP_RuleSub.MaxNumber"));
				double[] SubMinMoney = VariantConvertor.toDoubleArray(_dicRule.getFieldValue(ruleID,
						"CP_RuleSub.SubMinMoney"));
				double[] SubMaxMoney = VariantConvertor.toDoubleArray(_dicRule.getFieldValue(ruleID,
						"CP_RuleSub.SubMaxMoney"));
				int operateType = VariantConvertor.toInt(_dicRule.getFieldValue(ruleID, "OperateType"));
				for (Map.Entry<String, Double> element : map.entrySet()) {
					sumValue = element.getValue();
					rstCharge.setFilter(element.getKey());
					if (rstCharge.bkSize() == 0)
						continue;
					// The surviving line takes the group sum as Value; type 2 then picks one step,
					// and type 3 charges each band.
					rstCharge.bkUpdateDouble("Value", sumValue);
					if (priceType == 2) {
						dealStepPrice2(sumValue, operateType, MinNumber, MaxNumber, SubMinMoney, SubMaxMoney,
								SubPriceType, SubMoney, rstCharge);
					} else if (priceType == 3) {
						dealStepPrice3(sumValue, operateType, MinNumber, MaxNumber, SubMinMoney, SubMaxMoney,
								SubPriceType, SubMoney, rstCharge);
					}
				}
			}
		}
	}

	/**
	 * Tiered pricing: each step charges only the part of the sum inside its band. The result sets
	 * Price to total over sum, and ToTalMoney to the total. A zero sum returns before anything is
	 * written, which also keeps the division off zero.
	 */
	private void dealStepPrice3(double sumValue, int operateType, double[] MinNumber, double[] MaxNumber,
			double[] SubMinMoney, double[] SubMaxMoney, Integer[] SubPriceType, double[] SubMoney, BKRowSet rstCharge)
			throws SQLException {
		if (sumValue == 0D) {
			return;
		}
		int len = MinNumber.length;
		StepLine[] line = new StepLine[len];
		for (int i = 0; i < MinNumber.length; i++) {
			line[i] = new StepLine(SubPriceType[i], MinNumber[i], MaxNumber[i], SubMoney[i],
					SubMinMoney[i], SubMaxMoney[i]);
		}
		// The loop needs the step with the highest lower bound last; that order comes from
		// StepLine's comparison.
		Arrays.sort(line);
		double sum = sumValue;
		double tmpMoney = 0D;
		// walk the steps from the highest down, charging each step for the part of the sum above its lower bound
		while (len > 0) {
			len--;
			// With operateType 1 the lower bound itself belongs to the step; any other value needs
			// the sum above it. Per-unit steps charge the part above the bound, and others add
			// their fixed money. Example: per-unit steps from 0 at 2 and from 100 at 1.5, sum 150,
			// operateType 1. The top step adds 50*1.5=75 and lowers sum to 100, and the next adds
			// 100*2=200, giving 275 and Price about 1.83.
			if (operateType == 1 && sum >= line[len].minNumber || operateType != 1 && sum > line[len].minNumber) {
				if (line[len].priceType == 1) {
					tmpMoney += (sum - line[len].minNumber) * line[len].money;
				} else {
					tmpMoney += line[len].money;
				}
				sum = line[len].minNumber;

			}
		}
		rstCharge.bkUpdateDouble("Price", tmpMoney / sumValue);
		rstCharge.bkUpdateDouble("ToTalMoney", tmpMoney);
	}

	/**
	 * The first step whose range holds the sum sets the whole amount: [MinNumber, MaxNumber) for
	 * operateType 1, (MinNumber, MaxNumber] otherwise. A per-unit step sets Price to its money and
	 * the total to money times sum, with no bounds. A fixed step uses its money, raised to
	 * SubMinMoney or cut to SubMaxMoney when that bound is positive. No match gives ToTalMoney 0
	 * and leaves Price unchanged. Example: [0,100) at 2 per unit, [100,500) fixed 300, sum 120:
	 * the total is 300.
	 */
	private void dealStepPrice2(double sumValue, Integer operateType, double[] MinNumber, double[] MaxNumber,
			double[] SubMinMoney, double[] SubMaxMoney, Integer[] SubPriceType, double[] SubMoney, BKRowSet rstCharge)
			throws SQLException {
		double totalMoney = 0;
		for (int index = 0; index < MinNumber.length; index++) {
			if ((operateType == 1 && sumValue >= MinNumber[index] && sumValue < MaxNumber[index])
					|| (operateType != 1 && sumValue > MinNumber[index] && sumValue <= MaxNumber[index])) {
				if (SubPriceType[index] == 1)
				{
					rstCharge.bkUpdateDouble("Price", SubMoney[index]);
					totalMoney = SubMoney[index] * sumValue;
				} else {
					totalMoney = SubMoney[index];
					if (SubMinMoney[index] > 0 && totalMoney < SubMinMoney[index]) {
						totalMoney = SubMinMoney[index];
					} else if (SubMaxMoney[index] > 0 && totalMoney > SubMaxMoney[index]) {
						totalMoney = SubMaxMoney[index];
					}
				}
				break;
			}
		}
		rstCharge.bkUpdateDouble("ToTalMoney", totalMoney);
	}

	/**
	 * Sets Value, Price and ToTalMoney of the current row. The total is price times sum, raised to
	 * minMoney or lowered to maxMoney when that bound is positive and crossed. Price then becomes
	 * total over sum, unless the sum is 0, which leaves Price untouched. Example: price 2, sum 10,
	 * minMoney 50: 20 is below 50, so the total is 50 and Price 5.
	 */
	private void updatePriceNoStep(BKRowSet rstCharge, double sumValue, double price, double minMoney,
			double maxMoney) throws SQLException {
		System.out.println(sumValue);
		
		rstCharge.bkUpdateDouble("Value", sumValue);
		
		double totalMoney = price * sumValue;				
		if (minMoney > 0 && totalMoney < minMoney) {
			totalMoney = minMoney;

			if (sumValue != 0) {
				rstCharge.bkUpdateObject("Price", totalMoney / sumValue);
			}
		} else if (maxMoney > 0 && totalMoney > maxMoney) {
			totalMoney = maxMoney;
			if (sumValue != 0) {
				rstCharge.bkUpdateObject("Price", totalMoney / sumValue);
			}
		} else {		
			rstCharge.bkUpdateObject("Price", price);
		}
		rstCharge.bkUpdateDouble("ToTalMoney",
				totalMoney);
	}

	/**
	 * Metadata of the source bill for the charge object handled last; getSimpleRule and the simple
	 * branch of calcCharge map field keys to DB columns through it.
	 */
	private BillMetaLinkedTable _sourceBill = null;
	/**
	 * Puts a charge object's source rows, limited by sWhere and by business date between the two
	 * dates, into rowset 1 of ui, and returns ui. In formula mode grid 0 is first rebuilt from the
	 * mapped source fields, so formulas and expressions can read them on grid rows.
	 */
	private BillViewer getReportViewer(BillViewer ui, int billType, Object[] aFieldKeys, String sourceSql,
			String businessDateKey, String chargeObjectKey, String startDate, String endDate, String sWhere,boolean isSimpleCalc)
			throws Throwable {
		BillUIHelp.getBillMetaData().getBillKey2ID();
		// The bill type number gives a bill key, whose metadata becomes _sourceBill.
		String billKey = BillKey2ID.getBillKeyByID(billType);
		_sourceBill = BillUIHelp.getMetaTable(billKey);
		
		
		String businessDateColumn = _sourceBill.MetaFields.Item(businessDateKey).DBColumnName; 
		String chargeObjectColumn =  _sourceBill.MetaFields.Item(chargeObjectKey).DBColumnName;
		// A condition containing " in (" is moved onto this source's charge-object column by
		// replacing the text before " in (". Example: "CalcObject in (3,4)" becomes "<charge
		// object column> in (3,4)".
		if (sWhere.toLowerCase().indexOf(" in (") >= 0) {
			int pos = StringUtil.instr(sWhere, " in (");
			sWhere = StringUtil.mid(sWhere, pos);
			sWhere = chargeObjectColumn + sWhere;
		}
		String sFilter = sWhere + " and " + businessDateColumn + " >=" + SQLDateFormStr(startDate)
				+ " and " + businessDateColumn + "<=" + SQLDateFormStr(endDate);
		// A formula source SQL is evaluated on ui without its first character, then the =" and "
		// characters are stripped.
		if (BillNormal.IsFormula(sourceSql)) {
			sourceSql = ui.evaluateUIExp(sourceSql.substring(1)).toString();
			sourceSql = StringUtil.replace(sourceSql, "=\"", "");
			sourceSql = StringUtil.replace(sourceSql, "\"", "");
		}

		BillMetaField metaField = null;
		if(!isSimpleCalc)
		{
			this.initGrid0UI(ui);
			BillMetaField newGrid0Field = null;
			BillMetaField newGrid0FixField = null;
			BillMetaLinkedTable chargeModule = ui.getMetaTable();
			String sGrid0FieldKeys = "";
			String sGrid0FixFieldKeys = "";
			// Each non-empty source key becomes a grid 0 field. Head fields are converted to
			// detail fields, and detail fields without a control get a hidden edit cell with the
			// same DB column and caption. The rest are deep clones. Each goes into grid 0 at DB
			// location 1, with a fixed-row cell added for it.
			for (int i = 0; i < aFieldKeys.length; i++) {
				if((""+aFieldKeys[i]).length()==0){
					continue;
				}
				metaField = _sourceBill.MetaFields.Item(aFieldKeys[i].toString());
				
				if (metaField.getUILocation() == EBillFieldLocation.ebflHead) {
					newGrid0Field = BillUIHelp.HeadField2Dtl(metaField);
				} else if( metaField.ControlObj==null){
					newGrid0Field = BillMetaField.newGridFieldInfo(metaField.Key, metaField.DefaultFormulaValue, metaField.FieldType, false, "false");
					newGrid0Field.getMetaUIGridCell().CellType = EGridColType.eGCT_EDIT;
					newGrid0Field.ControlObj.setVisibleWhen("False");
					newGrid0Field.DBColumnName = metaField.DBColumnName;
					newGrid0Field.Caption = metaField.Caption;
				} else {
					newGrid0Field = (BillMetaField) metaField.deepClone();
				}
				newGrid0Field.GridIndex = 0;
				newGrid0Field.setDBLocation(1);									
				newGrid0Field.setUILocation(EBillFieldLocation.ebflDtl);
				sGrid0FieldKeys += ";" + newGrid0Field.Key;
				newGrid0FixField = BillUIHelp.CreateFixCellFld(newGrid0Field);
				sGrid0FixFieldKeys += ";" + newGrid0FixField.Key;				
				chargeModule.MetaFields.Add(newGrid0Field);
				chargeModule.MetaFields.Add(newGrid0FixField);
			}
			// The keys were gathered with a leading ';', dropped here.
			sGrid0FieldKeys = StringUtil.mid(sGrid0FieldKeys, 1);
			sGrid0FixFieldKeys = StringUtil.mid(sGrid0FixFieldKeys, 1);
			chargeModule.getUIGrid(0).setColFieldKeys(sGrid0FieldKeys);
			ui.getMetaTable().MetaGrids.Item(0).setColFieldKeys(sGrid0FieldKeys);
	
			BillMetaUIGridFixRow fixRow0 = (BillMetaUIGridFixRow) chargeModule.MetaGrids.Item(0).rows.Item(0);
			fixRow0.setColFieldKeys(sGrid0FixFieldKeys);
		}
		
		// The filter follows " where ", so the source SQL must accept a WHERE clause at its end.
		sourceSql = sourceSql + " where " + sFilter;
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sourceSql, env);
		ui.getBillDoc().setRst(1, rst);
		if(!isSimpleCalc)
		{
			ui.getBillUIForm().RefreshGridControl(0);
			ui.setActiveGrid(0);
			ui.getBillUIForm().gridRefresh(true,true);
		}
		return ui;
	}

	/**
	 * Shows the active charge setting columns in grid 1 and empties rowset 2. Each SCM_ChargeSet
	 * row with Status 1 names a target column. If that column exists and passes the "Expand"
	 * check, its cell becomes visible and read-only under the set caption. FieldType 1 also turns
	 * it into a dictionary column keyed by Sign, and the column's "FixCell_" field takes the
	 * caption as its default value.
	 */
	public void initGrid1UI(BillViewer ui) throws Throwable {
		BillMetaLinkedTable table = ui.getMetaTable();
		BillMetaField grid1Field = null;
		BillMetaField grid1FixField = null;
		String columnName = null;
		BKRowSet _rstChargeSet = BillMidLib.MBillContext_DBQuery("select * from SCM_ChargeSet where Status=1", App.getEnv(ui));
		for (int i = 0; i < _rstChargeSet.bkSize(); i++) {
			columnName = _rstChargeSet.bkGetString("TargetColumnName");
			if (columnName.length() > 0 && table.MetaFields.exists(columnName) && StringUtil.instr(columnName, "Expand","")) {
				grid1Field = table.MetaFields.Item(columnName);
				String sCaption = _rstChargeSet.bkGetString("TargetColumnCaption");
				BillMetaUIGridCell oGridCell = (BillMetaUIGridCell) grid1Field.ControlObj;
				if (_rstChargeSet.bkGetInt("FieldType") == 1) {
					String sItemKey = _rstChargeSet.bkGetString("Sign");
					grid1Field.setItemKey(sItemKey);
					grid1Field.setItemPropKey("Name");
					grid1Field.setItemFieldKey(sItemKey);
					grid1Field.FieldType = EBillFieldType.ebftItemID;
					oGridCell.CellType = EGridColType.eGCT_DICTIONARY;
				}
				oGridCell.VisibleWhen = "True";
				oGridCell.Caption = sCaption;
				oGridCell.EnabledWhen = "False";

				grid1FixField = table.MetaFields.Item("FixCell_" + columnName);
				grid1FixField.CharLen = 255;
				grid1FixField.Caption = "列标题_" + sCaption;
				grid1FixField.HasDefaultValue = true;
				grid1FixField.DefaultValue = sCaption;
				grid1FixField.getMetaUIGridCell().Caption = "列标题_" + sCaption;
			}
			_rstChargeSet.bkNext();
		}
		BKRowSet rst = ui.getBillDoc().getRst(2);
		// Without rowset 2 only the metadata is changed.
		if (rst == null) {
			return;
		}
		rst.bkFirst();
		int size = rst.bkSize();
		// Each of the size rows is deleted in turn, then the batch is committed and grid 1 and the
		// UI status are refreshed.
		for (int i = 1; i <= size; i++) {
			rst.bkDeleteRow();
			rst.bkNext();
		}
		rst.bkUpdateBatch();
		ui.getBillUIForm().RefreshGridControl(1);
		ui.getBillUIForm().setWillSetUIStatus();
		ui.getBillUIForm().doWillSetUIStatus();
	}
	

	/**
	 * target and source are the parallel map arrays: returns the source key at the first index
	 * whose target equals mapColName ignoring case, or "" when none matches.
	 */
	private String getSourceFieldKey(Object[] target, Object[] source, String mapColName) {
		for (int i = 0; i < target.length; i++) {
			if (mapColName.equalsIgnoreCase(target[i].toString())) {
				return source[i].toString();
			}
		}
		return "";
	}

	/**
	 * Builds one insert per row listing only its non-blank columns, with values formatted by
	 * getFldDataPart, and runs the statements in "begin ... end;" blocks. A null or empty rowset
	 * does nothing.
	 */
	private void doInsertSQL(BKRowSet rst, String tableName) throws java.sql.SQLException {
		if (rst == null || rst.bkSize() == 0) {
			return;
		}
		String sFldNames = "";
		String sValues = "";
		String sSql = "";
		String insertSQL = "";
		RowSetMetaDataImpl rmd = (RowSetMetaDataImpl) rst.getMetaData();
		String columnName = null;
		int columnIndex = -1;
		rst.bkFirst();		

		for (int n = 0; n < rst.bkSize(); n++) {
			sFldNames = "";
			sValues = "";
			for(int i = 0;i<rmd.getColumnCount();i++){
				columnName = rmd.getColumnName(i + 1);
				columnIndex = rst.getColumIndexByColumnName(columnName);
				// Blank or null values are left out of this row's column and value lists.
				if (StringUtil.isBlankOrNull(rst.bkGetString(i+1))||!( rst.bkGetString(i+1)!=null||"".equals(rst.bkGetString(i+1)))) {
					continue;
				}
				sFldNames += "," + columnName;
				sValues += "," + getFldDataPart(rst, columnIndex, false);				
			}
			sSql = sSql.concat("insert into " + tableName + "(" + sFldNames.substring(1, sFldNames.length())
					+ ") values (" + sValues.substring(1, sValues.length()) + ");");
			rst.bkNext();

			// send the collected inserts in batches of 500 rows
			if (n > 0 && n % 500 == 0) {
				// The first flush comes at n=500, after 501 statements, and later ones every 500;
				// the remainder is sent after the loop.
				insertSQL = "begin " + sSql + " end;";
				if (sSql.length() > 0)
					BillMidLib.MBillContext_DBQuery(insertSQL, env);
				sSql = "";
			}
		}
		if (sSql.length() > 0) {
			insertSQL = "begin " + sSql + " end;";
			BillMidLib.MBillContext_DBQuery(insertSQL, env);
		}

	}

	/**
	 * Uses the original value when bOriginal is true and the current one otherwise, with null
	 * counting as false; scale and type come from the rowset metadata.
	 */
	private String getFldDataPart(BKRowSet bkRst, int columnIndex, Boolean bOriginal) throws SQLException {
		if (bOriginal == null)
			bOriginal = false;
		Object vValue = null;
		if (bOriginal)
			vValue = bkRst.bkGetOriginalValue(columnIndex);
		else
			vValue = bkRst.bkGetObject(columnIndex);				
		int columnScale = bkRst.getMetaData().getScale(columnIndex);
		int columnType = bkRst.getMetaData().getColumnType(columnIndex);
		return getFldDataPart(columnScale, columnType, vValue);
	}

	/**
	 * Blank or null gives ''; otherwise single quotes are doubled inside the quotes, so it's
	 * becomes 'it''s'.
	 */
	private String SQLFormatStringValue(String sStr) {
		if (StringUtil.isBlankOrNull(sStr))
			return "''";
		return "'" + sStr.replaceAll("'", "''") + "'";
	}

	/**
	 * Turns a value into an SQL literal by JDBC type. Text is quoted, decimals use the scale's
	 * pattern with null as 0, and integers are written as they are, with boolean-like values
	 * converted and null as 0. Dates keep their first 10 characters and times their first 19, and
	 * null or "null" gives SQL null. Other types use their text, or "" for null.
	 */
	private String getFldDataPart(int scale, int columnType, Object vValue) throws SQLException {
		String temp = null;
		switch (columnType) {
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.LONGVARCHAR:
			if (vValue == null) {
				return "''";
			} else {
				return SQLFormatStringValue(vValue.toString());
			}
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.DOUBLE: {
			String sFormat = BillHelper.getScaleFormat(scale);
			return new DecimalFormat(sFormat).format(Double.valueOf(vValue == null ? "0" : vValue.toString()));
		}
		case Types.INTEGER: {
			if (StringUtil.isNumeric(vValue) || !StringUtil.isBoolean(vValue)) {
				return vValue == null ? "0" : vValue.toString();
			} else {
				return vValue == null ? "0" : ("" + VariantConvertor.toInt(Boolean.valueOf("" + vValue)));
			}
		}
		case Types.DATE: {
			if (vValue == null || "null".equalsIgnoreCase("" + vValue)) {
				return "null";
			}
			if (vValue instanceof Date) {
				temp = DateUtil.format((Date) vValue, "yyyy-MM-dd");
			} else {
				temp = vValue.toString();
			}
			if (temp.length() > 10)
				temp = temp.substring(0, 10);
			return SQLDateFormStr(temp);
		}
		case Types.TIME:
		case Types.TIMESTAMP: {
			if (vValue == null || "null".equalsIgnoreCase("" + vValue)) {
				return "null";
			}
			if (vValue instanceof Date) {
				temp = DateUtil.format((Date) vValue, "yyyy-MM-dd HH:mm:ss");
			} else {
				temp = vValue.toString();
			}
			if (temp.length() > 19)
				temp = temp.substring(0, 19);
			return SQLDateTimeFormStr(temp);
		}
		default:
			return vValue == null ? "" : vValue.toString();
		}
	}

	/**
	 * Wraps a yyyy-MM-dd date for the database in use: to_date on Oracle, CONVERT style 21 on SQL
	 * Server, and a quoted literal otherwise. Null or "null" returns Java null.
	 */
	private String SQLDateFormStr(String gsCurDate) {
		if (gsCurDate == null || gsCurDate.equalsIgnoreCase("null"))
			return null;
		if (App.getGlobalEnv().getDBType() == EnumDBType.edbtOracle_V) {
			return "to_date('" + gsCurDate + "','YYYY-MM-DD')";
		}

		else if (App.getGlobalEnv().getDBType() == EnumDBType.edbtSQLServer_V) {
			return "CONVERT(DATETIME,'" + gsCurDate
					+ "',21)";
		}
		else {
			return "'" + gsCurDate + "'";
		}
	}

	/**
	 * Same for date-times, with to_timestamp on Oracle; only the Oracle branch checks for null.
	 */
	private String SQLDateTimeFormStr(String gsCurTime) {
		if (App.getGlobalEnv().getDBType() == EnumDBType.edbtOracle_V) {
			if (gsCurTime == null || gsCurTime.equalsIgnoreCase("null"))
				return null;
			return "to_timestamp('" + gsCurTime
					+ "','YYYY-MM-DD HH24:MI:SSxFF')";
		}
		else if (App.getGlobalEnv().getDBType() == EnumDBType.edbtSQLServer_V) {
			return "CONVERT(DATETIME,'" + gsCurTime
					+ "',21)";
		}
		else {
			return "'" + gsCurTime + "'";
		}
	}
	
	/**
	 * Reads with a getter matching the JDBC type, so filter keys get numbers for INTEGER and
	 * DOUBLE and text for the rest.
	 */
	private Object getValueByRstType(BKRowSet rstCharge,String colName,int type) throws SQLException{
		switch(type){
		case Types.INTEGER:
			return rstCharge.bkGetInt(colName);
		case Types.DOUBLE:
			return rstCharge.bkGetDouble(colName);
		case Types.DATE:
			return VariantConvertor.toString(rstCharge.bkGetDate(colName));
		case Types.TIMESTAMP:
			return VariantConvertor.toString(rstCharge.bkGetTimestamp(colName));				
		case Types.BLOB:
		case Types.VARCHAR:
		default:
			return rstCharge.bkGetString(colName);
		}
	}
	
	/**
	 * Keeps the non-null, non-empty target names in map order.
	 */
	private ArrayList<String> getUsedMapColNames(Object[] chargeTargetColNames){
		ArrayList<String> chargeMapColNames = new ArrayList<String>();
		for(int i = 0;i<chargeTargetColNames.length;i++){
			if(chargeTargetColNames[i]!=null&&chargeTargetColNames[i].toString().length()>0){
				chargeMapColNames.add(chargeTargetColNames[i].toString());
			}
		}
		return chargeMapColNames;
	}

	private static ModCharge INSTANCE = null;

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static ModCharge getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ModCharge();
		}
		return INSTANCE;
	}
}
