/*
 * Generates charge detail rows for a set of calc objects and a date range from the rules on active
 * charge agreements, prices them, and writes them to scm_ChargeDataDtl. calcCharge runs the whole
 * job: it deletes unpaid rows in the range, loads paid rows, collects agreement rules, loads each
 * charge object's source data into table 1 of a ChargeCalc bill document, and maps matching rows
 * into table 2. Only rows inside an agreement's object, rule and date window are kept, then
 * calcPrice fills Price and ToTalMoney and doInsertSQL writes them out. Dictionary tables are
 * cached once per call in a static map, and the lookup helpers filter those cached rowsets in
 * place. The single instance's maps, _sourceBill and stepBaseValue carry state between steps, so
 * init must run first.
 */
package com.vellelia.myerp.mid.BillMidEx;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EConditionOperator;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.RowSetMetaDataImpl;

/**
 * One instance is shared through getInstance, so every field here is per-call working state that
 * init partly resets at the start of each calcCharge.
 */
public class ModChargeMid {

	/**
	 * Private so the only instance comes from getInstance.
	 */
	private ModChargeMid() {

	}

	// 规则ID,key:ID,value:ID
	private HashMap<Integer, Integer> _mapRuleID = new HashMap<Integer, Integer>();
	// 克隆一份规则ID,用于删除已在其他费用协议中计算过的规则ID
	private HashMap<Integer, Integer> _mapRuleIDClone = new HashMap<Integer, Integer>();
	// 属性为已付款的结果集
	private BKRowSet _rstHasPayed = null;
	// 费用规则设置的映射字段，如果映射字段有值计算表达式的话，会被过滤掉
	private ArrayList<String> _chargeMapColNames = new ArrayList<String>();
	/**
	 * Set by init and read by SQLDateFormStr and SQLDateTimeFormStr to choose the date syntax, so
	 * those helpers depend on init having run.
	 */
	private MBillContext _context;
	/**
	 * Placeholder that loadRst1 replaces in a charge object's source SQL with the raw start date
	 * string; the next constant does the same for the end date.
	 */
	private static String ConstChargeStartDate = "#ChargeStartDate#";
	private static String ConstChargeEndDate = "#ChargeEndDate#";
	/**
	 * Name of a column whose value dealStepPrice3 reads from each charge row as the progressive
	 * base; it is set only when a fourth parameter is passed, and init leaves it untouched.
	 */
	private String stepBaseValue = null;

	/**
	 * paras[0] is a where-clause over the charge tables, paras[1] the date range text, paras[2] an
	 * optional simple-calc flag, paras[3] an optional step-base column name; returns true on
	 * success and false if anything throws.
	 */
	public Object calcCharge(MBillContext context, Object[] paras) throws Throwable {
		try {
			init(context);
			String billModeFieldKey = "BillMode";
			String sourceSQLFieldKey = "SourceSQL";
			String chargeObjectFieldKey = "ChargeObject";
			String ruleFormulaFieldKey = "RuleFormula";

			// An empty where becomes " 1=1 " so the " And ..." pieces appended below still form
			// valid SQL.
			String sWhere = paras[0].toString();
			if (sWhere.length() == 0) {
				sWhere = " 1=1 ";
			}

			// date[0] is the start and date[1] the end; when the split gives more than four parts,
			// the fifth part is used as the end date.
			String[] date = StringUtil.split(paras[1].toString(), ": ");
			if (date.length > 4) {
				date[1] = date[4];
			}
			String chargeStartDate = date[0];
			String chargeEndDate = date[1];

			// Simple mode filters source rows with rule conditions instead of evaluating rule
			// formulas per row, and adds no fields to the calc meta table.
			boolean isSimpleCalc = false;
			if (paras.length > 2) {
				isSimpleCalc = VariantConvertor.toBoolean(paras[2]);
			}

			if (paras.length > 3) {
				stepBaseValue = VariantConvertor.toString(paras[3]);
			}

			// 先删除规则设置时间，在指定的计算对象上的未付款费用记录数据
			context.executeSQL("delete from scm_ChargeDataDtl where " + sWhere + " And BusinessDate>="
					+ SQLDateFormStr(date[0]) + " And BusinessDate<=" + SQLDateFormStr(date[1]) + " and PaySign=0");

			// 得到时间段内在指定的计算对象上，已付款记录集合
			_rstHasPayed = context.executeSQL(
					"Select * from scm_ChargeDataDtl where " + sWhere + " And BusinessDate>=" + SQLDateFormStr(date[0])
							+ " And BusinessDate<=" + SQLDateFormStr(date[1]) + " and PaySign=1");

			// 得到时间段内有效的费用协议上的规则id
			String sRuleIDs = getRuleIDs(context, sWhere + " And StartDate<=" + SQLDateFormStr(date[1])
					+ " And EndDate>=" + SQLDateFormStr(date[0]));

			// Holds the current rule's formula text while evaluating full-mode rows.
			String sRuleFormula = "";
			// The calc document becomes the context's bill document, which loadRst1, loadRst2 and
			// calcPrice later reach through context.getBillDoc().
			BillDocument calcDoc = new BillDocument(context.getEnv(), context.getMetaTable("ChargeCalc"));
			context.setBillDoc(calcDoc);

			loadRst2(context);// 把单据对象的第二个表的数据源设成空集合

			// New rows are built in rstChargeClone; only those matching an agreement window are
			// copied into rstCharge further down.
			BKRowSet rstCharge = calcDoc.getRst(2);
			BKRowSet rstChargeClone = rstCharge.deepClone();

			// Walks every distinct rule from the active agreements; each entry leads to its charge
			// object, whose leaf rules are then all handled in one pass.
			for (Map.Entry<Integer, Integer> entry : _mapRuleID.entrySet()) {
				int ruleID = entry.getValue();
				// 如果是0或-1，忽略
				if (ruleID == 0 || ruleID == -1) {
					continue;
				}

				// 如果已经计算过，忽略
				if (!_mapRuleIDClone.containsKey(ruleID)) {
					continue;
				}

				// The rule's charge object decides the source bill, the source SQL and the field
				// mapping used for all sibling leaf rules.
				int chargeObjectID = VariantConvertor.toInt(getDicValueByID("CP_Rule", chargeObjectFieldKey, ruleID));

				// 得到叶子节点符合条件的ID,NODETYPE=0的是叶子节点
				Integer[] ruleIDs = VariantConvertor
						.toIntArray(getDicValueByFilter("CP_Rule", "ID", "ChargeObject=" + chargeObjectID
								+ " And NodeType=0 And Status<2"));
				if (ruleIDs == null) {
					continue;
				}

				int status = VariantConvertor.toInt(getDicValueByID("CP_ChargeObject", "Status", chargeObjectID));
				// 1=启动；2=关闭
				if (status == 2 || status == -1) {
					continue;
				}

				// 得到所需源头的数据
				// 例如取费用申请单的数据，过滤条件是 计费对象，开始日期，结束日期。
				// 例如取物流对账单数据，过滤条件是 计费对象，开始日期，结束日期
				Object[] chargeSourceFieldKeys = (Object[]) getDicValueDtlByID("CP_ChargeObjectMap", "Field",
						chargeObjectID);
				// The mapping arrays (source field, target column, isExp, Exp) come from the same
				// CP_ChargeObjectMap rows and are indexed in parallel: entry n maps source field n
				// to target column n.
				Object[] chargeTargetColNames = (Object[]) getDicValueDtlByID("CP_ChargeObjectMap", "MapColumnName",
						chargeObjectID);
				// Non-empty target columns, later reused by calcPrice to match rows against paid
				// records.
				_chargeMapColNames = getUsedMapColNames(chargeTargetColNames);
				Object[] isExps = (Object[]) getDicValueDtlByID("CP_ChargeObjectMap", "isExp", chargeObjectID);
				boolean isbExp[] = new boolean[isExps.length];
				Object[] exps = (Object[]) getDicValueDtlByID("CP_ChargeObjectMap", "Exp", chargeObjectID);
				for (int m = 0; m < isExps.length; m++) {
					isbExp[m] = VariantConvertor.toBoolean(isExps[m]);
				}
				int billType = VariantConvertor.toInt(getDicValueByID("CP_ChargeObject", billModeFieldKey,
						chargeObjectID));
				// Source field keys mapped to the BusinessDate and CalcObject targets; loadRst1
				// turns them into the date and calc-object filter columns, and "" is returned when
				// no mapping exists.
				String businessKey = getSourceFieldKey(chargeTargetColNames, chargeSourceFieldKeys, "BusinessDate");
				String chargeObjectKey = getSourceFieldKey(chargeTargetColNames, chargeSourceFieldKeys, "CalcObject");
				// 获取计费对象的sql语句
				String sourceSql = VariantConvertor.toString(getDicValueByID("CP_ChargeObject", sourceSQLFieldKey,
						chargeObjectID));
				// Skipping here also skips the removal at the bottom of the loop, so these leaf
				// rules stay in _mapRuleIDClone.
				if (sourceSql.length() == 0) {
					continue;
				}

				// Replaces table 1 of the calc document with the source rows for this charge
				// object and date range.
				loadRst1(context, billType, chargeSourceFieldKeys, sourceSql, businessKey, chargeObjectKey,
						chargeStartDate, chargeEndDate, sWhere, isSimpleCalc);

				// Full mode crosses every source row with every leaf rule and keeps a row for each
				// rule whose formula evaluates to true.
				if (!isSimpleCalc) {
					BKRowSet dataRst = calcDoc.getRst(1);
					// row only counts iterations; the cursor moves with bkNext at the end of each
					// pass.
					for (int row = 1; row <= dataRst.bkSize(); row++) {
						for (int i = 0; i < ruleIDs.length; i++) {
							// 只处理费用协议上的规则Id
							if (!StringUtil.instr(sRuleIDs, VariantConvertor.toString(ruleIDs[i]), ",")) {
								continue;
							}

							sRuleFormula = getDicValueByID("CP_Rule", ruleFormulaFieldKey, ruleIDs[i]).toString();
							// 如果费用规则里的规则公式成立
							if (VariantConvertor.toBoolean(context.evaluate(sRuleFormula, ""))) {
								// 把查询出来的数据结果。赋给费用规则数据表
								rstChargeClone.bkInsertRow();
								for (int n = 0; n < chargeSourceFieldKeys.length; n++) {
									// 根据查询建立对应关系的费用数据集的字段。列名为：费用协议，规则，计费对象，付款单，付款单明骤，费用代码，发票日期，业务日期，计费状态
									// 例如 "CP_ChargeObjectMap.MapColumnName"的"ChargeGiver"。
									// 对应费用协议中费用对象映射字段“CP_ChargeObjectMap.Field"的“Sender"
									if (chargeTargetColNames[n].toString().length() > 0) {
										Object value = null;
										// Expression mappings are evaluated through the context;
										// plain mappings read the source field by key from the
										// calc document.
										if (isbExp[n]) {
											value = context.evaluate(exps[n].toString(), "");
										} else {
											value = calcDoc.GetFieldValueByKey(chargeSourceFieldKeys[n].toString());
										}
										rstChargeClone.bkUpdateObject(chargeTargetColNames[n].toString(), value);
									}
								}

								// ExpenseType comes from the rule and Direction from the Type of
								// that expense, so ExpenseType must be written before Direction
								// reads it back.
								rstChargeClone.bkUpdateObject("ExpenseType", getDicValueByID("CP_Rule", "ExpenseType",
										ruleIDs[i]));
								rstChargeClone.bkUpdateObject("Direction", getDicValueByID("CP_Expense", "Type",
										rstChargeClone.bkGetInt("ExpenseType")));
								rstChargeClone.bkUpdateObject("ChargeRule", ruleIDs[i]);
								rstChargeClone.bkUpdateObject("BillType", billType);
							}
						}
						dataRst.bkNext();
					}
				} else {
					// 简单计算模式：按规则条件过滤源数据
					String colName = null;
					// Unlike full mode, every leaf rule is applied here, whether or not it appears
					// in sRuleIDs.
					BKRowSet rst1 = calcDoc.getRst(1);

					for (int i = 0; i < ruleIDs.length; i++) {
						// A rule with no usable conditions gives "1=2", which leaves the filtered
						// rowset empty, so it adds no rows.
						String sRule = getSimpleRule(ruleIDs[i]);
						rst1.setFilter(sRule);

						for (int row = 0; row < rst1.bkSize(); row++) {
							// 把查询出来的数据结果。赋给费用规则数据表
							rstChargeClone.bkInsertRow();
							for (int n = 0; n < chargeSourceFieldKeys.length; n++) {
								// 根据查询建立对应关系的费用数据集的字段。列名为：费用协议，规则，计费对象，付款单，付款单明骤，费用代码，发票日期，业务日期，计费状态
								// 例如 "CP_ChargeObjectMap.MapColumnName"的"ChargeGiver"。
								// 对应费用协议中费用对象映射字段“CP_ChargeObjectMap.Field"的“Sender"
								if (chargeTargetColNames[n].toString().length() > 0) {
									Object value = null;
									// Plain mappings read the source column by its DB name from
									// _sourceBill; expression mappings are written as null in this
									// mode.
									if (!isbExp[n]) {
										colName = _sourceBill.MetaFields.Item(chargeSourceFieldKeys[n].toString()).DBColumnName;
										value = rst1.bkGetString(colName);
									}
									rstChargeClone.bkUpdateObject(chargeTargetColNames[n].toString(), value);
								}
							}

							rstChargeClone.bkUpdateObject("ExpenseType", getDicValueByID("CP_Rule", "ExpenseType",
									ruleIDs[i]));
							rstChargeClone.bkUpdateObject("Direction", getDicValueByID("CP_Expense", "Type",
									rstChargeClone.bkGetInt("ExpenseType")));
							rstChargeClone.bkUpdateObject("ChargeRule", ruleIDs[i]);
							rstChargeClone.bkUpdateObject("BillType", billType);
							rst1.bkNext();
						}
					}
				}
				// 标记规则ID已经计算过了
				for (int i = 0; i < ruleIDs.length; i++) {
					_mapRuleIDClone.remove(ruleIDs[i]);
				}
			}

			rstCharge.bkFirst();
			rstChargeClone.bkFirst();
			// 删除协议时间段外的数据
			for (Map.Entry<String, BigDecimal> elem : _mapChargeGroup.entrySet()) {
				rstChargeClone.setFilter(elem.getKey());
				for (int i = 0; i < rstChargeClone.bkSize(); i++) {
					rstCharge.bkInsertRow();
					// Copies by column index, which relies on the clone having the same column
					// layout as rstCharge.
					for (int j = 1; j <= rstCharge.getColumnCount(); j++) {
						rstCharge.bkUpdateObject(j, rstChargeClone.bkGetObject(j));
					}
					rstChargeClone.bkNext();
				}
			}

			// 计算价格
			calcPrice(context);

			// 插数据到数据库
			rstCharge.setFilter("");
			doInsertSQL(context, rstCharge, "Scm_ChargeDataDtl");

			// 恢复第二个表的数据源为DB表,而不是DATE表
			BillMetaLinkedTable chargeModule = context.getBillDoc().getMetaTable();
			// Fields that loadRst1 marked with DBLocation 1 are set back to 0, except ID, undoing
			// the per-call additions.
			for (BillMetaField oFld : chargeModule.MetaFields.values()) {
				if (oFld.getDBLocation() == 1 && !"ID".equalsIgnoreCase(oFld.Key)) {
					chargeModule.MetaFields.Item(oFld.Key).setDBLocation(0);
				}
			}
			return true;
		} catch (Throwable e) {
			String billKey = context.getBillDoc().getMetaTable().Key;
			context.getBillMetaData().MetaTables.Item(billKey).reLinkedTable();
			return false;
		}
	}

	// 根据规则条件拼出过滤条件
	private String getSimpleRule(int ruleID) throws SQLException {
		// Builds a filter from the rule's CP_RuleCondtion rows, whose field, operator and value
		// arrays are parallel; values are appended unquoted.
		String sRule = "";
		Object[] fields = (Object[]) getDicValueDtlByID("CP_RuleCondtion", "FieldPropery", ruleID);
		Object[] opts = (Object[]) getDicValueDtlByID("CP_RuleCondtion", "Operate", ruleID);
		Object[] values = (Object[]) getDicValueDtlByID("CP_RuleCondtion", "FieldValue", ruleID);

		// Missing condition data yields "1=2" so the caller's filter matches nothing.
		if (fields == null || opts == null || values == null) {
			return "1=2";
		}

		int opt = -1;
		String colName = null;
		String sTmp = null;
		String[] aTmp = null;
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] == null || fields[i].toString().length() == 0) {
				continue;
			}
			sTmp = "";
			colName = _sourceBill.MetaFields.Item(fields[i].toString()).DBColumnName;
			opt = VariantConvertor.toInt(opts[i]);
			// An In condition becomes an Or group: values 1 and 2 on column C give "C=1 Or C=2 Or
			// ", the last four characters are cut, and the result is "(C=1 Or C=2)".
			if (opt == EConditionOperator.ecoConstIn) {// 等于集合
				aTmp = StringUtil.split(values[i] + "", ",;");
				for (int n = 0; n < aTmp.length; n++) {
					sTmp += colName + "=" + aTmp[n] + " Or ";
				}
				if (sTmp.length() > 4) {
					sTmp = "(" + StringUtil.left(sTmp, sTmp.length() - 4) + ")";
					sRule += sTmp;
				}
			} else {
				// Other operators render as column, the operator's SQL text, then the value, for
				// example "C" + operator + "5".
				sRule += colName;
				EConditionOperator eco = EConditionOperator.paras(opt);
				sRule += eco.getSQLString();
				sRule += values[i];
			}
			sRule += " And ";
		}

		// Under five characters means no " And " was appended, so there were no conditions and the
		// rule matches nothing.
		if (sRule.length() < 5) {
			return "1=2";
		}

		// Removes the trailing " And " (five characters) left by the loop.
		sRule = StringUtil.left(sRule, sRule.length() - 5);
		return sRule;
	}

	/**
	 * Resets the rule maps, the agreement groups and the dictionary cache, then reloads the
	 * dictionary tables.
	 */
	private void init(MBillContext context) throws Throwable {
		_context = context;
		_mapRuleID.clear();
		_mapRuleIDClone.clear();
		_mapChargeGroup.clear();
		_dicDataMap.clear();
		// Names are upper-cased because each lookup upper-cases its table name before reading the
		// map.
		initDicData(context, "CP_ChargeObjectMap:CP_ChargeObject:CP_Rule:CP_Expense:CP_RuleStat:CP_RuleSub:CP_RuleCondtion"
				.toUpperCase());
	}

	// 以分组字段为key
	private HashMap<String, BigDecimal> _mapChargeGroup = new HashMap<String, BigDecimal>();
	/**
	 * Agreement heads and their joined details, filled by getRuleIDs.
	 */
	BKRowSet _rstAgreementHead = null;
	BKRowSet _rstAgreementDtl = null;

	// 得到时间段内有效的费用协议上的所有规则id
	private String getRuleIDs(MBillContext context, String sWhere) throws Throwable {
		// sWhere already carries the overlap test StartDate<=end and EndDate>=start, so agreements
		// that touch the range in any way are included.
		String sql = "Select * from scm_ChargeAgreeMentHead where status=10 and " + sWhere;
		_rstAgreementHead = context.executeSQL(sql);

		sql = "Select * from scm_ChargeAgreeMentHead h left join scm_ChargeAgreeMentDtl d on h.billid=d.billid where status=10 and "
				+ sWhere + " order by d.billid,d.billdtlid";
		_rstAgreementDtl = context.executeSQL(sql);

		String sRuleIDs = "";
		int billID = -1, ruleID = -1;
		// Pairs each head with its detail rows by filtering the detail rowset on that head's
		// BillID.
		for (int i = 0; i < _rstAgreementHead.bkSize(); i++) {
			billID = _rstAgreementHead.bkGetInt("BillID");
			_rstAgreementDtl.setFilter("BillID=" + billID);
			for (int j = 0; j < _rstAgreementDtl.bkSize(); j++) {
				ruleID = _rstAgreementDtl.bkGetInt("ChargeRule");
				// Each rule appears once in the list: details with rules 5, 7, 5 give ",5,7", and
				// the leading comma is stripped at the end.
				if (!_mapRuleID.containsKey(ruleID)) {
					sRuleIDs += "," + ruleID;
				}
				_mapRuleID.put(ruleID, ruleID);
				_mapRuleIDClone.put(ruleID, ruleID);
				// Every agreement detail adds an agreement-window key; the same object, rule and
				// dates from two details give one key.
				_mapChargeGroup.put(
						"CalcObject=" + _rstAgreementHead.bkGetInt("CalcObject")
								+ " And "
								+ "ChargeRule="
								+ ruleID
								+ " And BusinessDate>='"
								+ VariantConvertor.toString(_rstAgreementHead.bkGetDate("StartDate") + "'")
								+ " And BusinessDate<='"
								+ VariantConvertor.toString(_rstAgreementHead.bkGetDate("EndDate") + "'"),
						BigDecimal.ZERO);
				_rstAgreementDtl.bkNext();
			}
			_rstAgreementHead.bkNext();
		}

		// Drops the leading comma; no rules gives "".
		sRuleIDs = sRuleIDs.length() == 0 ? "" : StringUtil.mid(sRuleIDs, 1);
		return sRuleIDs;
	}

	// 对于勾选分组统计的规则对费用价格的独立计算
	private void calcPrice(MBillContext context) throws SQLException {
		// Table 2 holds the rows copied back in calcCharge; each rule is priced separately by
		// filtering on ChargeRule.
		BKRowSet rstCharge = context.getBillDoc().getRst(2);
		rstCharge.bkFirst();

		int priceType = 1;// 1：无
		BigDecimal price = BigDecimal.ZERO;
		BigDecimal minMoney = BigDecimal.ZERO;
		BigDecimal maxMoney = BigDecimal.ZERO;
		BigDecimal sumValue = BigDecimal.ZERO;
		Object[] StatProperty = null;
		boolean isNeedGroup = false;
		HashMap<String, BigDecimal> map = new HashMap<String, BigDecimal>();
		Integer[] SubPriceType;
		BigDecimal[] SubMoney;
		BigDecimal[] MinNumber;
		BigDecimal[] MaxNumber;
		BigDecimal[] SubMinMoney;
		BigDecimal[] SubMaxMoney;
		int operateType;

		int ruleID = -1;
		for (Map.Entry<Integer, Integer> elem : _mapRuleID.entrySet()) {
			ruleID = elem.getValue();
			rstCharge.setFilter("ChargeRule=" + ruleID);
			// 过滤出没有计费点的规则ID.如果这条规则ID的计费点为空,即匹配不到计费对象，没有数据。忽略。
			if (rstCharge.bkSize() == 0) {
				continue;
			}

			// CP_RuleStat lists the field keys whose values group a rule's rows; no rows means the
			// rule is priced row by row.
			StatProperty = (Object[]) getDicValueDtlByID("CP_RuleStat", "MapFieldKey", ruleID);
			isNeedGroup = StatProperty != null && StatProperty.length > 0;
			String sfilter = "";
			String[] dbcolumnName = null;
			if (isNeedGroup) {
				// 得到此未付款对象明细规则设置的统计规则字段集合，得到这些字段对应的数据库字段名
				BillMetaFieldCollection metaFields = context.getBillDoc().getMetaTable()
						.getDtlFields(1);
				dbcolumnName = new String[StatProperty.length];
				for (int j = 0; j < StatProperty.length; j++) {
					// The stat keys are resolved to DB column names through the calc document's
					// detail-1 fields.
					dbcolumnName[j] = metaFields.Item(StatProperty[j].toString()).getDBColumnName();
				}

				map.clear();
				Object value = null;
				// Rows with the same CalcObject, rule and group values are merged: the first keeps
				// its row, later ones add their Value to the map entry and are deleted, so Values
				// 2, 3 and 5 leave one row and a sum of 10.
				while (!rstCharge.bkIsAfterLast()) {
					sfilter = "";
					for (int j = 0; j < dbcolumnName.length; j++) {
						int type = rstCharge.getColumnType(rstCharge.getColumIndexByColumnName(dbcolumnName[j]));
						value = getValueByRstType(rstCharge, dbcolumnName[j], type);
						if (type == java.sql.Types.INTEGER || type == java.sql.Types.DOUBLE) {
							// Integer and double columns are compared unquoted and others quoted;
							// a null value is written as -9999 in both cases.
							sfilter += " And " + dbcolumnName[j] + "=" + (value == null ? "-9999" : value);
						} else {
							sfilter += " And " + dbcolumnName[j] + "='" + (value == null ? "-9999" : value) + "'";
						}
					}
					sfilter = "CalcObject=" + rstCharge.bkGetInt("CalcObject") + " And " + "ChargeRule=" + ruleID
							+ sfilter;
					if (!map.containsKey(sfilter)) {
						map.put(sfilter, rstCharge.bkGetBigDecimal("Value"));
					} else {
						map.put(sfilter, VariantConvertor.toBigDecimal(map.get(sfilter)).add(
								rstCharge.bkGetBigDecimal("Value")));
						rstCharge.bkDeleteRow();
					}
					rstCharge.bkNext();
				}
				// Commits the deletions made while merging.
				rstCharge.bkUpdateBatch();
			}

			// 删除属性为已付款的费用明细.避免已经付款的费用又被生成新的未付款费用记录
			for (Map.Entry<String, BigDecimal> element : map.entrySet()) {
				// If any paid record matches a group key, every generated row of that group is
				// removed.
				_rstHasPayed.setFilter(element.getKey());
				if (_rstHasPayed.bkSize() > 0) {
					rstCharge.setFilter(element.getKey());
					while (!rstCharge.bkIsAfterLast()) {
						rstCharge.bkDeleteRow();
						rstCharge.bkNext();
					}
				}
			}
			// Rewinds before pricing because the loops above leave the cursor at the end.
			rstCharge.bkFirst();

			// 1：无，2：阶梯，3：累进
			priceType = VariantConvertor.toInt(getDicValueByID("CP_Rule", "PriceType", ruleID));
			if (priceType == 1) {// 得到无阶梯单价及最小，最大费用
				price = VariantConvertor.toBigDecimal(getDicValueByID("CP_Rule", "Price", ruleID));
				minMoney = VariantConvertor.toBigDecimal(getDicValueByID("CP_Rule", "MinMoney", ruleID));
				maxMoney = VariantConvertor.toBigDecimal(getDicValueByID("CP_Rule", "MaxMoney", ruleID));

				// Without grouping, each row is checked against paid records and priced with its
				// own Value.
				if (!isNeedGroup) {
					Object value = null;
					String sTempFilter = null;
					String sColName = "";
					long count = rstCharge.bkSize();
					int chargeObjectID = VariantConvertor.toInt(getDicValueByID("CP_Rule", "ChargeObject", ruleID));
					_chargeMapColNames = getUsedMapColNames((Object[]) getDicValueDtlByID("CP_ChargeObjectMap",
							"MapColumnName", chargeObjectID));
					for (long index = 0; index < count; index++) {
						sTempFilter = "";
						// The match key uses every mapped target column except Value, plus
						// ExpenseType and ChargeRule, in the same quoting style as the group key.
						for (int n = 0; n < _chargeMapColNames.size(); n++) {
							sColName = _chargeMapColNames.get(n);
							int type = rstCharge.getColumnType(rstCharge.getColumIndexByColumnName(sColName));
							value = getValueByRstType(rstCharge, sColName, type);
							if ("Value".equalsIgnoreCase(sColName)) {
								continue;
							}

							if (type == java.sql.Types.INTEGER || type == java.sql.Types.DOUBLE) {
								sTempFilter += " And " + sColName + "=" + (value == null ? "-9999" : value);
							} else {
								sTempFilter += " And " + sColName + "='" + (value == null ? "-9999" : value) + "'";
							}
						}
						// 在已付款的结果集上找是否有同样的费用，有的话删除
						sTempFilter = " And ExpenseType=" + rstCharge.bkGetInt("ExpenseType") + sTempFilter;
						sTempFilter = "ChargeRule=" + rstCharge.bkGetInt("ChargeRule") + sTempFilter;
						_rstHasPayed.setFilter(sTempFilter);
						if (_rstHasPayed.bkSize() > 0) {
							// Deleting moves on with bkNext, so both branches advance one row per
							// iteration.
							rstCharge.bkDeleteRow();
							rstCharge.bkNext();
						} else {
							sumValue = rstCharge.bkGetBigDecimal("Value");
							updatePriceNoStep(rstCharge, sumValue, price, minMoney, maxMoney);
							rstCharge.bkNext();
						}
					}
				} else {
					// With grouping, the surviving row of each group is priced with the group's
					// summed value.
					for (Map.Entry<String, BigDecimal> element : map.entrySet()) {
						rstCharge.setFilter(element.getKey());
						if (rstCharge.bkSize() == 0) {
							continue;
						}
						sumValue = element.getValue();
						updatePriceNoStep(rstCharge, sumValue, price, minMoney, maxMoney);
					}
				}
			} else {// 处理阶梯及累进单价
					// 得到有阶梯单价的单价类型，操作符，阶梯信息集合
				SubPriceType = VariantConvertor.toIntArray(getDicValueDtlByID("CP_RuleSub", "SubPriceType", ruleID));
				SubMoney = VariantConvertor.toBigDecimalArray(getDicValueDtlByID("CP_RuleSub", "SubMoney", ruleID));
				MinNumber = VariantConvertor.toBigDecimalArray(getDicValueDtlByID("CP_RuleSub", "MinNumber", ruleID));
				MaxNumber = VariantConvertor.toBigDecimalArray(getDicValueDtlByID("CP_RuleSub", "MaxNumber", ruleID));
				SubMinMoney = VariantConvertor.toBigDecimalArray(getDicValueDtlByID("CP_RuleSub", "SubMinMoney", ruleID));
				SubMaxMoney = VariantConvertor.toBigDecimalArray(getDicValueDtlByID("CP_RuleSub", "SubMaxMoney", ruleID));
				operateType = VariantConvertor.toInt(getDicValueByID("CP_Rule", "OperateType", ruleID));

				if (isNeedGroup) {
					for (Map.Entry<String, BigDecimal> element : map.entrySet()) {
						sumValue = element.getValue();
						rstCharge.setFilter(element.getKey());
						if (rstCharge.bkSize() == 0) {
							continue;
						}
						// The surviving row's Value becomes the group total before step pricing
						// reads it.
						rstCharge.bkUpdateBigDecimal("Value", sumValue);

						if (priceType == 2) {
							dealStepPrice2(sumValue, operateType, MinNumber, MaxNumber, SubMinMoney, SubMaxMoney,
									SubPriceType, SubMoney, rstCharge);
						} else if (priceType == 3) {
							dealStepPrice3(sumValue, operateType, MinNumber, MaxNumber, SubMinMoney, SubMaxMoney,
									SubPriceType, SubMoney, rstCharge);
						}
					}
				} else {
					rstCharge.setFilter("ChargeRule=" + ruleID);
					int size = rstCharge.bkSize();
					if (size == 0) {
						continue;
					}
					rstCharge.bkFirst();
					for (int i = 0; i < size; i++) {
						// The rowset is filtered on this rule, so each row's CHARGERULE equals
						// ruleID and the per-row reload reads the same step rows.
						ruleID = rstCharge.bkGetInt("CHARGERULE");
						SubPriceType = VariantConvertor
								.toIntArray(getDicValueDtlByID("CP_RuleSub", "SubPriceType", ruleID));
						SubMoney = VariantConvertor.toBigDecimalArray(getDicValueDtlByID("CP_RuleSub", "SubMoney",
								ruleID));
						MinNumber = VariantConvertor.toBigDecimalArray(getDicValueDtlByID("CP_RuleSub", "MinNumber",
								ruleID));
						MaxNumber = VariantConvertor.toBigDecimalArray(getDicValueDtlByID("CP_RuleSub", "MaxNumber",
								ruleID));
						SubMinMoney = VariantConvertor.toBigDecimalArray(getDicValueDtlByID("CP_RuleSub",
								"SubMinMoney", ruleID));
						SubMaxMoney = VariantConvertor.toBigDecimalArray(getDicValueDtlByID("CP_RuleSub",
								"SubMaxMoney", ruleID));
						operateType = VariantConvertor.toInt(getDicValueByID("CP_Rule", "OperateType", ruleID));

						sumValue = rstCharge.bkGetBigDecimal("Value");
						// Rows whose rule has no step ranges are left unpriced.
						if (MinNumber == null || MaxNumber == null) {
							rstCharge.bkNext();
							continue;
						}

						if (priceType == 2) {
							dealStepPrice2(sumValue, operateType, MinNumber, MaxNumber, SubMinMoney, SubMaxMoney,
									SubPriceType, SubMoney, rstCharge);
						} else if (priceType == 3) {
							dealStepPrice3(sumValue, operateType, MinNumber, MaxNumber, SubMinMoney, SubMaxMoney,
									SubPriceType, SubMoney, rstCharge);
						}
						rstCharge.bkNext();
					}
				}
			}
		}
	}

	// 累进
	// 从最高阶梯往下逐段累计费用；有基准值时，到达基准值所在的阶梯即停止
	private void dealStepPrice3(BigDecimal sumValue, int operateType, BigDecimal[] MinNumber, BigDecimal[] MaxNumber,
			BigDecimal[] SubMinMoney, BigDecimal[] SubMaxMoney, Integer[] SubPriceType, BigDecimal[] SubMoney,
			BKRowSet rstCharge) throws SQLException {
		// A zero quantity leaves Price and ToTalMoney unchanged, which also avoids dividing by
		// zero in the Price update at the end.
		if (sumValue.signum() == 0) {
			return;
		}

		int len = MinNumber.length;
		StepLine[] line = new StepLine[len];
		for (int i = 0; i < MinNumber.length; i++) {
			line[i] = new StepLine(SubPriceType[i], MinNumber[i], MaxNumber[i], SubMoney[i], SubMinMoney[i],
					SubMaxMoney[i]);
		}

		// Lines are ordered by StepLine's natural order; the loop then walks from the last line
		// back to the first.
		Arrays.sort(line);
		BigDecimal sum = sumValue;
		BigDecimal tmpMoney = BigDecimal.ZERO;

		boolean hasStepBase = stepBaseValue != null && stepBaseValue.length() > 0;
		BigDecimal baseValue = BigDecimal.ZERO;
		if (hasStepBase) {
			baseValue = rstCharge.bkGetBigDecimal(stepBaseValue);
		}
		// Example: lines with minimums 0 and 100 in that order, per-quantity prices 2 and 1, sum
		// 150 and operateType 1: the last line adds (150-100)*1=50 and sets sum to 100; the first
		// adds (100-0)*2=200; the total is 250 and Price is 250/150.
		while (len > 0) {
			len--;
			// operateType 1 includes the lower bound; any other value needs the quantity strictly
			// above it.
			if ((operateType == 1 && sum.compareTo(line[len].minNumber) >= 0)
					|| ((operateType != 1 && sum.compareTo(line[len].minNumber) > 0))) {
				if (!hasStepBase) {
					if (line[len].priceType == 1) {// 按数量
						tmpMoney = tmpMoney.add(sum.subtract(line[len].minNumber).multiply(line[len].money));
					} else {
						tmpMoney = tmpMoney.add(line[len].money);
					}
					sum = line[len].minNumber;
				} else {
					// When a positive base lies inside the current line's [min, max], only the
					// part above the base is charged there, and the walk stops.
					if ((baseValue.signum() > 0)
							&& baseValue.compareTo(line[len].minNumber) >= 0
							&& baseValue.compareTo(line[len].maxNumber) <= 0) {
						if (line[len].priceType == 1) {
							// Example: base 120, sum 150, price 1 per unit gives (150-120)*1=30.
							tmpMoney = tmpMoney.add(sum.subtract(baseValue).multiply(line[len].money));
						} else {
							if (sum.compareTo(line[len].minNumber) != 0) {
								// A lump-sum line is prorated by the share above the base: money
								// 60, sum 150, base 120, minimum 100 give 60*30/50=36.
								tmpMoney = tmpMoney.add(line[len].money.multiply(sum.subtract(baseValue)).divide(
										sum.subtract(line[len].minNumber), MathContext.DECIMAL128));
							}
						}
						break;// 已经到达基准值这一个区间了，不用再往下一区间算了
					} else {
						if (line[len].priceType == 1) {// 按数量
							tmpMoney = tmpMoney.add(sum.subtract(line[len].minNumber).multiply(line[len].money));
						} else {
							tmpMoney = tmpMoney.add(line[len].money);
						}
						sum = line[len].minNumber;
					}
				}
			}
		}
		// Price is the average per unit over the full quantity, including the lower steps.
		rstCharge.bkUpdateBigDecimal("Price", tmpMoney.divide(sumValue, MathContext.DECIMAL128));
		rstCharge.bkUpdateBigDecimal("ToTalMoney", tmpMoney);
	}

	// 阶梯
	private void dealStepPrice2(BigDecimal sumValue, Integer operateType, BigDecimal[] MinNumber,
			BigDecimal[] MaxNumber, BigDecimal[] SubMinMoney, BigDecimal[] SubMaxMoney, Integer[] SubPriceType,
			BigDecimal[] SubMoney, BKRowSet rstCharge) throws SQLException {
		BigDecimal totalMoney = BigDecimal.ZERO;
		// Uses the first step whose range holds the quantity: with operateType 1 the range is
		// [min, max), otherwise (min, max]; ranges [0,100) and [100,500) put 100 in the second.
		for (int index = 0; index < MinNumber.length; index++) {
			if ((operateType == 1 && sumValue.compareTo(MinNumber[index]) >= 0 && sumValue.compareTo(MaxNumber[index]) < 0)
					|| ((operateType != 1 && sumValue.compareTo(MinNumber[index]) > 0 && sumValue
							.compareTo(MaxNumber[index]) <= 0))) {
				if (SubPriceType[index] == 1) {// 按数量
					// Per quantity sets Price to the step price and the total to price times
					// quantity; lump sum leaves Price untouched.
					rstCharge.bkUpdateBigDecimal("Price", SubMoney[index]);
					totalMoney = SubMoney[index].multiply(sumValue);
				} else {// 按包干
					totalMoney = SubMoney[index];
					// A lump sum is raised to SubMinMoney or lowered to SubMaxMoney, but only when
					// that limit is positive.
					if (SubMinMoney[index].signum() > 0 && totalMoney.compareTo(SubMinMoney[index]) < 0) {
						totalMoney = SubMinMoney[index];
					} else if (SubMaxMoney[index].signum() > 0 && totalMoney.compareTo(SubMaxMoney[index]) > 0) {
						totalMoney = SubMaxMoney[index];
					}
				}
				break;
			}
		}
		// With no matching step the total is written as zero.
		rstCharge.bkUpdateBigDecimal("ToTalMoney", totalMoney);
	}

	// 无阶梯单价
	private void updatePriceNoStep(BKRowSet rstCharge, BigDecimal sumValue, BigDecimal price, BigDecimal minMoney,
			BigDecimal maxMoney) throws SQLException {
		System.out.println(sumValue);
		// Value is overwritten so a grouped row carries the group total.
		rstCharge.bkUpdateBigDecimal("Value", sumValue);
		BigDecimal totalMoney = price.multiply(sumValue);
		// Example: price 2, quantity 10, minMoney 50 gives 20, which is raised to 50, and Price
		// becomes 50/10=5; limits of zero or less are ignored.
		if (minMoney.signum() > 0 && totalMoney.compareTo(minMoney) < 0) {
			totalMoney = minMoney;
			if (sumValue.signum() != 0) {
				rstCharge.bkUpdateObject("Price", totalMoney.divide(sumValue, MathContext.DECIMAL128));
			}
		} else if (maxMoney.signum() > 0 && totalMoney.compareTo(maxMoney) > 0) {
			totalMoney = maxMoney;
			if (sumValue.signum() != 0) {
				rstCharge.bkUpdateObject("Price", totalMoney.divide(sumValue, MathContext.DECIMAL128));
			}
		} else {
			rstCharge.bkUpdateObject("Price", price);
		}
		rstCharge.bkUpdateBigDecimal("ToTalMoney", totalMoney);
	}

	/**
	 * Meta table of the current charge object's source bill, set by loadRst1 and read by
	 * getSimpleRule and simple-mode mapping, so those must run after loadRst1 for the same object.
	 */
	private BillMetaLinkedTable _sourceBill = null;

	private void loadRst1(MBillContext context, int billType, Object[] aFieldKeys, String sourceSql,
			String businessDateKey, String chargeObjectKey, String startDate, String endDate, String sWhere,
			boolean isSimpleCalc) throws Throwable {

		// billType picks the source bill through BillKey2ID, and its linked table supplies the DB
		// column names.
		String billKey = BillKey2ID.getBillKeyByID(billType);
		_sourceBill = MBillMetaData.getBillMetaData().getLinkedTable(billKey);

		String businessDateColumn = _sourceBill.MetaFields.Item(businessDateKey).DBColumnName;
		String chargeObjectColumn = _sourceBill.MetaFields.Item(chargeObjectKey).DBColumnName;
		// 替换一下计费对象字段
		int pos = StringUtil.instr(sWhere, " in (");
		if (pos != -1) {
			sWhere = StringUtil.mid(sWhere, pos);
			sWhere = chargeObjectColumn + sWhere;
		}

		String sFilter = sWhere + " and " + businessDateColumn + " >=" + SQLDateFormStr(startDate) + " and "
				+ businessDateColumn + "<=" + SQLDateFormStr(endDate);

		// A formula source SQL is evaluated without its first character, then the =" prefix and
		// remaining double quotes are stripped from the result.
		if (BillNormal.IsFormula(sourceSql)) {
			sourceSql = context.evaluate(sourceSql.substring(1), "").toString();
			sourceSql = StringUtil.replace(sourceSql, "=\"", "");
			sourceSql = StringUtil.replace(sourceSql, "\"", "");
		}

		// 动态添加控件，非简单计算才要动态创建控件
		if (!isSimpleCalc) {
			BillMetaLinkedTable chargeModule = context.getBillDoc().getMetaTable();
			BillMetaField metaField = null;
			BillMetaField newGrid0Field = null, newGrid0FixField = null;
			for (int i = 0; i < aFieldKeys.length; i++) {
				if (("" + aFieldKeys[i]).length() == 0) {
					continue;
				}

				metaField = _sourceBill.MetaFields.Item(aFieldKeys[i].toString());
				if (metaField.getUILocation() == EBillFieldLocation.ebflHead) {
					// Head fields go through HeadField2Dtl; detail fields without a control get a
					// hidden edit cell, others are deep-cloned.
					newGrid0Field = MBillMetaData.HeadField2Dtl(metaField);
				} else {
					if (metaField.ControlObj == null) {
						newGrid0Field = BillMetaField.newGridFieldInfo(metaField.Key, metaField.DefaultFormulaValue,
								metaField.FieldType, false, "false");
						newGrid0Field.getMetaUIGridCell().CellType = EGridColType.eGCT_EDIT;
						newGrid0Field.ControlObj.setVisibleWhen("False");
						newGrid0Field.DBColumnName = metaField.DBColumnName;
						newGrid0Field.Caption = metaField.Caption;
					} else {
						newGrid0Field = (BillMetaField) metaField.deepClone();
					}
				}
				newGrid0Field.GridIndex = 0;
				// Renamed so the added fields get keys distinct from billid and billdtlid.
				if ("billid".equalsIgnoreCase(newGrid0Field.Key)) {
					newGrid0Field.Key = "billid_forCharceCalc";
				}
				if ("billdtlid".equalsIgnoreCase(newGrid0Field.Key)) {
					newGrid0Field.Key = "billdtlid_forCharceCalc";
				}

				newGrid0Field.setDBLocation(1);
				newGrid0Field.setUILocation(EBillFieldLocation.ebflDtl);

				newGrid0FixField = MBillMetaData.CreateFixCellFld(newGrid0Field);
				chargeModule.MetaFields.Add(newGrid0Field);
				chargeModule.MetaFields.Add(newGrid0FixField);
			}
		}

		// The source SQL must accept a " where " appended at its end; placeholders are replaced
		// with the raw date strings afterwards.
		sourceSql += " where " + sFilter;
		sourceSql = StringUtil.replaceAll(sourceSql, ConstChargeEndDate, endDate);
		sourceSql = StringUtil.replaceAll(sourceSql, ConstChargeStartDate, startDate);
		BKRowSet rst = context.executeSQL(sourceSql);
		context.getBillDoc().setRst(1, rst);
	}

	/**
	 * Looks up the source field whose target column equals mapColName, ignoring case, across the
	 * parallel arrays; returns "" when nothing is mapped.
	 */
	private String getSourceFieldKey(Object[] target, Object[] source, String mapColName) {
		for (int i = 0; i < target.length; i++) {
			if (mapColName.equalsIgnoreCase(target[i].toString())) {
				return source[i].toString();
			}
		}

		return "";
	}

	private void doInsertSQL(MBillContext context, BKRowSet rst, String tableName) throws Throwable {
		// Null or empty rowsets insert nothing.
		if (rst == null || rst.bkSize() == 0) {
			return;
		}

		String sFldNames = "", sValues = "", sSql = "", insertSQL = "";
		RowSetMetaDataImpl rmd = (RowSetMetaDataImpl) rst.getMetaData();

		rst.bkFirst();
		for (int n = 0; n < rst.bkSize(); n++) {
			sFldNames = "";
			sValues = "";
			// Null or blank columns are left out of the column list for that row's insert.
			for (int i = 0; i < rmd.getColumnCount(); i++) {
				String columnName = rmd.getColumnName(i + 1);
				int columnIndex = rst.getColumIndexByColumnName(columnName);

				if (StringUtil.isBlankOrNull(rst.bkGetString(i + 1))
						|| (rst.bkGetString(i + 1) == null && !"".equals(rst.bkGetString(i + 1)))) {
					continue;
				}
				sFldNames += "," + columnName;
				sValues += "," + getFldDataPart(rst, columnIndex, false);
			}
			sSql = sSql.concat("insert into " + tableName + "(" + sFldNames.substring(1, sFldNames.length()) + ") values ("
					+ sValues.substring(1, sValues.length()) + ");");
			rst.bkNext();

			// Flushes a "begin ... end;" block after row index 500 (501 statements), then every
			// further 500 rows; whatever remains is sent after the loop.
			if (n > 0 && n % 500 == 0) {// 每500条执行一次
				insertSQL = "begin " + sSql + " end;";
				if (sSql.length() > 0) {
					context.executeSQL(insertSQL);
				}
				sSql = "";
			}
		}

		if (sSql.length() > 0) {
			insertSQL = "begin " + sSql + " end;";
			context.executeSQL(insertSQL);
		}
	}

	private String getFldDataPart(BKRowSet bkRst, int columnIndex, Boolean bOriginal) throws SQLException {
		// A null flag means the current value is read.
		if (bOriginal == null) {
			bOriginal = false;
		}

		Object vValue = null;
		if (bOriginal) {
			vValue = bkRst.bkGetOriginalValue(columnIndex);
		} else {
			vValue = bkRst.bkGetObject(columnIndex);
		}

		// Scale and SQL type come from the rowset metadata and decide how the value is rendered as
		// a literal.
		int columnScale = bkRst.getMetaData().getScale(columnIndex);
		int columnType = bkRst.getMetaData().getColumnType(columnIndex);
		return getFldDataPart(columnScale, columnType, vValue);
	}

	private String SQLFormatStringValue(String sStr) {
		// Single quotes are doubled, so a'b becomes 'a''b'; a blank string becomes ''.
		if (StringUtil.isBlankOrNull(sStr)) {
			return "''";
		}

		return "'" + sStr.replaceAll("'", "''") + "'";
	}

	private String getFldDataPart(int scale, int columnType, Object vValue) throws SQLException {
		String sFormat = "";
		String temp = null;
		// Strings are quoted, dates and times are cut to 10 or 19 characters and wrapped by the
		// date helpers, numbers are formatted with a pattern for the column scale, and nulls
		// become '', null, 0 or "" depending on the type.
		switch (columnType) {
		case java.sql.Types.VARCHAR:
		case java.sql.Types.CHAR:
		case java.sql.Types.LONGVARCHAR:
			if (vValue == null) {
				return "''";
			}

			return SQLFormatStringValue(vValue.toString());
		case java.sql.Types.DATE:
			if (vValue == null || "null".equalsIgnoreCase("" + vValue)) {
				return "null";
			}
			if (vValue instanceof java.util.Date) {
				temp = DateUtil.format((Date) vValue, "yyyy-MM-dd");
			} else {
				temp = vValue.toString();
			}
			if (temp.length() > 10) {
				temp = temp.substring(0, 10);
			}
			return SQLDateFormStr(temp);
		case java.sql.Types.TIMESTAMP:
		case java.sql.Types.TIME:
			if (vValue == null || "null".equalsIgnoreCase("" + vValue)) {
				return "null";
			}
			if (vValue instanceof java.util.Date) {
				temp = DateUtil.format((Date) vValue, "yyyy-MM-dd HH:mm:ss");
			} else {
				temp = vValue.toString();
			}
			if (temp.length() > 19) {
				temp = temp.substring(0, 19);
			}
			return SQLDateTimeFormStr(temp);
		case java.sql.Types.DOUBLE:
		case java.sql.Types.FLOAT:
		case java.sql.Types.DECIMAL:
			sFormat = BillHelper.getScaleFormat(scale);
			return new DecimalFormat(sFormat).format(Double.valueOf(vValue == null ? "0" : vValue.toString()))
					.toString();
		case java.sql.Types.INTEGER:
			// Boolean text in an integer column is converted through VariantConvertor.toInt
			// instead of being written as text.
			if (!StringUtil.isNumeric(vValue) && StringUtil.isBoolean(vValue)) {
				return vValue == null ? "0" : "" + VariantConvertor.toInt(Boolean.valueOf("" + vValue));
			}
			return vValue == null ? "0" : vValue.toString();
		default:
			return vValue == null ? "" : vValue.toString();
		}
	}

	private String SQLDateFormStr(String gsCurDate) {
		// A null or "null" input returns null, which string concatenation turns into the text null
		// in the SQL.
		if (gsCurDate == null || gsCurDate.equalsIgnoreCase("null"))
			return null;
		// Database type 1 uses to_date, type 2 uses CONVERT with style 21, and anything else uses
		// a plain quoted string.
		if (_context.getDBType().intValue() == 1)
			return "to_date('" + gsCurDate + "','YYYY-MM-DD')";
		if (_context.getDBType().intValue() == 2)
			return "CONVERT(DATETIME,'" + gsCurDate + "',21)";
		return "'" + gsCurDate + "'";
	}

	private String SQLDateTimeFormStr(String gsCurTime) {
		// Follows the same database type split as SQLDateFormStr, using to_timestamp for type 1.
		if (_context.getDBType().intValue() == 1) {
			if (gsCurTime == null || gsCurTime.equalsIgnoreCase("null"))
				return null;
			return "to_timestamp('" + gsCurTime + "','YYYY-MM-DD HH24:MI:SSxFF')";
		}
		if (_context.getDBType().intValue() == 2)
			return "CONVERT(DATETIME,'" + gsCurTime + "',21)";
		return "'" + gsCurTime + "'";
	}

	/**
	 * Returns values in the form the filter builders print: dates and timestamps as strings,
	 * doubles as BigDecimal, integers as int, and everything else as string.
	 */
	private Object getValueByRstType(BKRowSet rstCharge, String colName, int type) throws SQLException {
		switch (type) {
		case java.sql.Types.VARCHAR:
		case java.sql.Types.CHAR:
		case java.sql.Types.LONGVARCHAR:
			return rstCharge.bkGetString(colName);
		case java.sql.Types.INTEGER:
			return rstCharge.bkGetInt(colName);
		case java.sql.Types.DATE:
			return VariantConvertor.toString(rstCharge.bkGetDate(colName));
		case java.sql.Types.TIMESTAMP:
			return VariantConvertor.toString(rstCharge.bkGetTimestamp(colName));
		case java.sql.Types.DOUBLE:
			return rstCharge.bkGetBigDecimal(colName);
		default:
			return rstCharge.bkGetString(colName);
		}
	}

	/**
	 * Keeps the non-null, non-empty target column names in their original order.
	 */
	private ArrayList<String> getUsedMapColNames(Object[] chargeTargetColNames) {
		ArrayList<String> chargeMapColNames = new ArrayList<String>();
		for (int i = 0; i < chargeTargetColNames.length; i++) {
			if (chargeTargetColNames[i] != null && chargeTargetColNames[i].toString().length() > 0) {
				chargeMapColNames.add(chargeTargetColNames[i].toString());
			}
		}

		return chargeMapColNames;
	}

	private void loadRst2(MBillContext context) throws Throwable {

		BillDocument doc = context.getBillDoc();
		// Uses the table name of property item 2, evaluated first if it is a formula; the 1=2
		// query gives an empty rowset with that table's columns.
		String tableName = doc.getMetaTable().PropItems.Item(2).TableName;
		if (BillNormal.IsFormula(tableName)) {
			tableName = context.evaluate(tableName.substring(1), "").toString();
		}
		String sql = "Select * From " + tableName + " where 1=2";
		BKRowSet rst2 = context.executeSQL(sql);
		doc.setRst(2, rst2);
	}

	/**
	 * Static, so all instances share the cache; the keys are upper-case table names and init
	 * refills it on every call.
	 */
	private static HashMap<String, BKRowSet> _dicDataMap = new HashMap<String, BKRowSet>();

	private void initDicData(MBillContext context, String tableNames) throws Throwable {
		// tableNames is colon-separated, so each name becomes one select * query.
		String[] names = StringUtil.split(tableNames, ":");
		for (int i = 0; i < names.length; i++) {
			_dicDataMap.put(names[i], context.executeSQL("select * from " + names[i]));
		}
	}

	/**
	 * 得到满足某条件的字典表某字段的值
	 * 
	 * @param fieldKey
	 *            : 要得到值的字段
	 * @param filter
	 *            : 过滤条件
	 */
	private Object getDicValueByFilter(String tableName, String fieldKey, String filter) throws SQLException {
		// Returns an array of fieldKey values from every row matching the filter, or "" (not null)
		// when the table is missing or nothing matches.
		Object[] values = null;
		// 表名统一为大写
		tableName = tableName.toUpperCase();
		BKRowSet rst = _dicDataMap.get(tableName);
		if (rst != null) {
			// Filters the cached rowset in place; each lookup sets its own filter, so no lookup
			// relies on an earlier one's.
			rst.setFilter(filter);
			if (rst.bkSize() > 0) {
				values = new Object[rst.bkSize()];
				for (int i = 0; i < rst.bkSize(); i++) {
					values[i] = rst.bkGetObject(fieldKey);
					rst.bkNext();
				}
				return values;
			}
		}

		return "";
	}

	// 费用规则
	private Object getDicValueDtlByID(String tableName, String fieldKey, int id) throws SQLException {
		// Returns fieldKey from every row with this ID, since detail tables hold several rows per
		// ID, or null when none match; each call walks the same filtered rowset, so callers can
		// index arrays for different fields in parallel.
		Object[] values = null;
		// 表名统一为大写
		tableName = tableName.toUpperCase();
		BKRowSet rst = _dicDataMap.get(tableName);
		if (rst != null) {
			rst.setFilter("ID=" + id);
			if (rst.bkSize() > 0) {
				values = new Object[rst.bkSize()];
				for (int i = 0; i < rst.bkSize(); i++) {
					values[i] = rst.bkGetObject(fieldKey);
					rst.bkNext();
				}

				return values;
			}
		}

		return null;
	}

	// 得到费用点,费用方向等需要根据ID
	private Object getDicValueByID(String tableName, String fieldKey, int id) throws SQLException {
		// Returns fieldKey from the first row with this ID, or null when the table is missing or
		// no row matches.
		tableName = tableName.toUpperCase();
		BKRowSet rst = _dicDataMap.get(tableName);
		if (rst != null) {
			rst.setFilter("ID=" + id);
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				return rst.bkGetObject(fieldKey);
			}
		}

		return null;
	}

	/**
	 * Creates the instance on first use and returns the same one afterwards, so all callers share
	 * its per-call fields.
	 */
	public static ModChargeMid getInstance() {
		if (INSTANCE == null)
			INSTANCE = new ModChargeMid();

		return INSTANCE;
	}

	private static ModChargeMid INSTANCE = null;
}
