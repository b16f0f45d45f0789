/*
 * Keeps period-summary tables in step with saved bill documents and rolls their balances forward
 * period by period. genPeriodSum works in steps. It reads the document rows that changed and
 * collects the distinct group keys they touch. It loads the matching summary rows for update,
 * subtracts each row's old contribution and adds its new one. It then deletes rows whose amounts
 * are all zero and turns the rowset into insert, update and delete SQL. rollData carries each
 * group's closing balance into the next period with set-based SQL and records the reached period
 * in the balance-period table, while reMigrate rebuilds a summary from grouped sums over the
 * joined source tables. Document rowset filters change along the way, so their statuses are saved
 * first and restored at the end.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billmeta.EnumMgtMode;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.test.BasicMetaData;
import com.vellelia.myerp.mid.test.BillNoUI;
import com.vellelia.myerp.mid.test.PeriodSum;
import com.vellelia.myerp.mid.test.UtilTest4Mid;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static. The shared state is the sqlToFirstField cache plus the attributes stored
 * in the MBillContext passed to each method.
 */
public class MBillMigratePeriodSum
{
	//生成期间汇总表数据
	public static DBCommands genPeriodSum(MBillContext tContext, BillMetaBillMgt tMgt, BillDocument billdoc, EnumMgtMode vStatus, boolean isAddRoll, DBCommands tSQL) throws Throwable
	{
		// PeriodSumFields exposes the rule's period, group, period group, condition, data and
		// balance fields, and every helper below reads them from this one object.
		PeriodSumFields fields = new PeriodSumFields(tMgt);
		Object oPeriodLine = null;
		// Without a period field no period line is read and oPeriodLine stays null. That turns the
		// period range filters into 1=1 and switches off propagation to later periods.
		if (fields.period != null)
		{
			oPeriodLine = getPeriodLine(tContext, billdoc, fields);
		}
		// Sized one past the table count because tables are numbered from 1. Slot 0 and the slots
		// of tables the rule does not involve stay null, so resetDataRowStatus skips them.
		String rowsetStatuses[] = new String[billdoc.getMetaTable().GetTableCount() + 1];
		// Must run before the group scan: it saves the statuses that are restored at the end. It
		// also reports whether a migrated column outside the prime table changed, which makes
		// every existing prime row count as changed.
		boolean isBillHeadChanged = pSetDataCheckHeadChange(billdoc, rowsetStatuses, fields);
		Collection<Object[]> allGroupValue = getAllGroupValue(tContext, billdoc, fields, isBillHeadChanged, vStatus);
		// When no affected row passes the condition there is nothing to load. tSQL is returned
		// unchanged, but the statuses are still restored.
		if (allGroupValue.size() > 0)
		{
			BKRowSet rstTgt = getTgtData(tContext, billdoc, fields, allGroupValue, oPeriodLine, isAddRoll);
			// Deltas are applied before zero rows are removed. A group whose old and new
			// contributions cancel out is therefore deleted, not written back as zeros.
			updateTgtData(tContext, fields, billdoc, rstTgt, isBillHeadChanged, oPeriodLine, vStatus, isAddRoll);
			removeZeroData(rstTgt,fields);
			genNormalSQLByRst(tContext, fields, rstTgt, tSQL);
		}
		// Puts back the filters and statuses of the document rowsets saved by
		// pSetDataCheckHeadChange, undoing the filters set while reading values.
		resetDataRowStatus(billdoc, rowsetStatuses);
		return tSQL;
	}

	/**
	 * Deletes every loaded summary row whose data columns and both balance columns are zero. With
	 * one data field nData1 and one balance field nBalance the filter is nData1=0 and nBalance_c=0
	 * and nBalance_e=0. The deleted rows then become delete statements when genNormalSQLByRst
	 * turns the rowset into SQL.
	 */
	private static void removeZeroData(BKRowSet rstTgt,PeriodSumFields fields) throws Throwable
	{
		String filter = null;
		for (MBillMigrateField dataFld : fields.dataDefinedField)
		{
			filter = StringUtil.join(filter, dataFld.Target + "=0", " and ");
		}
		for (MBillMigrateField balanceFld : fields.balanceDefinedField)
		{
			filter = StringUtil.join(filter, balanceFld.Target + "_c" + "=0 and " + balanceFld.Target + "_e" + "=0", " and ");
		}
		String rowStatus = rstTgt.getRowSetStatus();
		rstTgt.setFilter(filter);
		rstTgt.bkBeforeFirst();
		while(rstTgt.bkNext()){
			rstTgt.bkDeleteRow();
		}
		// Restores the status saved before filtering, so later steps see the rowset without the
		// zero filter.
		rstTgt.setRowSetStatus(rowStatus);
	}

	//读取已有的期间汇总表数据
	private static BKRowSet getTgtData(MBillContext tContext, BillDocument billdoc, PeriodSumFields fields, Collection<Object[]> allGroupValue, Object oPeriodLine, boolean isAddRoll) throws Throwable
	{
		String tgtGroupField = fields.getTgtGroupField();
		String tgtDefinedDataField = fields.getTgtDefinedDataField();
		String tgtDefinedBalanceField = fields.getTgtDefinedBalanceField();
		// The select list is Version_Number and PeriodSum_ID, then the group columns, the period,
		// the data columns and, only when a period field exists, the balance columns.
		String sql = "select Version_Number,PeriodSum_ID";
		if (tgtGroupField != null && !tgtGroupField.isEmpty())
		{
			sql = sql + "," + tgtGroupField;
		}
		sql = sql + (fields.period != null ? "," + fields.period.Target : "");
		if (tgtDefinedDataField != null && !tgtDefinedDataField.isEmpty())
		{
			sql = sql + "," + tgtDefinedDataField;
		}
		if (tgtDefinedBalanceField != null && !tgtDefinedBalanceField.isEmpty())
		{
			if (fields.period != null)
				sql = sql + "," + tgtDefinedBalanceField + " from ";
			else
				sql = sql + " from ";
		}
		else
			sql = sql + " from ";
		String sWhere = "";
		// In roll mode the range ends at the document's own latest period. The balance-period line
		// is set to the value VariantConvertor.getMinPeriod picks from the line and the document's
		// earliest period, so the next rollData starts from there.
		if(isAddRoll){
			RefParameter<Object> minPeriod = new RefParameter<Object>();
			sWhere = getTgtDataPeriodWhere(tContext, billdoc, fields, oPeriodLine, minPeriod);
			//需要滚数据则变更起始期间为该单据期间
			if(oPeriodLine != null)
				setPeriod(tContext, billdoc, fields, MBillMigrate.getDataSQL(tContext, fields.period.TargetFld.FieldType, VariantConvertor.getMinPeriod(oPeriodLine, minPeriod.refValue)), getPeriodGroupWhere(tContext, billdoc, fields));
		}else
			sWhere = getTgtDataPeriodWhere(tContext, billdoc, fields, oPeriodLine);
		sql = sql + fields.periodSumTable.getTableName() + " where " + sWhere;
		BKRowSet result = null;
		int i = 0;
		String groupWhere10 = null;
		// Group conditions are ORed ten at a time so each where clause stays bounded. For example,
		// 23 groups give three queries of 10, 10 and 3 groups, merged into one rowset by
		// BKRowSetUtil.InsertRstIntoRst. Callers pass a non-empty collection; with none, no query
		// runs and result stays null.
		for (Object[] groupValue : allGroupValue)
		{
			String groupWhere = "(" + getGroupWhere(tContext, fields.groupField, groupValue) + ")";
			groupWhere10 = StringUtil.join(groupWhere10, groupWhere, " or ");
			if (++i == 10)
			{
				groupWhere10 = "(" + groupWhere10 + ")";
				BKRowSet rst = tContext.getDBM().getResultSetForUpdate(sql + " and " + groupWhere10);
				result = BKRowSetUtil.InsertRstIntoRst(rst, result);
				groupWhere10 = null;
				i = 0;
			}
		}
		// Flushes the last batch, which holds fewer than ten groups.
		if (groupWhere10 != null)
		{
			groupWhere10 = "(" + groupWhere10 + ")";
			BKRowSet rst = tContext.getDBM().getResultSetForUpdate(sql + " and " + groupWhere10);
			result = BKRowSetUtil.InsertRstIntoRst(rst, result);
		}
		result.bkUpdateBatch();
		return result;
	}

	//期间过滤
	private static String getTgtDataPeriodWhere(MBillContext tContext, BillDocument billdoc, PeriodSumFields fields, Object oPeriodLine) throws Throwable
	{
		// Without a period line (no period field, or no balance-period row for the period group)
		// the period range is not restricted.
		if (oPeriodLine == null)
			return "1=1";
		RefParameter<Object> minPeriod = new RefParameter<Object>(); 
		RefParameter<Object> maxPeriod = new RefParameter<Object>();
		MBillMigrateField period = fields.period;
		getMaxMinValue(billdoc, period.SourceFld, minPeriod, maxPeriod);
		// The range starts at the earliest period found in the document, counting both old and new
		// values, so a row moved out of a period still reaches that period's summary row.
		String result = period.Target + ">=" + MBillMigrate.getDataSQL(tContext, period.TargetFld.FieldType, minPeriod.refValue) + " and " + period.Target + "<=";
		Object p = VariantConvertor.getMaxPeriod(maxPeriod.refValue, oPeriodLine);
		result = result + MBillMigrate.getDataSQL(tContext, period.TargetFld.FieldType, p);
		return result;
	}

	//期间过滤
	private static String getTgtDataPeriodWhere(MBillContext tContext, BillDocument billdoc, PeriodSumFields fields, Object oPeriodLine, RefParameter<Object> minPeriod) throws Throwable
	{
		// Used in roll mode: it fills minPeriod for the caller and caps the range at the
		// document's latest period only. When oPeriodLine is null, minPeriod is left unset and the
		// caller skips setPeriod.
		if (oPeriodLine == null)
			return "1=1";
		RefParameter<Object> maxPeriod = new RefParameter<Object>();
		MBillMigrateField period = fields.period;
		getMaxMinValue(billdoc, period.SourceFld, minPeriod, maxPeriod);
		String result = period.Target + ">=" + MBillMigrate.getDataSQL(tContext, period.TargetFld.FieldType, minPeriod.refValue) + " and " + period.Target + "<=";
		result = result + MBillMigrate.getDataSQL(tContext, period.TargetFld.FieldType, maxPeriod.refValue);
		return result;
	}

	//获取最大最小值
	private static void getMaxMinValue(BillDocument billdoc, BillMetaField field, RefParameter<Object> vMin, RefParameter<Object> vMax) throws SQLException
	{
		// Scans the field's rowset twice. The first pass reads the current values of all rows. The
		// second, through the pending-records filter, reads the original values of changed rows,
		// skipping inserted rows, which have no earlier value. Example: a row edited from period 2
		// to 4 beside an untouched row in 3 gives min 3 and max 4 after the first pass, then min 2
		// after the second.
		BKRowSet rst = billdoc.getRst(field.getDBLocation());
		String columnName = field.DBColumnName;
		Object vRet = 0;
		String sRstBack = rst.getRowSetStatus();
		rst.setFilter("0");
		rst.bkBeforeFirst();
		while (rst.bkNext())
		{
			vRet = rst.bkGetObject(columnName);
			// An unset minimum, or one VariantConvertor.toInt reads as -1, counts as no value yet,
			// so that row sets both bounds.
			if (vMin.refValue == null || VariantConvertor.toInt(vMin.refValue) == -1)
			{
				vMin.refValue = vRet;
				vMax.refValue = vRet;
				continue;
			}
			else
			{
				// A value earlier than the minimum cannot exceed the maximum, so only one bound is
				// tested per row. A value equal to the maximum replaces it, which leaves the range
				// the same.
				if (VariantConvertor.before(vRet, vMin.refValue))
					vMin.refValue = vRet;
				else if(!VariantConvertor.before(vRet, vMax.refValue))
					vMax.refValue = vRet;
			}

		}
		rst.setFilter("AdFilterPendingRecords");
		rst.bkBeforeFirst();
		while (rst.bkNext())
		{
			if (rst.rowInserted())
			{
				continue;
			}
			else
			{
				vRet = rst.bkGetOriginalValue(columnName);
				if (vMin.refValue == null || VariantConvertor.toInt(vMin.refValue) == -1)
				{
					vMin.refValue = vRet;
					vMax.refValue = vRet;
					continue;
				}
				else
				{
					if (VariantConvertor.before(vRet, vMin.refValue))
						vMin.refValue = vRet;
					else if(!VariantConvertor.before(vRet, vMax.refValue))
						vMax.refValue = vRet;
				}
			}
		}
		// Restores the filter the rowset had on entry.
		rst.setRowSetStatus(sRstBack);
	}

	//获取所有分组字段值
	private static Collection<Object[]> getAllGroupValue(MBillContext tContext, BillDocument billdoc, PeriodSumFields fields, boolean isBillHeadChanged, EnumMgtMode vStatus) throws Throwable
	{
		// Selects rows exactly as updateTgtData does, so every summary row that
		// updateTgtDataOneDtl writes has been loaded by getTgtData first. Outside emmNormal mode,
		// old values are taken from every row in emmReserve mode, and otherwise from deleted and
		// updated rows, and from all existing rows when another table changed. Outside emmReserve
		// mode, new values are taken from inserted, updated and head-affected rows.
		BKRowSet rstSrc = billdoc.getRst(fields.billMgt.PrimeTableIndex);
		HashMap<String, Object[]> allGroupValue = new HashMap<String, Object[]>();
		if (vStatus != EnumMgtMode.emmNormal)
		{
			// Filter 0 clears any filter so bkSize and bkAbsolute cover all rows. The row chosen
			// by bkAbsolute is the one checkConditionField and getGroupValue read.
			rstSrc.setFilter("0");
			for (int i = 0; i < rstSrc.bkSize(); i++)
			{
				rstSrc.bkAbsolute(i + 1);
				if ((vStatus == EnumMgtMode.emmReserve || rstSrc.rowDeleted() || rstSrc.rowUpdated() || (isBillHeadChanged && !rstSrc.rowInserted())))
				{
					if (checkConditionField(billdoc, fields, true))
						allGroupValue = addGroupValue(allGroupValue, getGroupValue(tContext, billdoc, fields, true));
				}
			}

			// A second pass with deleted rows shown collects deleted rows the first pass did not
			// reach; duplicates collapse in addGroupValue. The flag is switched back afterwards.
			rstSrc.bkSetShowDeleted(true);
			for (int i = 0; i < rstSrc.bkSize(); i++)
			{
				rstSrc.bkAbsolute(i + 1);
				if (rstSrc.rowDeleted())
				{
					if (checkConditionField(billdoc, fields, true))
						allGroupValue = addGroupValue(allGroupValue, getGroupValue(tContext, billdoc, fields, true));
				}
			}
			rstSrc.bkSetShowDeleted(false); 
		}
		if (vStatus != EnumMgtMode.emmReserve)
		{
			rstSrc.setFilter("0");
			for (int i = 0; i < rstSrc.bkSize(); i++)
			{
				rstSrc.bkAbsolute(i + 1);
				if (rstSrc.rowUpdated() || isBillHeadChanged || rstSrc.rowInserted())
				{
					if (checkConditionField(billdoc, fields, false))
						allGroupValue = addGroupValue(allGroupValue, getGroupValue(tContext, billdoc, fields, false));
				}
			}
		}
		return allGroupValue.values();
	}

	/**
	 * Keeps only the first array for each key, the values joined with commas. Two rows both giving
	 * [1, 2] therefore yield one group and one summary lookup.
	 */
	private static HashMap<String, Object[]> addGroupValue(HashMap<String, Object[]> all, Object[] one)
	{
		String key = StringUtil.join(one, ",");
		if (!all.containsKey(key))
			all.put(key, one);
		return all;
	}

	//检查条件字段是否符合要求
	private static boolean checkConditionField(BillDocument doc, PeriodSumFields fields, boolean isOriginalValue) throws Throwable
	{
		// With no condition field every row qualifies. Otherwise the old or new value is read as
		// an int and compared with conditionFieldValue. Only >= and = are recognised,
		// case-insensitively; any other operator rejects every row. For >= 1, a row with 0 is
		// skipped and a row with 2 counts.
		if (fields.conditionField == null)
			return true;
		int v = VariantConvertor.toInt(doc.GetFieldValueByObject(fields.conditionField, isOriginalValue));
		if (fields.conditionOperator.equalsIgnoreCase(">="))
		{
			return v >= fields.conditionFieldValue;
		}
		else if (fields.conditionOperator.equalsIgnoreCase("="))
		{
			return v == fields.conditionFieldValue;
		}
		return false;
	}

	//获取分组字段的where子句
	private static String getGroupWhere(MBillContext tContext, ArrayList<MBillMigrateField> groupFields, Object[] groupValue)
	{
		// One term per group field, in groupField order, so groupValue must follow the order
		// getGroupValue produces. When the database type code is 1 and a varchar or multi-item ID
		// value is blank, the term is is null; otherwise MBillMigrate.getDataSQL renders the
		// value.
		String groupFilter = null;
		int j = 0;
		for (MBillMigrateField groupField : groupFields)
		{
			//分组字段为varchar等类型且值为空时，该类数据库需用 is null 
			if(StringUtil.isBlankOrNull(groupValue[j]) && tContext.getDBType().intValue() == 1 && (groupField.TargetFld.FieldType == EBillFieldType.ebftVarchar || groupField.TargetFld.FieldType ==EBillFieldType.ebftMultiItemID)){
				groupFilter = StringUtil.join(groupFilter, groupField.Target + " is null", " and ");
			}else{
				groupFilter = StringUtil.join(groupFilter, groupField.Target + "=" + MBillMigrate.getDataSQL(tContext, groupField.TargetFld.FieldType, groupValue[j]), " and ");
			}
			j++;
		}
		return groupFilter;
	}

	/**获取分组字段的过滤条件
	 * @param tContext	上下文
	 * @param groupFields  分组字段列表
	 * @param groupValue   分组字段的值
	 * @return
	 */
	private static String getGroupFilter(MBillContext tContext, ArrayList<MBillMigrateField> groupFields, Object[] groupValue)
	{
		// The same terms as getGroupWhere, but rendered by MBillMigrate.getDataFilter because the
		// result filters the in-memory target rowset, not a database query. There is no is null
		// case here.
		String groupFilter = null;
		int j = 0;
		for (MBillMigrateField groupField : groupFields)
		{
			groupFilter = StringUtil.join(groupFilter, MBillMigrate.getDataFilter(tContext, groupField.Target, groupField.TargetFld.FieldType, groupValue[j]), " and ");
			j++;
		}
		return groupFilter;
	}

	// 获取分组字段值
	private static Object[] getGroupValue(MBillContext tContext, BillDocument billdoc, PeriodSumFields fields, boolean isOriginal) throws Throwable
	{
		// The bill ID comes from the prime table's current row, so values from other tables are
		// read from rows of the same bill. A null group value stops the migration with a BKError
		// naming the source field.
		Object[] result = new Object[fields.groupField.size()];
		int i = 0;
		int primeTableIndex = fields.billMgt.PrimeTableIndex;
		int billID = billdoc.getRst(primeTableIndex).bkGetInt(fields.srcTable.getTablePropItem(primeTableIndex).BillIDField.DBColumnName);
		for (MBillMigrateField mgtFld : fields.groupField)
		{
			Object groupValue = getFldValue(billdoc, mgtFld, isOriginal, billID, primeTableIndex);
			if (groupValue == null)
			{
				throw new BKError("期间迁移取分组字段" + mgtFld.SourceFld.Key + "的值为null");
			}
			result[i] = groupValue;
			i++;
		}
		return result;
	}


	/**
	 * 获得迁移字段的值,有源字段时取源字段的值, 否则取Source
	 * @param billDoc	迁移源单据
	 * @param mgtFld	迁移字段
	 * @param isOriginal	是否取旧值
	 * @param billID	取值时过滤使用，单据ID
	 * @param primeTableIndex	取值时过滤使用，单据主表序号
	 * @return	返回迁移字段的值
	 * @throws Throwable
	 */
	private static Object getFldValue(BillDocument billDoc, MBillMigrateField mgtFld, boolean isOriginal, int billID, int primeTableIndex) throws Throwable
	{
		// A mapping with a source field reads it from the document; otherwise the constant held in
		// Source is the value.
		Object o;
		if (mgtFld.SourceFld != null)
		{
			o = getFldValue(billDoc, mgtFld.SourceFld, isOriginal, billID, primeTableIndex);
		}
		else
		{
			o = mgtFld.Source;
		}
		return o;
	}

	private static Object getFldValue(MBillContext tContext, BillDocument billDoc, MBillMigrateDataField mgtFld, boolean isOriginal, int billID, int primeTableIndex) throws Throwable
	{
		// A data field without a source field is a formula. It is evaluated with the document
		// switched to old or new values by setReverseValue and installed as the context's current
		// document. Both finally blocks put back the previous document and mode even if evaluation
		// throws.
		Object o;
		if (mgtFld.SourceFld != null)
		{
			o = getFldValue(billDoc, mgtFld.SourceFld, isOriginal, billID, primeTableIndex);
		}
		else
		{
			boolean old = billDoc.setReverseValue(isOriginal);
			try
			{
				BillDocument oldBillDoc = tContext.getBillDoc();
				try
				{
					tContext.setBillDoc(billDoc);
					o = tContext.evaluate(mgtFld.formula, "计算迁移值");
				}
				finally
				{
					tContext.setBillDoc(oldBillDoc);
				}
			}
			finally
			{
				billDoc.setReverseValue(old);
			}
		}
		return o;
	}

	private static Object getFldValue(BillDocument billdoc, BillMetaField field, boolean isOriginal, int billID, int primeTableIndex) throws Throwable
	{
		// For a field outside the prime table, the rowset is filtered to the current bill ID so
		// the read lands on a row of the same bill. The filter stays on that rowset; genPeriodSum
		// restores the statuses it saved before the scan.
		int dbLocation = field.getDBLocation();
		BKRowSet rst = billdoc.getRst(dbLocation);
		if (dbLocation != primeTableIndex)
			rst.setFilter(billdoc.getMetaTable().getTablePropItem(dbLocation).getBillIDField().DBColumnName + "=" + billID);
		if (isOriginal)
			return rst.bkGetOriginalValue(field.DBColumnName);
		else
			return rst.bkGetObject(field.DBColumnName);
	}

	/**
	 * 获取期间分组字段where子句
	 * @param tContext	期间迁移上下文
	 * @param billdoc	迁移源单据
	 * @param fields	期间汇总字段
	 * @return	期间分组字段where子句
	 * @throws Throwable
	 */
	private static String getPeriodGroupWhere(MBillContext tContext, BillDocument billdoc, PeriodSumFields fields) throws Throwable
	{
		return getPeriodGroupWhere(tContext, billdoc, fields, null);
	}

	private static String getPeriodGroupWhere(MBillContext tContext, BillDocument billdoc, PeriodSumFields fields, String tableAlias) throws Throwable
	{
		// Starts from 1=1 so the result is a valid condition even with no period group fields.
		// Values are appended unquoted, which works because getPeriodGroupValue only admits Int,
		// ItemID and Cluster fields. With alias s and iPeriodGroup = 1 the result is 1=1 and
		// s.iPeriodGroup=1.
		String periodGroupFilter = "1=1";
		for (MBillMigrateField periodGroupFld : fields.periodGroupField)
		{
			Object value = getPeriodGroupValue(tContext, billdoc, periodGroupFld);
			periodGroupFilter = StringUtil.join(periodGroupFilter, (tableAlias != null ? tableAlias + "." : "") + periodGroupFld.Target + "=" + value, " and ");
		}
		return periodGroupFilter;
	}

	private static Object getPeriodGroupValue(MBillContext tContext, BillDocument billdoc, MBillMigrateField periodGroupFld) throws Throwable
	{
		HashMapKeyIgnoreCase<Object> periodGroupFieldValues = (HashMapKeyIgnoreCase<Object>)tContext.getAttribute(STR_PeriodGroupFieldValues);
		BillMetaField field = periodGroupFld.TargetFld;
		EBillFieldType fieldType = field.FieldType;
		// Only integer-like field types are accepted; any other type throws before a value is
		// looked up.
		if (fieldType == EBillFieldType.ebftInt || fieldType == EBillFieldType.ebftItemID || fieldType == EBillFieldType.ebftCluster)
		{
		}
		else
		{
			throw new RuntimeException("期间分组字段只支持Int, ItemID, Cluster类型,而" + fieldType.toCaption() + "类型不支持.");
		}
		// Lookup order: first the values the caller placed in the context under
		// STR_PeriodGroupFieldValues, keyed by target field key; then the document's source field;
		// finally, when both give null, the cluster ID from the document's environment.
		Object value = null;
		if (periodGroupFieldValues != null && periodGroupFieldValues.containsKey(field.Key))
		{
			value = periodGroupFieldValues.get(field.Key);
		}
		else if (billdoc != null)
		{
			value = billdoc.GetFieldValueByObject(periodGroupFld.SourceFld);
		}
		if (value == null)
		{
			value = billdoc.getEnv().getClusterID();
		}
		return value;
	}

	public static Object getPeriodGroupValue(MBillContext tContext, String mgtFieldKey) throws Throwable
	{
		HashMapKeyIgnoreCase<Object> periodGroupFieldValues = (HashMapKeyIgnoreCase<Object>)tContext.getAttribute(STR_PeriodGroupFieldValues);
		// Without a caller-supplied value, the first migration rule of the current migrate table
		// whose source bill is the document's table is used. The target field's position in that
		// rule's target list picks the source field at the same position.
		// STR_Current_Migrate_MigrateTableKey must be set in the context, as getBetweenPeriod does
		// before evaluating a period expression.
		if (periodGroupFieldValues == null || (!periodGroupFieldValues.containsKey(mgtFieldKey)))
		{
			BillDocument doc = tContext.getBillDoc();
			if (doc == null)
				throw new RuntimeException("期间汇总迁移取不到期间分组字段的值,运行出错.");
			String currentMgtTableKey = (String)tContext.getAttribute(STR_Current_Migrate_MigrateTableKey);
			BillMetaLinkedTable mgtTable = tContext.getBillMetaData().MetaTables.ItemNotNull(currentMgtTableKey).getLinkedTable();
			BillMetaLinkedTable billTable = doc.getMetaTable();
			BillMetaBillMgt firstBillMgt = null;
			for (BillMetaBillMgt billMgt : mgtTable.MetaBillMgts.values())
			{
				if (billMgt.SrcBillKey.equalsIgnoreCase(billTable.Key))
				{
					firstBillMgt = billMgt;
					break;
				}
			}
			if (firstBillMgt == null)
			{
				throw new RuntimeException("期间汇总迁移取不到期间分组字段所对应的表单字段,运行出错.");
			}
			BillMetaField mgtField = mgtTable.MetaFields.ItemNotNull(mgtFieldKey);
			int index = firstBillMgt.getTgtFld().indexOf(mgtField);
			BillMetaField billField = firstBillMgt.getSrcFld().get(index);
			Object value = doc.GetFieldValueByObject(billField);
			return value;
		}
		else
		{
			Object value = periodGroupFieldValues.get(mgtFieldKey);
			return value;
		}
	}

	/**
	 * 获取期间余额表中记录的期间
	 * @param tContext	期间迁移上下文
	 * @param billdoc	迁移源单对象
	 * @param fields	期间汇总字段
	 * @return 返回记录的期间, 没有记录时返回null
	 * @throws Throwable
	 */
	private static Object getPeriodLine(MBillContext tContext, BillDocument billdoc, PeriodSumFields fields) throws Throwable
	{
		// The period line is read for the period group the document belongs to.
		return getPeriodLine(tContext, fields, getPeriodGroupWhere(tContext, billdoc, fields));
	}
	
	/**
	 * Returns the period in the first row of the balance-period table for this period group, or
	 * null when the group has no row. rollData responds to null by starting at the summary table's
	 * smallest period.
	 */
	private static Object getPeriodLine(MBillContext tContext, PeriodSumFields fields, String periodGroupFilter) throws Throwable
	{
		String period = fields.period.Target;
		String sWhereCase = StringUtil.isBlankOrNull(periodGroupFilter) ? "" : " where " + periodGroupFilter;
		String sql = "select " + period + " from " + fields.periodSumTable.getBalancePeriodTableName() + sWhereCase;
		BKRowSet rst = tContext.getDBM().getResultSet(sql);
		if (rst.bkSize() > 0)
		{
			rst.bkFirst();
			return rst.bkGetObject(period);
		}
		else
			return null;
			
	}

	//保存结果集状态, 并检查非主表中参与迁移的字段有无更新
	private static boolean pSetDataCheckHeadChange(BillDocument billdoc, String rowsetStatuses[], PeriodSumFields fields) throws Throwable
	{
		// Visits only tables the rule involves, saving each status before clearing its filter. For
		// a table other than the prime table, only its first row is examined. The result becomes
		// true when that row is updated and a column changed that belongs to the condition field,
		// any source field or the workflow status field and lies in that table. That flag makes
		// the scans treat every existing prime row as changed, since a value from such a table is
		// shared by all prime rows.
		BillMetaLinkedTable srcTable = fields.srcTable;
		int lCount = srcTable.GetTableCount();
		boolean sRet = false;
		BillMetaBillMgt billMgt = fields.billMgt;
		for (int i = 1; i <= lCount; i++)
		{
			if (billMgt.isInvolvedSrcTableIndex(i))
			{
				BKRowSet moRst = billdoc.getRst(i);
				if (moRst != null)
				{
					rowsetStatuses[i] = moRst.getRowSetStatus();
					moRst.setFilter("0");
					if (moRst.bkSize() > 0)
					{
						moRst.bkFirst();
						if (i != billMgt.PrimeTableIndex && moRst.rowUpdated())
						{
							//有更新,检查相关的表头表单字段有无更新
							if (!StringUtil.isBlankOrNull(billMgt.conditionFieldKey))
							{
								BillMetaField conditionField = srcTable.MetaFields.Item(billMgt.conditionFieldKey);
								if (conditionField.getDBLocation() == i)
								{
									if (moRst.bkColumnUpdated(conditionField.DBColumnName))
										sRet = true;
								}
							}
							for (BillMetaField srcFld : billMgt.getSrcFld())
							{
								// A null entry in the source field list has no column to check and
								// is skipped.
								if (srcFld == null)
								{
								}
								else if (srcFld.getDBLocation() == i)
								{
									if (moRst.bkColumnUpdated(srcFld.DBColumnName))
										sRet = true;
								}
							}
							//检查状态
							BillMetaWorkFlow workFlow = srcTable.MetaWorkFlow;
							if (workFlow != null)
							{
								BillMetaField statusField = srcTable.MetaFields.Item(workFlow.StatusFieldKey);
								if (statusField.getDBLocation() == i)
								{
									if (moRst.bkColumnUpdated(statusField.DBColumnName))
										sRet = true;
								}
							}
						}
					}
				}
				else
				{
					rowsetStatuses[i] = null;
				}
			}
		}
		return sRet;
	}

	//保存后恢复结果集的状态
	private static void resetDataRowStatus(BillDocument billdoc, String rowsetStatuses[]) throws Throwable
	{
		// Restores every saved status. Null slots belong to tables that were not involved or had
		// no rowset.
		int lCount = billdoc.getMetaTable().GetTableCount();

		for (int i = 1; i <= lCount; i++)
		{
			String rowsetStatus = rowsetStatuses[i];
			if (rowsetStatus != null)
			{
				BKRowSet moRst = billdoc.getRst(i);
				if (moRst != null)
					moRst.setRowSetStatus(rowsetStatus);
			}
		}

	}

	//更新汇总表数据
	private static void updateTgtData(MBillContext tContext, PeriodSumFields fields, BillDocument billdoc, BKRowSet rstTgt, boolean isBillHeadChanged, Object oPeriodLine, EnumMgtMode vStatus, boolean isAddRoll)
			throws Throwable
	{
		// Applies deltas in two phases that match getAllGroupValue's selection. Old values are
		// subtracted first (isAdd false, isOriginal true), then new values are added. An edited
		// row thus moves its whole old contribution out of its old group and period and adds its
		// new one. Changing an amount from 5 to 8 in the same group adds -5 and then +8, a net 3.
		BKRowSet rstSrc = billdoc.getRst(fields.billMgt.PrimeTableIndex);
		if (vStatus != EnumMgtMode.emmNormal)
		{
			rstSrc.setFilter("0");
			for (int i = 0; i < rstSrc.bkSize(); i++)
			{
				rstSrc.bkAbsolute(i + 1);
				if ((vStatus == EnumMgtMode.emmReserve || rstSrc.rowDeleted() || rstSrc.rowUpdated() || (isBillHeadChanged && !rstSrc.rowInserted())))
				{
					if (checkConditionField(billdoc, fields, true))
						updateTgtDataOneDtl(tContext, fields, billdoc, rstTgt,oPeriodLine, false, true, isAddRoll);
				}
			}

			rstSrc.bkSetShowDeleted(true);
			for (int i = 0; i < rstSrc.bkSize(); i++)
			{
				rstSrc.bkAbsolute(i + 1);
				if (rstSrc.rowDeleted())
				{
					if (checkConditionField(billdoc, fields, true))
						updateTgtDataOneDtl(tContext, fields, billdoc, rstTgt,oPeriodLine, false, true, isAddRoll);
				}
			}
			rstSrc.bkSetShowDeleted(false);
		}
		if (vStatus != EnumMgtMode.emmReserve)
		{
			rstSrc.setFilter("0");
			for (int i = 0; i < rstSrc.bkSize(); i++)
			{
				rstSrc.bkAbsolute(i + 1);
				if (rstSrc.rowUpdated() || isBillHeadChanged || rstSrc.rowInserted())
				{
					if (checkConditionField(billdoc, fields, false))
						updateTgtDataOneDtl(tContext, fields, billdoc, rstTgt,oPeriodLine, true, false, isAddRoll);
				}
			}
		}
	}

	private static void updateTgtDataOneDtl(MBillContext tContext, PeriodSumFields fields, BillDocument billdoc, BKRowSet rstTgt,Object oPeriodLine, boolean isAdd, boolean isOriginal, boolean isAddRoll)
			throws Throwable
	{
		int primeTableIndex = fields.billMgt.PrimeTableIndex;
		int billID = billdoc.getRst(primeTableIndex).bkGetInt(fields.srcTable.getTablePropItem(primeTableIndex).BillIDField.DBColumnName);

		// Old or new group values, depending on isOriginal, pick the summary row. A row whose
		// group changed is therefore subtracted from one row and added to another.
		Object[] groupValue = getGroupValue(tContext, billdoc, fields, isOriginal);
		String groupFilter = getGroupFilter(tContext, fields.groupField, groupValue);
		String filter;
		Object oPeriod = null;
		if (fields.period != null)
		{
			oPeriod = getFldValue(billdoc, fields.period, isOriginal, billID, primeTableIndex);
			filter = MBillMigrate.getDataFilter(tContext, fields.period.Target, fields.period.TargetFld.FieldType, oPeriod) + " and " + groupFilter;
		}
		else
		{
			filter = groupFilter;
		}
		// Points the target rowset at this row's group and period. If no row is loaded, a zeroed
		// row is inserted, so a delta always has a row to land on, and the cursor stays on that
		// row for the updates below.
		rstTgt.setFilter(filter);
		if (rstTgt.bkSize() == 0)
		{
			addTgtData(fields, rstTgt, groupValue, oPeriod);
		}

		//迁移非余额字段
		for (MBillMigrateDataField dataField : fields.dataMgtField)
		{
			BigDecimal v = VariantConvertor.toBigDecimal(getFldValue(tContext, billdoc, dataField, isOriginal, billID, primeTableIndex));
			// Zero amounts are skipped. The sign flips when exactly one of isNegativeData and
			// removal holds: a field marked negative with amount 5 adds -5 when new values are
			// applied and +5 when old ones are taken back.
			if (v.signum() != 0)
			{
				boolean isNegativeData = dataField.isNegativeData;
				if (!isAdd)
					isNegativeData = !isNegativeData;
				if (isNegativeData)
					v = v.negate();
				String columnName = dataField.Target;
				BigDecimal d = rstTgt.bkGetBigDecimal(columnName);
				d = d.add(v);
				rstTgt.bkUpdateBigDecimal(columnName, d);
			}
		}

		//迁移余额字段(区分本期/累计数据)
		String columnNameE;
		String columnNameC;
		BigDecimal d;	//本期累计,
		ArrayList<Object> avMid;
		int count;
		String rstStatus;
		// Balance deltas go into _e of the document's own period. Outside roll mode, when that
		// period is before the period line, the delta also goes into _c and _e of each later
		// period up to and including the line, because those periods already carry the balance
		// forward.
		for (MBillMigrateDataField balanceField : fields.balanceMgtField)
		{
			BigDecimal v = VariantConvertor.toBigDecimal(getFldValue(tContext, billdoc, balanceField, isOriginal, billID, primeTableIndex));
			if (v.signum() != 0)
			{
				boolean isNegativeData = balanceField.isNegativeData;
				if (!isAdd)
					isNegativeData = !isNegativeData;
				if (isNegativeData)
					v = v.negate();
				columnNameE = balanceField.Target + "_e";
				columnNameC = balanceField.Target + "_c";
				d = rstTgt.bkGetBigDecimal(columnNameE);//本期累计
				d = d.add(v);
				rstTgt.bkUpdateBigDecimal(columnNameE, d);
				if(!isAddRoll)	//非滚数据,迁移表单的本期累计到未结账期间内的其他期间的本期累计
				if(fields.period != null)
				if(oPeriodLine != null && VariantConvertor.before(oPeriod, oPeriodLine))
				{
					avMid = new ArrayList<Object>();
					count = getBetweenPeriod(tContext, oPeriod, oPeriodLine, fields.periodSumTable, avMid);
					// Saved so that after the loop the filter is back on the document's own row,
					// where the next balance field writes.
					rstStatus = rstTgt.getRowSetStatus();
					for(int i = 1 ; i < count ; i++){
						String filter1 = MBillMigrate.getDataFilter(tContext, fields.period.Target, fields.period.TargetFld.FieldType, avMid.get(i)) + " and " + groupFilter;
						rstTgt.setFilter(filter1);
						if (rstTgt.bkSize() == 0)
						{
							addTgtData(fields, rstTgt, groupValue, avMid.get(i));
						}
						rstTgt.bkUpdateBigDecimal(columnNameC, rstTgt.bkGetBigDecimal(columnNameC).add(v));
						rstTgt.bkUpdateBigDecimal(columnNameE, rstTgt.bkGetBigDecimal(columnNameE).add(v));
					}
					//直接重设回该单据的rst状态
					rstTgt.setRowSetStatus(rstStatus);
				}
			}
		}
	}

	/**
	 * 获取两个日期之间的所有期间(包含两端)
	 * @param tContext	期间迁移上下文
	 * @param vLeft	日期或者期间
	 * @param vRight	日期或者期间
	 * @param periodSumTable	期间汇总表
	 * @param avMid	返回所有期间
	 * @return 返回两期之间个数
	 * @throws Throwable
	 */
	private static int getBetweenPeriod(MBillContext tContext, Object vLeft, Object vRight, BillMetaLinkedTable periodSumTable, ArrayList<Object> avMid) throws Throwable
	{
		// With a GranularitySQL, the periods are rows of that query. It is evaluated as a mid
		// expression, its first column name is looked up, and the periods from vLeft to vRight
		// inclusive are selected in ascending order. The bounds are appended as they are, so they
		// must already be SQL-ready. In main the query selects id from test_periodid, which holds
		// 1 to 9, so 1 to 3 yields [1, 2, 3] and a count of 3. Without it, MBillDate2Period
		// derives the periods from Granularity.
		String granularitySQL = periodSumTable.GranularitySQL;
		if(granularitySQL != null && granularitySQL.length() > 0){
			//期间集合定义了GranularitySQL,即期间表达式
			tContext.setAttribute(STR_Current_Migrate_MigrateTableKey, periodSumTable.Key);
			granularitySQL = tContext.getMidExp().getString(granularitySQL);
			String periodField = getFirstField(tContext,granularitySQL);
			String sql =new StringBuilder(128).append("select ").append(periodField).append(" from (").append(granularitySQL).append(") p where ")
					.append(periodField).append(">=").append(vLeft).append(" and ").append(periodField).append("<=").append(vRight)
					.append(" order by ").append(periodField).toString();
			BKRowSet rst = tContext.getDBM().getResultSet(sql);
			rst.bkBeforeFirst();
			while(rst.bkNext()){
				avMid.add(rst.bkGetObject(1));
			}
			return rst.bkSize();
		}else{
			String granularity = periodSumTable.Granularity;
			return MBillDate2Period.getBetweenPeriod(tContext, vLeft, vRight, granularity, avMid);
		}
	}

	/**
	 * First column name of each evaluated period query, keyed by the SQL text. It is shared by
	 * every caller in the JVM, created lazily and never cleared, so each distinct text is executed
	 * only once for its column name.
	 */
	private static Map<String,String> sqlToFirstField;
	private static String getFirstField(MBillContext tContext,String sql) throws Throwable
	{
		if(sqlToFirstField == null)
			sqlToFirstField = new HashMap<String,String>();
		if(sqlToFirstField.containsKey(sql))
		{
			return sqlToFirstField.get(sql);
		}else{
			// The whole query is executed just to read the name of its first column.
			BKRowSet rst = tContext.getDBM().getResultSet(sql);
			String firstField = rst.getColumnName(1);
			sqlToFirstField.put(sql, firstField);
			return firstField;
		}
	}

	private static void addTgtData(PeriodSumFields fields, BKRowSet rstTgt, Object[] groupValue, Object periodValue) throws Throwable
	{
		// Inserts a row holding the period, the group values in groupField order, and zero in
		// every data column and in both _c and _e of each balance column. PeriodSum_ID and
		// Version_Number are not set here.
		rstTgt.bkInsertRow();
		if (fields.period != null)
			rstTgt.bkUpdateObject(fields.period.Target, periodValue);
		int i = 0;
		for (MBillMigrateField groupField : fields.groupField)
		{
			rstTgt.bkUpdateObject(groupField.Target, groupValue[i++]);
		}
		for (MBillMigrateField dataField : fields.dataDefinedField)
		{
			rstTgt.bkUpdateObject(dataField.Target, Integer.valueOf(0));
		}
		for (MBillMigrateField balanceField : fields.balanceDefinedField)
		{
			rstTgt.bkUpdateObject(balanceField.Target + "_c", Integer.valueOf(0));
			rstTgt.bkUpdateObject(balanceField.Target + "_e", Integer.valueOf(0));
		}
	}


	//将结果集转换成普通的 insert, update
	private static void genNormalSQLByRst(MBillContext tContext, PeriodSumFields fields, BKRowSet rstTgt, DBCommands tSQL) throws Throwable
	{
		// The group columns followed by the period column form the row key handed to genSQLsEx,
		// for example [iGroup1, iGroup2, iPeriod] with a count of 3, along with PeriodSum_ID and
		// Version_Number. The filter is cleared first, so no row stays hidden by the last filter
		// updateTgtDataOneDtl or removeZeroData applied.
		int groupSize = fields.groupField.size();
		String[] asGroup = new String[groupSize + (fields.period != null ? 1 : 0)];
		for (int i = 0; i < groupSize; i++)
		{
			MBillMigrateField oMFld = fields.groupField.get(i);
			asGroup[i] = oMFld.Target;
		}
		if (fields.period != null)
			asGroup[groupSize] = fields.period.Target;
		rstTgt.setFilter("0");
		tContext.getDBM().genSQLsEx(rstTgt, fields.periodSumTable.getTableName(), asGroup, groupSize + (fields.period != null ? 1 : 0), tSQL, true, STR_KEY_PeriodSum_ID, STR_View_VerNum);

	}

	/**
	 * Names of the summary's key and version columns, and the keys of two MBillContext attributes
	 * used here: the current migrate table key and the caller-supplied period group values.
	 */
	private static final String STR_KEY_PeriodSum_ID = "PeriodSum_ID", STR_View_VerNum = "Version_Number", STR_Current_Migrate_MigrateTableKey = "Current_Migrate_MigrateTableKey",
			STR_PeriodGroupFieldValues = "PeriodGroupFieldValues";

	/**
	 * 结账
	 * @param tContext	上下文
	 * @param tTable	期间汇总表元数据
	 * @param tgtDate	结账日期
	 * @throws Throwable
	 */
	public static void rollData(MBillContext tContext, BillMetaLinkedTable tTable, Date tgtDate) throws Throwable
	{
		// The first migration rule of the table describes its fields. The roll starts at the
		// recorded period line or, when none is recorded, at the smallest period stored for the
		// period group. It stops without doing anything when there is no start or the start is not
		// before the target.
		PeriodSumFields fields = new PeriodSumFields(tTable.MetaBillMgts.Item(0));
		BillDocument billdoc = tContext.getBillDoc();
		Object periodLine = getPeriodLine(tContext, billdoc, fields);
		// The settlement date becomes a period through the table's Granularity.
		Object periodTgt = MBillDate2Period.date2Period(tContext, tgtDate, tTable.Granularity);
		Object periodStart = periodLine; //periodStart比periodLine更宽泛,单据的期间大于最大期间,一样结账
		String periodGroupWhere = getPeriodGroupWhere(tContext, billdoc, fields);
		if (periodStart == null)
		{
			periodStart = getMinPeriod(tContext, fields, periodGroupWhere);
		}
		if (StringUtil.isBlankOrNull(periodStart) || !VariantConvertor.before(periodStart, periodTgt))
		{
			return;
		}

		ArrayList<Object> midPeriod = new ArrayList<Object>();
		// Both ends are included, so rolling from 1 to 3 runs two steps: 1 to 2, then 2 to 3.
		getBetweenPeriod(tContext, periodStart, periodTgt, tTable, midPeriod);
		rollData(tContext, tTable, fields, periodGroupWhere, midPeriod);
	}
	
	private static void rollData(MBillContext tContext, BillMetaLinkedTable tTable, PeriodSumFields fields, String periodGroupWhere, ArrayList<Object> midPeriod)
			throws Throwable
	{
		// Creates PeriodSum_ID's sequence first on databases that need one; other unsupported
		// types throw here before any data changes.
		checkSequence(tContext);
		DBManager dbm = tContext.getDBM();
		String tableName = tTable.getTableName();
		String fieldPeriod = fields.period.Target;
		int index = 0;
		String[] fieldGroup = new String[fields.groupField.size()];
		for (MBillMigrateField groupField : fields.groupField)
		{
			fieldGroup[index++] = groupField.Target;
		}
		EBillFieldType periodFieldType = fields.period.TargetFld.FieldType;
		BillDocument billdoc = tContext.getBillDoc();

		// Aliased forms of the period group condition, s for the earlier period and t for the
		// later one, are needed by the update that copies balances between two periods of the same
		// table.
		String srcPeriodGroupWhere = getPeriodGroupWhere(tContext, billdoc, fields, "s");
		String tgtPeriodGroupWhere = getPeriodGroupWhere(tContext, billdoc, fields, "t");
		// Only groups with a non-zero closing balance in the earlier period are carried forward.
		String endNotEqualZero = "(" + fields.getTgtEndNotEqualZero() + ")";
		
		int count = midPeriod.size();
		// Each step from midPeriod[i] to midPeriod[i+1] runs in its own MBillContext. setComplete
		// is called only after all its statements and the period-line update succeed, and close
		// runs in every case.
		for (int i = 0; i < count - 1; i++)
		{
			MBillContext newContext = new MBillContext(tContext);
			try
			{
				String p1 = MBillMigrate.getDataSQL(newContext, periodFieldType, midPeriod.get(i));
				Object p2 = MBillMigrate.getDataSQL(newContext, periodFieldType, midPeriod.get(i + 1));
				String tgtFields, srcFields;
				if (dbm.getDBType() == EnumDBType.edbtDB2_V)
				{

					// Columns and values pair by position. Group columns copy themselves,
					// getNullData supplies one zero per data field and two per balance field, and
					// p2 fills the period, so new p2 rows start with empty amounts.
					tgtFields = fields.getTgtGroupField() + "," + fields.getTgtDefinedBalanceField() + "," + (fields.getTgtDefinedDataField() == null ? "" : fields.getTgtDefinedDataField() + ",")
							+ fieldPeriod + "," + STR_KEY_PeriodSum_ID;//手动增加PeriodSum_ID字段,因为db2无法用自增键返回，所以用序列产生。
					srcFields = fields.getTgtGroupField() + "," + getNullData(fields) + "," + p2
							+",NEXTVAL FOR PERIODSUM_SEQUENCE";
				}			
				else if (dbm.getDBType() == EnumDBType.edbtOracle_V)
				{
					tgtFields = fields.getTgtGroupField() + "," + fields.getTgtDefinedBalanceField() + "," + (fields.getTgtDefinedDataField() == null ? "" : fields.getTgtDefinedDataField() + ",")
							+ fieldPeriod + "," + STR_KEY_PeriodSum_ID;//手动增加PeriodSum_ID字段,因oracle无法用自增键返回，所以用序列产生。
					srcFields = fields.getTgtGroupField() + "," + getNullData(fields) + "," + p2	
					+",PERIODSUM_SEQUENCE.nextval";
				}
				else
				{
					tgtFields = fields.getTgtGroupField() + "," + fields.getTgtDefinedBalanceField() + "," + (fields.getTgtDefinedDataField() == null ? "" : fields.getTgtDefinedDataField() + ",")
							+ fieldPeriod;
					srcFields = fields.getTgtGroupField() + "," + getNullData(fields) + "," + p2;
				}

				// Inserts p2 rows built from the p1 rows of the same period group that pass
				// endNotEqualZero. The first condition and group list describe the p2 side for
				// genSQLInsertFromTable.
				String sql = newContext.getDBM().genSQLInsertFromTable(tableName, tgtFields, periodGroupWhere + " and " + fieldPeriod + "=" + p2, fieldGroup, tableName, srcFields,
						periodGroupWhere + " and " + fieldPeriod + "=" + p1 + " and " + endNotEqualZero, fieldGroup, false);
				newContext.getDBM().executeUpdate(sql);

				String s = null;
				for (MBillMigrateField balanceField : fields.balanceDefinedField)
				{
					// First pass on p2: _e = _e - _c backs out the amount carried in earlier, and
					// _c is cleared. Rolling into a period again therefore does not count its
					// opening balance twice.
					s = StringUtil.join(s, balanceField.Target + "_e" + "=" + balanceField.Target + "_e" + "-" + balanceField.Target + "_c" + "," + balanceField.Target + "_c" + "=0", ",");
				}
				sql = "update " + tableName + " set " + s + " where " + periodGroupWhere + " and " + fieldPeriod + "=" + p2;
				newContext.getDBM().executeUpdate(sql);//本期累计=本期累计-本期发生,本期发生=0

				for (MBillMigrateField balanceField : fields.balanceDefinedField)
				{
					// Second pass: each p2 row's _c takes _e from the p1 row with the same group
					// columns.
					sql = newContext.getDBM().genSQLUpdateFormTable(tableName, balanceField.Target + "_c", tgtPeriodGroupWhere + " and t." + fieldPeriod + "=" + p2, fieldGroup, tableName,
							balanceField.Target + "_e", srcPeriodGroupWhere + " and s." + fieldPeriod + "=" + p1, fieldGroup, false);
					newContext.getDBM().executeUpdate(sql);
				}//本期发生=上期本期累计

				s = null;
				for (MBillMigrateField balanceField : fields.balanceDefinedField)
				{
					// Third pass: _e = _e + _c. Example with p1 _e = -1 and a new p2 row: the
					// first pass leaves 0 and 0, the second sets _c = -1, and this pass gives _e =
					// -1, the period 2 row main expects.
					s = StringUtil.join(s, balanceField.Target + "_e" + "=" + balanceField.Target + "_e" + "+" + balanceField.Target + "_c", ",");
				}
				
				sql = "update " + tableName + " set " + s + " where " + periodGroupWhere + " and " + fieldPeriod + "=" + p2;
				newContext.getDBM().executeUpdate(sql);//本期累计=本期累计+本期发生
				
				s = null;
				// Removes rows of the whole period group, in every period, whose amounts are all
				// zero.
				for (MBillMigrateField dataFld : fields.dataDefinedField)
				{
					s = StringUtil.join(s, dataFld.Target + "=0", " and ");
				}
				for (MBillMigrateField balanceField : fields.balanceDefinedField)
				{
					s = StringUtil.join(s, balanceField.Target + "_e" + "=0 and " + balanceField.Target + "_c" + "=0", " and ");
				}
				sql = "delete from " + tableName + " where " + s + " and " + periodGroupWhere;
				newContext.getDBM().executeUpdate(sql);//删除零数据

				// The period line moves to p2 inside the same context, so it is completed together
				// with that step's data.
				setPeriod(newContext, billdoc, fields, p2, periodGroupWhere);
				newContext.setComplete();
			}
			finally
			{
				newContext.close();
			}

		}
	}

	/**
	 * 独立于单据的结账入口
	 * @param tContext	上下文
	 * @param tTable	期间汇总表元数据
	 * @param periodGroupFieldValues	期间分组字段
	 * @param periodTgt	结账目标期间
	 * @throws Throwable
	 */
	public static void rollData(MBillContext tContext, BillMetaLinkedTable tTable, HashMapKeyIgnoreCase<Object> periodGroupFieldValues, int periodTgt) throws Throwable
	{
		// Stores the caller's period group values in the context, so getPeriodGroupValue reads
		// them first and the document may be absent.
		tContext.setAttribute(STR_PeriodGroupFieldValues, periodGroupFieldValues);
		PeriodSumFields fields = new PeriodSumFields(tTable.MetaBillMgts.Item(0));
		BillDocument billdoc = tContext.getBillDoc();
		Integer periodLine =(Integer) getPeriodLine(tContext, billdoc, fields);
		Integer periodStart = periodLine; //periodStart比periodLine更宽泛,单据的期间大于最大期间,一样结账
		String periodGroupWhere = getPeriodGroupWhere(tContext, billdoc, fields);
		if (periodStart == null)
		{
			periodStart =(Integer) getMinPeriod(tContext, fields, periodGroupWhere);
		}
		// Unlike the Date overload, when there is nothing to roll the period line is still set to
		// the target. This is the result main's first roll on an empty summary expects: period 3
		// recorded for group 1.
		if (StringUtil.isBlankOrNull(periodStart) || !VariantConvertor.before(periodStart, periodTgt))
		{
			setPeriod(tContext, billdoc, fields, periodTgt, periodGroupWhere);
			return;
		}

		ArrayList<Object> midPeriod = new ArrayList<Object>();
		getBetweenPeriod(tContext, periodStart, periodTgt, tTable, midPeriod);
		rollData(tContext, tTable, fields, periodGroupWhere, midPeriod);
	}

	//判断结账是否需要产生序列,如需要，则产生
	private static void checkSequence(MBillContext tContext) throws Throwable
	{
		// On DB2 and Oracle, PERIODSUM_SEQUENCE is looked up in the catalog and created when
		// missing. SQL Server, Sybase and MySQL need nothing, and any other database type throws
		// BKError.
		DBManager dbm = tContext.getDBM();
		String sSQL = "";
		BKRowSet rst = null;

		if(dbm.getDBType() == EnumDBType.edbtDB2_V)
		{
			sSQL = "select SEQNAME  from sysibm.syssequences where seqname='PERIODSUM_SEQUENCE'";
			rst = dbm.getResultSet(sSQL);
			if(rst.bkSize()<1){
				sSQL = "CREATE SEQUENCE PERIODSUM_SEQUENCE START WITH 1 INCREMENT BY 1";
				dbm.executeUpdate(sSQL);
			}
		}
		else if(dbm.getDBType() == EnumDBType.edbtOracle_V)
		{
			sSQL = "select SEQUENCE_NAME from user_sequences where sequence_name = 'PERIODSUM_SEQUENCE'";
			rst = dbm.getResultSet(sSQL);
			if(rst.bkSize()<1){
				sSQL = "CREATE SEQUENCE PERIODSUM_SEQUENCE START WITH 1 INCREMENT BY 1";
				dbm.executeUpdate(sSQL);
			}
		}
		else if(dbm.getDBType() == EnumDBType.edbtSQLServer_V || dbm.getDBType() == EnumDBType.edbtSybase_V ||  dbm.getDBType() == EnumDBType.edbtMySQL_V)
		{
			//这些数据库不需要序列
		}
		else
		{
			throw new BKError(12345, null, "期间汇总迁移表支持主键字段在该类型数据库下还未处理!");
		}

	}

	private static Object getMinPeriod(MBillContext tContext, PeriodSumFields fields, String periodGroupWhere) throws Throwable
	{
		// Smallest period stored in the summary table for the period group. An aggregate always
		// returns one row, whose value is null when the group has no rows; callers test that with
		// StringUtil.isBlankOrNull.
		String sWhereCase = StringUtil.isBlankOrNull(periodGroupWhere) ? "" : " where " + periodGroupWhere;
		String sql = "select min(" + fields.period.Target + ") from " + fields.periodSumTable.getTableName() + sWhereCase;
		BKRowSet rst = tContext.getDBM().getResultSet(sql);
		rst.bkFirst();
		return rst.bkGetObject(1);
	}

	private static void setPeriod(MBillContext tContext, BillDocument billdoc, PeriodSumFields fields, Object periodValue, String periodGroupWhere) throws Throwable
	{
		// Updates the balance-period row when one exists for the group; otherwise inserts one
		// holding the period and each period group value, for example (iPeriod,iPeriodGroup)
		// values (3,1). periodValue is appended as is, so callers pass it already in SQL form.
		Object periodLine = getPeriodLine(tContext, billdoc, fields);
		String sql;
		if (periodLine != null)
			sql = "update " + fields.periodSumTable.getBalancePeriodTableName() + " set " + fields.period.Target + "=" + periodValue + " where " + periodGroupWhere;
		else
		{
			StringBuilder insertFields = new StringBuilder(128);
			insertFields.append(fields.period.Target);
			StringBuilder insertValues = new StringBuilder(128);
			insertValues.append(periodValue);
			for (MBillMigrateField periodGroupFld : fields.periodGroupField)
			{
				insertFields.append(",").append(periodGroupFld.Target);
				Object value = getPeriodGroupValue(tContext, billdoc, periodGroupFld);
				insertValues.append(",").append(value);
			}
			sql = "insert into " + fields.periodSumTable.getBalancePeriodTableName() + " (" + insertFields.toString() + ") values (" + insertValues.toString() + ")";
		}
		tContext.getDBM().executeUpdate(sql);
	}

	/**
	 * 期间汇总表重新迁移
	 * @param tContext	上下文
	 * @param tgtMgt	目标迁移规则
	 * @param statusValue	需要重新迁移的单据, 此状态值包含及之后的所有状态的单据都需要重新迁移
	 * @param sqls	需要重新迁移而生成的SQL语句
	 * @throws Throwable 
	 */
	public static void reMigrate(MBillContext tContext, BillMetaBillMgt tgtMgt, int statusValue, DBCommands sqls) throws Throwable
	{
		// Collects statements in sqls without running them. First comes one insert of zeroed rows
		// per group, and per period when there is one, taken from the aggregated source. Then one
		// update per data field and one per balance field copies the summed alias, with
		// isNegativeData passed to genSQLUpdateFormTable. Balance sums go to _e only; _c stays
		// zero.
		PeriodSumFields fields = new PeriodSumFields(tgtMgt);
		String srcTable = getReMigrateSrcTable(tContext, fields.srcTable, fields, tgtMgt.PrimeTableIndex, statusValue);
		String[] fieldGroup;
		String[] srcFieldGroup;
		String sql;
		if (fields.period != null)
		{
			String fieldPeriod = fields.period.Target;
			int index = 0;
			fieldGroup = new String[fields.groupField.size() + 1];
			for (MBillMigrateField groupField : fields.groupField)
			{
				fieldGroup[index++] = groupField.Target;
			}
			// The period is the last key on both sides, matching the source select, whose group by
			// also includes the period column.
			fieldGroup[index] = fields.period.Target;
			index = 0;
			srcFieldGroup = new String[fields.groupField.size() + 1];
			for (MBillMigrateField groupField : fields.groupField)
			{
				srcFieldGroup[index++] = groupField.Source;
			}
			srcFieldGroup[index] = fields.period.Source;

		
			// Balance columns are listed only in the period branch; the branch below inserts group
			// and data columns alone.
			String sql1 = tContext.getDBM().genSQLInsertFromTable(fields.periodSumTable.getTableName(),
					fields.getTgtGroupField() + "," + fields.getTgtDefinedBalanceField() + (fields.getTgtDefinedDataField() == null ? "" : "," + fields.getTgtDefinedDataField()) + ","
							+ fieldPeriod, "1=1", fieldGroup, srcTable,
					fields.getSrcGroupField() + "," + getNullData(fields) + "," + fields.period.Source, "1=1", srcFieldGroup, true);
			sqls.add(sql1);
		}
		else
		{
			int index = 0;
			fieldGroup = new String[fields.groupField.size()];
			for (MBillMigrateField groupField : fields.groupField)
			{
				fieldGroup[index++] = groupField.Target;
			}
			index = 0;
			srcFieldGroup = new String[fields.groupField.size()];
			for (MBillMigrateField groupField : fields.groupField)
			{
				srcFieldGroup[index++] = groupField.Source;
			}
			sql = tContext.getDBM().genSQLInsertFromTable(fields.periodSumTable.getTableName(),
					fields.getTgtGroupField() + "," + fields.getTgtDefinedDataField(), "1=1", fieldGroup, srcTable, fields.getSrcGroupField() + "," + getNullData(fields), "1=1", srcFieldGroup,
					true);
			sqls.add(sql);
		}
		for (MBillMigrateDataField dataField : fields.dataMgtField)
		{
			sql = tContext.getDBM().genSQLUpdateFormTable(fields.periodSumTable.getTableName(), dataField.Target, "1=1", fieldGroup, srcTable, dataField.getFieldAlias(), "1=1", srcFieldGroup,
					dataField.isNegativeData);
			sqls.add(sql);
		}
		for (MBillMigrateDataField balanceField : fields.balanceMgtField)
		{
			sql = tContext.getDBM().genSQLUpdateFormTable(fields.periodSumTable.getTableName(), balanceField.Target + "_e", "1=1", fieldGroup, srcTable, balanceField.getFieldAlias(), "1=1",
					srcFieldGroup, balanceField.isNegativeData);
			sqls.add(sql);
		}
	}

	private static String getNullData(PeriodSumFields fields)
	{
		// One 0 per data field and 0,0 per balance field, for _c and _e. Two data fields and one
		// balance field give 0,0,0,0; with no such fields the result is null.
		String result = null;
		int count = fields.dataDefinedField.size();
		for (int i = 0; i < count; i++)
		{
			result = StringUtil.join(result, "0", ",");
		}
		count = fields.balanceDefinedField.size();
		for (int i = 0; i < count; i++)
		{
			result = StringUtil.join(result, "0,0", ",");
		}
		return result;
	}

	private static String getReMigrateSrcTable(MBillContext tContext, BillMetaLinkedTable table, PeriodSumFields fields, int primeTableIndex, int statusValue) throws Throwable
	{
		// getReMigrateWhere runs first because it may give h-prefixed aliases to the tables
		// holding the status, condition and bill type fields. Only tables with an alias are joined
		// below.
		String remigrateWhere = getReMigrateWhere(fields, statusValue);
		String[] tableNameAlias = fields.tableNameAlias;
		String result = table.getTableName(Integer.valueOf(primeTableIndex)) + " " + tableNameAlias[primeTableIndex];
		int count = tableNameAlias.length;
		for (int i = 0; i < count; i++)
		{
			if (i == primeTableIndex || tableNameAlias[i] == null)
				continue;
			String tableName = table.getTableName(i);
			// A single-row table joins by billid directly.
			if (table.IsSingleTable(i))
			{
				result = result + " left join " + tableName + " " + tableNameAlias[i] + " on " + tableNameAlias[i] + ".billid=" + tableNameAlias[primeTableIndex] + ".billid";
			}
			else //多行表使用第一行取
			{
				//数据库支持(billid, billdtlid) in 子查询时直接使用, 否则用exists取第一行
				if (tContext.getDBM().isSQLSupportGroupIn())
					result = result + " left join (select * from " + tableName + " where (billid, billdtlid) in (select billid, min(billdtlid) billdtlid from " + tableName
							+ " group by billid)) " + tableNameAlias[i] + " on " + tableNameAlias[primeTableIndex] + ".billid=" + tableNameAlias[i] + ".billid";
				else
					result = result + " left join (select * from " + tableName + " " + tableNameAlias[i] + "1" + " where exists (select * from (select billid, min(billdtlid) billdtlid from "
							+ tableName + " group by billid) " + tableNameAlias[i] + "2" + " where " + tableNameAlias[i] + "1.billid=" + tableNameAlias[i] + "2.billid and " + tableNameAlias[i]
							+ "1.billdtlid=" + tableNameAlias[i] + "2.billdtlid)) " + tableNameAlias[i] + " on " + tableNameAlias[primeTableIndex] + ".billid=" + tableNameAlias[i]
							+ ".billid";
			}

		}
		if (result.contains(" "))
		{
			// Builds a grouped select over the joined tables. It holds the period and group source
			// columns, without duplicates, and one sum per data and balance field under its alias.
			// Each sum is taken from a column, or from the SQL form of the field's formula when
			// there is no source field. Grouping is by the period and group columns.
			NoRepeatStringArray selectFields = new NoRepeatStringArray();
			if (fields.period != null)
			{
				BillMetaField periodField = fields.period.SourceFld;
				selectFields.addNoRepeat(tableNameAlias[periodField.getDBLocation()] + "." + periodField.DBColumnName);
			}
			for (MBillMigrateField groupField : fields.groupField)
			{
				BillMetaField metaField = groupField.SourceFld;
				if (metaField != null)
					selectFields.addNoRepeat(tableNameAlias[metaField.getDBLocation()] + "." + metaField.DBColumnName);
			}
			String srcGroupFields = selectFields.join(",");

			for (MBillMigrateDataField dataField : fields.dataMgtField)
			{
				BillMetaField metaField = dataField.SourceFld;
				String s;
				if (metaField != null)
				{
					s = "sum(" + tableNameAlias[metaField.getDBLocation()] + "." + metaField.DBColumnName + ") " + dataField.getFieldAlias();
				}
				else
					s = "sum(" + dataField.genSQLPart() + ") " + dataField.getFieldAlias();
				selectFields.addNoRepeat(s);
			}
			for (MBillMigrateDataField balanceField : fields.balanceMgtField)
			{
				BillMetaField metaField = balanceField.SourceFld;
				String s;
				if (metaField != null)
				{
					s = "sum(" + tableNameAlias[metaField.getDBLocation()] + "." + metaField.DBColumnName + ") " + balanceField.getFieldAlias();
				}
				else
					s = "sum(" + balanceField.genSQLPart() + ") " + balanceField.getFieldAlias();
				selectFields.addNoRepeat(s);
			}
			result = "(select " + selectFields.join(",") + " from " + result + " where " + remigrateWhere + " group by " + srcGroupFields + ")";
		}
		else if (!StringUtil.isBlankOrNull(remigrateWhere))
			result = "(select * from " + result + " where " + remigrateWhere + ")";
		return result;
	}

	private static String getReMigrateWhere(PeriodSumFields fields, int statusValue)
	{
		// Terms are joined with and: workflow status at least statusValue; the rule's condition
		// with its operator and value; and, for tables that are not detail tables, the bill type
		// column equal to the table's Key2ID. With the status column in table 1 and statusValue 2,
		// the first term is h1.<column> >= 2.
		BillMetaLinkedTable srcTable = fields.srcTable;
		String s = "";
		if (srcTable.MetaWorkFlow != null)
		{
			BillMetaField statusFld = srcTable.MetaFields.Item(srcTable.MetaWorkFlow.StatusFieldKey);
			if (statusFld != null)
			{
				int tableIndex = statusFld.getDBLocation();
				if (fields.tableNameAlias[tableIndex] == null)
					fields.tableNameAlias[tableIndex] = "h" + tableIndex;
				s = s + fields.tableNameAlias[tableIndex] + ".";
				s = s + statusFld.DBColumnName + ">=" + statusValue;
			}
		}
		if (fields.conditionField != null)
		{
			int tableIndex = fields.conditionField.getDBLocation();
			if (fields.tableNameAlias[tableIndex] == null)
				fields.tableNameAlias[tableIndex] = "h" + tableIndex;
			s = StringUtil.join(s, fields.tableNameAlias[tableIndex] + "." + fields.conditionField.DBColumnName + fields.conditionOperator + fields.conditionFieldValue, " and ");
		}
		BillMetaField billTypeField = srcTable.getBillTypeField();
		if (billTypeField != null && srcTable.TableType != EBillTableType.ebttDetail)
		{
			int tableIndex = billTypeField.getDBLocation();
			if (fields.tableNameAlias[tableIndex] == null)
				fields.tableNameAlias[tableIndex] = "h" + tableIndex;
			s = StringUtil.join(s, fields.tableNameAlias[tableIndex] + "." + billTypeField.DBColumnName + "=" + srcTable.Key2ID, " and ");
		}
		return s;
	}

	public static void main(String[] args) throws Throwable
	{
		// Builds metadata for bill1 with tables 1, 2 and 3 and three summaries fed from it. prdsum
		// has period and period group fields with periods from test_periodid, sum has no period
		// field, and prdsum2 takes periods from an expression and uses formulas for several
		// amounts.
		BillMetaData metaData = BasicMetaData.getMetaData();

		BillNoUI bill1 = new BillNoUI(metaData, "bill1");
		bill1.addFieldWithPrefix(1, "iGroupH iPeriodGroupH iPeriod dDateH nDataH");
		bill1.addFieldWithPrefix(2, "iGroupD nGroupD dDateD nDataD iStatusD");
		bill1.addFieldWithPrefix(3, "iGroupO dDateO nDataO");
		bill1.addStatusField();
		bill1.getTable().doAfterReadConfig(true);

		PeriodSum ps = new PeriodSum(metaData, "prdsum");
		ps.getTable().GranularitySQL = "select id from test_periodid";
		ps.addFieldWithPrefix("iPeriodGroup iPeriod iGroup1 iGroup2 nGroup1 dGroup1 dGroup2 nData1 nData2 nBalance");
		// The two field lists map source to target by position; nBalance receives both nDataH and
		// nDataD, the latter with a minus prefix. The trailing arguments give the condition field
		// iStatusD and the value 1.
		ps.addMgt(bill1.getTable(),
				"iPeriodGroupH iPeriod iGroupH iGroupD nGroupD dDateH dDateD nDataH nDataD nDataH -nDataD",
				"iPeriodGroup iPeriod iGroup1 iGroup2 nGroup1 dGroup1 dGroup2 nData1 nData2 nBalance nBalance", "iStatusD", 1);
		ps.getTable().doAfterReadConfig(true);

		PeriodSum ps1 = new PeriodSum(metaData, "sum");
		ps1.addFieldWithPrefix("iGroup0 iGroup1 iGroup2 dGroup1 dGroup2 nData1 nData2 nData3");
		ps1.addMgt(bill1.getTable(), "iPeriodGroupH iGroupH iGroupD dDateH dDateD nDataH nDataD nDataH -nDataD", "iGroup0 iGroup1 iGroup2 dGroup1 dGroup2 nData1 nData2 nData3 nData3", "iStatusD", 1);
		ps1.getTable().doAfterReadConfig(true);

		PeriodSum ps2 = new PeriodSum(metaData, "prdsum2");
		ps2.getTable().GranularitySQL = "={select id from test_period}&{id}";
		ps2.addFieldWithPrefix("iPeriodGroup iPeriod iGroup1 iGroup2 dGroup1 dGroup2 nData1 nData2 nBalance");
		ps2.addMgt(
				bill1.getTable(),
				"iPeriodGroupH iPeriod iGroupH iGroupD dDateH dDateD if(and(iGroupH>0,iPeriodGroupH>0),nDataH,0) if(or(iGroupD<0,iStatusD<0),nDataD,0) if(and(iGroupH>0,iPeriodGroupH>0),nDataH,0) if(and(iGroupH>0,iPeriodGroupH>0),0,nDataH)",
				"iPeriodGroup iPeriod iGroup1 iGroup2 dGroup1 dGroup2 nData1 nData2 nBalance nBalance", "iStatusD", 1);
		ps2.getTable().doAfterReadConfig(true);

		metaData.afterRead();

		UtilTest4Mid t = new UtilTest4Mid();
		t.dropTable();
		try
		{
			t.executeSQL("drop table test_periodid");
		}
		catch (Throwable ingore)
		{
		}
		// Periods 1 to 9 for prdsum's GranularitySQL.
		t.executeSQL("create table test_periodid (id integer)");
		for (int i = 1; i < 10; i++)
		{
			t.executeSQL("insert into test_periodid (id) values (" + i + ")");
		}

		// Rolling an empty summary only records the target period 3 for period group 1; the row is
		// then deleted so the bill tests start clean.
		t.rollData(ps.getTable(), "iPeriodGroup",1, 3);
		t.getDBResult("select iperiod, iperiodgroup from " + ps.getTable().getBalancePeriodTableName());
		t.compareDBResult("select iperiod, iperiodgroup from " + ps.getTable().getBalancePeriodTableName(), "<rs:data><z:row __OldBookmarkIndex=\"1\" iperiod=\"3\" iperiodgroup=\"1\"/></rs:data>");
		t.executeSQL("delete from " + ps.getTable().getBalancePeriodTableName());

		// Saves a new bill and checks each summary against the expected rows after the first
		// migration.
		BillDocument doc = t.getNewBillDocument(bill1.getTable());
		t.setValue(doc, "iGroupH iPeriodGroupH iPeriod dDateH nDataH status", new Object[] { 1, 1, 1, new Date(), 1, 0 });
		t.setDtlValue(doc, 2, "iGroupD nGroupD dDateD nDataD iStatusD", new Object[][] { { 2, 123456780, new Date(), 1, 0 }, { 2, 123456780, new Date(), 2, 1 }, { 2, 123456780, new Date(), 3, -1 } });
		t.setDtlValue(doc, 3, "iGroupO dDateO nDataO", new Object[][] { { 3, new Date(), 1 }, { 3, new Date(), 2 } });
		t.saveBillDoc(doc);

		t.getDBResult("select * from " + ps.getTable().getTableName());
		t.compareDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps.getTable().getTableName(),
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup1=\"1\" igroup2=\"2\" iperiod=\"1\" iperiodgroup=\"1\" nbalance_c=\"0\" nbalance_e=\"-1\" ndata1=\"1\" ndata2=\"2\"/></rs:data>");

		t.getDBResult("select * from " + ps1.getTable().getTableName());
		t.compareDBResult("select igroup0, igroup1, igroup2, ndata1, ndata2, nData3 from MT_PS_sum",
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup0=\"1\" igroup1=\"1\" igroup2=\"2\" ndata3=\"-1\" ndata1=\"1\" ndata2=\"2\"/></rs:data>");

		t.getDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps2.getTable().getTableName());
		t.compareDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps2.getTable().getTableName(),
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup1=\"1\" igroup2=\"2\" iperiod=\"1\" iperiodgroup=\"1\" nbalance_c=\"0\" nbalance_e=\"1\" ndata1=\"1\" ndata2=\"0\"/></rs:data>");

		//修改表体状态
		doc.updateStatus();
		// Each block changes values, saves and checks that the summaries now reflect only the net
		// effect of the change.
		t.setDtlValue(doc, 2, 1, "iStatusD", 2);
		t.saveBillDoc(doc);
		t.getDBResult("select * from " + ps.getTable().getTableName());
		t.compareDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps.getTable().getTableName(),
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup1=\"1\" igroup2=\"2\" iperiod=\"1\" iperiodgroup=\"1\" nbalance_c=\"0\" nbalance_e=\"-1\" ndata1=\"2\" ndata2=\"3\"/></rs:data>");

		t.getDBResult("select * from " + ps1.getTable().getTableName());
		t.compareDBResult("select igroup0, igroup1, igroup2, nData3, ndata1, ndata2 from MT_PS_sum",
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup0=\"1\" igroup1=\"1\" igroup2=\"2\" nData3=\"-1\" ndata1=\"2\" ndata2=\"3\"/></rs:data>");

		t.getDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps2.getTable().getTableName());
		t.compareDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps2.getTable().getTableName(),
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup1=\"1\" igroup2=\"2\" iperiod=\"1\" iperiodgroup=\"1\" nbalance_c=\"0\" nbalance_e=\"2\" ndata1=\"2\" ndata2=\"0\"/></rs:data>");

		//修改表头和表体
		doc.updateStatus();
		t.setDtlValue(doc, 1, 1, "nDataH", 100);
		t.setDtlValue(doc, 2, 1, "iStatusD", 0);
		t.setDtlValue(doc, 2, 2, "nDataD", 20);
		t.saveBillDoc(doc);
		t.getDBResult("select * from " + ps.getTable().getTableName());
		t.compareDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps.getTable().getTableName(),
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup1=\"1\" igroup2=\"2\" iperiod=\"1\" iperiodgroup=\"1\" nbalance_c=\"0\" nbalance_e=\"80\" ndata1=\"100\" ndata2=\"20\"/></rs:data>");

		t.getDBResult("select * from " + ps1.getTable().getTableName());
		t.compareDBResult("select igroup0, igroup1, igroup2,  nData3, ndata1, ndata2 from MT_PS_sum",
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup0=\"1\" igroup1=\"1\" igroup2=\"2\" nData3=\"80\" ndata1=\"100\" ndata2=\"20\"/></rs:data>");

		t.getDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps2.getTable().getTableName());
		t.compareDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps2.getTable().getTableName(),
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup1=\"1\" igroup2=\"2\" iperiod=\"1\" iperiodgroup=\"1\" nbalance_c=\"0\" nbalance_e=\"100\" ndata1=\"100\" ndata2=\"0\"/></rs:data>");

		//修改表头和表体
		doc.updateStatus();
		t.setDtlValue(doc, 1, 1, "nDataH", 1);
		t.setDtlValue(doc, 2, 1, "iStatusD", 1);
		t.setDtlValue(doc, 2, 2, "nDataD", 2);
		t.setDtlValue(doc, 2, 3, "iStatusD", 3);
		t.saveBillDoc(doc);
		t.getDBResult("select * from " + ps.getTable().getTableName());
		t.compareDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps.getTable().getTableName(),
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup1=\"1\" igroup2=\"2\" iperiod=\"1\" iperiodgroup=\"1\" nbalance_c=\"0\" nbalance_e=\"-3\" ndata1=\"3\" ndata2=\"6\"/></rs:data>");

		t.getDBResult("select * from " + ps1.getTable().getTableName());
		t.compareDBResult("select igroup0, igroup1, igroup2, nData3, ndata1, ndata2 from MT_PS_sum",
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup0=\"1\" igroup1=\"1\" igroup2=\"2\" nData3=\"-3\" ndata1=\"3\" ndata2=\"6\"/></rs:data>");

		t.getDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps2.getTable().getTableName());
		t.compareDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps2.getTable().getTableName(),
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup1=\"1\" igroup2=\"2\" iperiod=\"1\" iperiodgroup=\"1\" nbalance_c=\"0\" nbalance_e=\"3\" ndata1=\"3\" ndata2=\"0\"/></rs:data>");

		//删除表体中的一笔数据
		doc.updateStatus();
		// Moves to the third row of table 2 and deletes it.
		doc.getRst(2).bkFirst();
		doc.getRst(2).bkNext();
		doc.getRst(2).bkNext();
		doc.getRst(2).bkDeleteRow();
		t.saveBillDoc(doc);
		t.getDBResult("select * from " + ps.getTable().getTableName());
		t.compareDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps.getTable().getTableName(),
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup1=\"1\" igroup2=\"2\" iperiod=\"1\" iperiodgroup=\"1\" nbalance_c=\"0\" nbalance_e=\"-1\" ndata1=\"2\" ndata2=\"3\"/></rs:data>");

		t.getDBResult("select * from " + ps1.getTable().getTableName());
		t.compareDBResult("select igroup0, igroup1, igroup2, nData3, ndata1, ndata2 from MT_PS_sum",
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup0=\"1\" igroup1=\"1\" igroup2=\"2\" nData3=\"-1\" ndata1=\"2\" ndata2=\"3\"/></rs:data>");

		t.getDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps2.getTable().getTableName());
		t.compareDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps2.getTable().getTableName(),
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup1=\"1\" igroup2=\"2\" iperiod=\"1\" iperiodgroup=\"1\" nbalance_c=\"0\" nbalance_e=\"2\" ndata1=\"2\" ndata2=\"0\"/></rs:data>");

		//重新迁移一遍
		t.reMigrate(ps.getTable());
		t.reMigrate(ps1.getTable());
		t.reMigrate(ps2.getTable());
		t.getDBResult("select * from " + ps.getTable().getTableName());
		t.compareDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps.getTable().getTableName(),
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup1=\"1\" igroup2=\"2\" iperiod=\"1\" iperiodgroup=\"1\" nbalance_c=\"0\" nbalance_e=\"-1\" ndata1=\"2\" ndata2=\"3\"/></rs:data>");

		t.getDBResult("select * from " + ps1.getTable().getTableName());
		t.compareDBResult("select igroup0, igroup1, igroup2,  nData3, ndata1, ndata2 from MT_PS_sum",
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup0=\"1\" igroup1=\"1\" igroup2=\"2\" nData3=\"-1\" ndata1=\"2\" ndata2=\"3\"/></rs:data>");

		t.getDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps2.getTable().getTableName());
		t.compareDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps2.getTable().getTableName(),
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup1=\"1\" igroup2=\"2\" iperiod=\"1\" iperiodgroup=\"1\" nbalance_c=\"0\" nbalance_e=\"2\" ndata1=\"2\" ndata2=\"0\"/></rs:data>");

		//滚数据prdsum
		t.rollData(ps.getTable(), "iPeriodGroup", 1, 3);
		t.getDBResult("select * from " + ps.getTable().getTableName());
		t.compareDBResult(
				"select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps.getTable().getTableName(),
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup1=\"1\" igroup2=\"2\" iperiod=\"1\" iperiodgroup=\"1\" nbalance_c=\"0\" nbalance_e=\"-1\" ndata1=\"2\" ndata2=\"3\"/>"
						+ "<z:row __OldBookmarkIndex=\"2\" igroup1=\"1\" igroup2=\"2\" iperiod=\"2\" iperiodgroup=\"1\" nbalance_c=\"-1\" nbalance_e=\"-1\" ndata1=\"0\" ndata2=\"0\"/>"
						+ "<z:row __OldBookmarkIndex=\"3\" igroup1=\"1\" igroup2=\"2\" iperiod=\"3\" iperiodgroup=\"1\" nbalance_c=\"-1\" nbalance_e=\"-1\" ndata1=\"0\" ndata2=\"0\"/>"
						+ "</rs:data>");
		t.getDBResult("select * from " + ps.getTable().getTableName() + "_p");
		t.compareDBResult("select * from " + ps.getTable().getTableName() + "_p",
				"<rs:data><z:row __OldBookmarkIndex=\"1\" iperiod=\"3\" iperiodgroup=\"1\"/></rs:data>");

		//滚数据prdsum2
		t.rollData(ps2.getTable(), "iPeriodGroup", 1, 2);
		t.getDBResult("select * from " + ps2.getTable().getTableName());
		t.getDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps2.getTable().getTableName());
		t.compareDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps2.getTable().getTableName(),
				"<rs:data><z:row __OldBookmarkIndex=\"1\" igroup1=\"1\" igroup2=\"2\" iperiod=\"1\" iperiodgroup=\"1\" nbalance_c=\"0\" nbalance_e=\"2\" ndata1=\"2\" ndata2=\"0\"/>"
						+ "<z:row __OldBookmarkIndex=\"2\" igroup1=\"1\" igroup2=\"2\" iperiod=\"2\" iperiodgroup=\"1\" nbalance_c=\"2\" nbalance_e=\"2\" ndata1=\"0\" ndata2=\"0\"/></rs:data>");
		t.getDBResult("select * from " + ps2.getTable().getTableName() + "_p");
		t.compareDBResult("select * from " + ps2.getTable().getTableName() + "_p",
				"<rs:data><z:row __OldBookmarkIndex=\"1\" iperiod=\"2\" iperiodgroup=\"1\"/></rs:data>");

		// Loads the saved bill again by its ID and deletes it; all three summaries are then
		// expected to be empty.
		String filter = "BillID=" + doc.getBillID();
		doc = t.getNewBillDocument(bill1.getTable());
		doc.setTableFilter(0, filter);
		t.loadBillDoc(doc);
		t.deleteBillDoc(doc);

		t.getDBResult("select * from " + ps.getTable().getTableName());
		t.compareDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps.getTable().getTableName(), "<rs:data/>");

		t.getDBResult("select * from " + ps1.getTable().getTableName());
		t.compareDBResult("select * from MT_PS_sum", "<rs:data/>");

		t.getDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps2.getTable().getTableName());
		t.compareDBResult("select igroup1, igroup2, iperiod, iperiodgroup, nbalance_c, nbalance_e, ndata1, ndata2 from " + ps2.getTable().getTableName(), "<rs:data/>");

		System.out.println("测试");
		// Prints the SQL part that MBillMigrateDataField.parseFormula2SQLPart builds for a nested
		// formula.
		System.out.println(MBillMigrateDataField.parseFormula2SQLPart("if(and(a>1,b={abc}, or(c<=4,d<>6)), e, f)", null));
	}
}
