/*
 * Turns a bill document's changes into SQL that keeps its object tables (detail, sum, balance and
 * period-sum targets) in step, and can also rebuild such a table from all source rows. The entry
 * points set the shared context, a fresh command batch and the source document; pGenerateMgtSQL
 * then picks a mode for each config (normal adds, update replaces, reserve removes), either as
 * given or from the old and new status; pGenerateOneMgtSQL dispatches by target table type, and
 * pDoJob executes the batch. Detail targets are written by insert-select or by a mirrored rowset.
 * Sum and balance targets are loaded into rowsets, adjusted by subtracting original and adding
 * current values of each source row, and written back through the DB manager, with direct SQL for
 * keys that were not loaded. Fields moMFlds, moData, mlDirectionCache, mtSQL and the midPeriods
 * cache are shared by all helpers and overwritten on each call, and ReMigrate returns rebuild
 * statements as text instead of running them.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EBillTransDirection;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billmeta.EnumMgtMode;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.Ref;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.common.sql.SQLTemplate;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances hold per-call working state in fields; each public entry point resets context and
 * batch before use, and pRelease drops the document and field mapping afterwards, while the
 * direction cache and period cache stay on the instance.
 */
public class MBillMigrate implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Field mapping between source and target for the config being processed; it is rebuilt for
	 * each config except period-sum targets and set to null by pRelease, so any helper that reads
	 * it must run inside pOneMigrate, updateBalanceMid, ReMigrate or detailVirtualLoadDataSQLs.
	 */
	private MBillMigrateFields moMFlds;
	private MBillContext context;
	/**
	 * Source bill document whose rowsets supply all values; set by pOneMigrate and
	 * pOneDeleteMigrate, cleared by pRelease.
	 */
	private BillDocument moData;
	/**
	 * Direction of the row being read: pGenGetDirection sets it per row, pGetData overwrites it
	 * whenever it reads a mapped direction field, and pGetData and the data handlers compare it
	 * with each field's negative direction to decide whether to negate an amount.
	 */
	private EBillTransDirection mlDirectionCache;// 动态
	/**
	 * Command batch that every generator appends to; pDoJob executes it for incremental migration,
	 * while ReMigrate returns it as text.
	 */
	private DBCommands mtSQL = null;

	/**
	 * Always installs a fresh batch bound to the context's database manager, so commands held by
	 * an earlier batch on this instance are no longer reachable from it.
	 */
	private void ensureSQLSet(MBillContext context) throws Throwable {
		this.mtSQL = new DBCommands(context.getDBM());
	}

	public static void MigrateBill(MBillContext context, BillDocument oBillDoc, final String oMgtTableKey,
			final int lMigrateMode) throws Throwable {
		// Maps the numeric mode: 1 gives normal (insert), 2 gives update, and any other value, for
		// example 0 or 3, gives reserve (remove).
		EnumMgtMode eMigrateMode = (lMigrateMode == 1 ? EnumMgtMode.emmNormal
				: (lMigrateMode == 2 ? EnumMgtMode.emmUpdate : EnumMgtMode.emmReserve));

		// Because a fixed mode is passed on, pGenerateMgtSQL does not use these statuses to choose
		// the mode; they are only read and passed along.
		Integer oldStatus = MBillMigrate.getOldStatus(oBillDoc);
		Integer newStatus = MBillMigrate.getNewStatus(oBillDoc);

		MBillMigrate mbm = new MBillMigrate();
		mbm.pOneMigrate(context, context.getBillMetaData(), eMigrateMode, oBillDoc, context.getMetaTable(oMgtTableKey),
				oldStatus, newStatus);
	}

	/**
	 * Static shortcut that always runs update mode for one target table, whatever the status
	 * change was.
	 */
	public static void OneMigrate(MBillContext context, BillDocument oBillDoc, BillMetaLinkedTable oMgtTable)
			throws Throwable {
		MBillMigrate mbm = new MBillMigrate();
		Integer oldStatus = MBillMigrate.getOldStatus(oBillDoc);
		Integer newStatus = MBillMigrate.getNewStatus(oBillDoc);
		mbm.pOneMigrate(context, context.getBillMetaData(), EnumMgtMode.emmUpdate, oBillDoc, oMgtTable, oldStatus,
				newStatus);
	}

	/**
	 * 将余额表数据从已有期间滚动至业务日期所在期间.
	 * 
	 * @param mid
	 *            : 上下文
	 * @param oBlnT
	 *            : 余额表的元数据
	 * @param dStart
	 *            : 本期起始日期
	 * @param dEnd
	 *            : 业务日期
	 * @param sGroupFilters
	 *            : 除期间外的其它分组字段的赋值条件,如果为空则使用所有期间分组字段
	 * @throws Throwable
	 */
	public void updateBalanceMid(MBillContext mid, BillMetaLinkedTable oBlnT, Date dStart, Date dEnd,
			String... sGroupFilters) throws Throwable {
		// Rolls a balance table forward from the period it has reached to the period of dEnd. Only
		// the context is stored here; no command batch is created, because the roll statements are
		// handed to MBillBalanceMigrate together with the context.
		this.context = mid;
		String sGroupFilter = "";
		// Only the first optional filter is used; any further arguments are ignored.
		if (sGroupFilters.length != 0) {
			sGroupFilter = sGroupFilters[0];
		}

		// 不生成余额表数据.
		if (oBlnT.MetaBillMgts.Count() == 0) {
			return;
		}

		// The mapping has no source table: analysis4Balance prepares only the target-side balance
		// columns, taken from the table's first config.
		this.moMFlds = new MBillMigrateFields();
		this.moMFlds.TargetMetaTable = oBlnT; // 不设置源表

		this.moMFlds.MigrateConfig = oBlnT.MetaBillMgts.Item(0);

		this.moMFlds.analysis4Balance(this.context.getEnv());

		// 填写期间条件
		String vPrdT = MBillDate2Period.date2PeriodStr(this.context, dEnd, oBlnT.Granularity);
		// Both ends become period labels at the table's granularity, so later comparisons with
		// VariantConvertor.before work on labels rather than dates.
		String vPrdS = MBillDate2Period.date2PeriodStr(this.context, dStart, oBlnT.Granularity);
		String vBln;// 影响余额表的起始日期

		// 准备期间中间键值和语句
		ArrayList<Object> vPrdMid = new ArrayList<Object>();
		RefParameter<String> sPrdGrpValue = new RefParameter<String>();
		// Builds the equality clause for the period-group fields, each bound to the corp ID; it
		// finds this corp's row in the period table and, when no filter was passed, also serves as
		// the group filter for the roll statements.
		String sPrdGrpWhere = this.pGetPeriodGroupWhere(sPrdGrpValue);
		// A default filter gets a leading " and " because it is appended after other conditions,
		// at the <INT> placeholder of the statements.
		if (StringUtil.len(sGroupFilter) == 0) {
			sGroupFilter = " and " + sPrdGrpWhere;
		}

		// 1 读取期间表中的当前期间
		String sSQL = "select " + moMFlds.Period.Target + " from " + moMFlds.TargetMetaTable.getBalancePeriodTableName()
				+ " where " + sPrdGrpWhere;

		// Reads the period that the balance table has already been rolled to for this corp.
		BKRowSet rst = this.context.getDBM().getResultSet(sSQL);
		String vBalaCur;
		if (rst.bkSize() > 0) {
			rst.bkFirst();
			// Date values are normalised to yyyy-MM-dd text so they compare the same way as the
			// labels produced by date2PeriodStr.
			if (StringUtil.isDate(rst.bkGetObject(1))) {
				vBalaCur = DateUtil.format(rst.bkGetString(1), "yyyy-MM-dd");
			} else {
				vBalaCur = rst.bkGetString(1);
			}

			// If the stored period is earlier than the start period, the start moves back to it so
			// no period in between is skipped; a stored P3 with start P5 gives a range beginning
			// at P3.
			if (VariantConvertor.before(vBalaCur, vPrdS)) {
				vPrdS = vBalaCur;
			}
		} else {
			// Marker meaning the period table has no row yet; it is tested below.
			vBalaCur = "-999";
		}
		// 取得起始和结束期间间中的所有期间
		MBillDate2Period.getBetweenPeriod(context, vPrdS, vPrdT, moMFlds.TargetMetaTable.Granularity, vPrdMid);

		// 2 尝试往后滚动
		if (VariantConvertor.before(vPrdS, vPrdT)) {
			// Rolling happens only when the start period is earlier than the target period.
			vBln = vBalaCur;

			// Without a period row the roll begins at the earliest period stored in the balance
			// table for this corp; a blank result leaves the table untouched.
			if (vBln == "-999") {
				vBln = this.pGetMinDate();
				if (!StringUtil.isBlankOrNull(vBln)) {
					this.pRollData(vBln, vPrdT, sGroupFilter, sPrdGrpWhere);
				}
			} else if (VariantConvertor.before(vBln, vPrdT)) {
				this.pRollData(vBln, vPrdT, sGroupFilter, sPrdGrpWhere);
			}
		}
	}

	/**
	 * vFrom 到 vTo 期间的数据依次由上一期滚动过来
	 * 
	 * @throws Throwable
	 */
	private void pRollData(String vFrom, String vTo, String sGroupFilter, String sPrdGrpWhere) throws Throwable {
		// Builds five statement templates for rolling balances period by period from vFrom to vTo,
		// and hands them with the list of periods to MBillBalanceMigrate.MigrateRollData, which
		// runs them.
		ArrayList<Object> avMid = new ArrayList<Object>();
		// lCount is the number of periods filled into avMid, from vFrom through vTo.
		int lCount = MBillDate2Period.getBetweenPeriod(context, vFrom, vTo,
				this.moMFlds.TargetMetaTable.Granularity, avMid);

		String sSQL0 = "", strSQL = "";

		// The first statement comes from the database manager, so its form depends on the database
		// type.
		sSQL0 = this.context.getDBM().MBillMigrate_pRollData_SQL0(this.moMFlds);

		// Sets the carry column (_c) of each balance data field to zero where it is null, in the
		// period that replaces <PDATE2>, so the end-balance arithmetic below never adds to a null.
		String sSQL1 = "update " + this.moMFlds.getTargetTable() + " set "
				+ StringUtil.pSprintfEx(this.moMFlds.balDataFlds(), "%a_c=0") + " where "
				+ StringUtil.pSprintfEx(this.moMFlds.balDataFlds(), "%a_c is null", " and ") + " and "
				+ moMFlds.Period.Target + "=<PDATE2><INT>";

		String sSQL2 = this.context.getDBM().MBillMigrate_pRollData_SQL2(this.moMFlds);

		// Recomputes end balances: direction-split fields get end = carry + in - out, the others
		// end = carry + movement; the comma between the two parts appears only when both kinds of
		// field exist.
		String sSQL3 = "update " + this.moMFlds.getTargetTable() + " set "
				+ (this.moMFlds.balHasDataFldsDrtApt()
						? StringUtil.pSprintfEx(this.moMFlds.balDataFldsDrtApt(),
								String.format("%%a%s=%%a%s+%%a%s-%%a%s", "_e", "_c", "_i", "_o"))
						: "")
				+ ((this.moMFlds.balHasDataFldsDrtApt() && this.moMFlds.balHasDataFldsDrtNApt()) ? "," : "")
				+ (this.moMFlds.balHasDataFldsDrtNApt() ? StringUtil.pSprintfEx(this.moMFlds.balDataFldsDrtNApt(),
						String.format("%%a%s=%%a%s+%%a", "_e", "_c"))
						: "")
				+ " where " + moMFlds.Period.Target + "=<PDATE2><INT>";

		// asA lists every balance column, four for each split field (_e,_c,_i,_o) and three for
		// each other field (_e,_c and the plain column); asB lists a zero for each in the same
		// order, so index i pairs a column with its zero.
		String[] asA = StringUtil.split(
				(this.moMFlds.balHasDataFldsDrtApt()
						? StringUtil.pSprintfEx(this.moMFlds.balDataFldsDrtApt(),
								String.format("%%a%s,%%a%s,%%a%s,%%a%s", "_e", "_c", "_i", "_o"))
						: "")
						+ ((this.moMFlds.balHasDataFldsDrtApt() && this.moMFlds.balHasDataFldsDrtNApt()) ? "," : "")
						+ (this.moMFlds.balHasDataFldsDrtNApt() ? StringUtil.pSprintfEx(this.moMFlds.balDataFldsDrtNApt(),
								String.format("%%a%s,%%a%s,%%a", "_e", "_c"))
								: ""),
				",");

		String[] asB = StringUtil.split(
				(this.moMFlds.balHasDataFldsDrtApt() ? StringUtil.pSprintfEx(this.moMFlds.balDataFldsDrtApt(), "0,0,0,0")
						: "")
						+ ((this.moMFlds.balHasDataFldsDrtApt() && this.moMFlds.balHasDataFldsDrtNApt()) ? "," : "")
						+ (this.moMFlds.balHasDataFldsDrtNApt()
								? StringUtil.pSprintfEx(this.moMFlds.balDataFldsDrtNApt(), "0,0,0")
								: ""),
				",");
		// Joins the pairs into one all-zero condition; a split field amt gives amt_e=0 and amt_c=0
		// and amt_i=0 and amt_o=0, used by the delete that clears rows holding no balance.
		for (int i = 0; i < asA.length; i++) {
			if (i == 0) {
				strSQL = asA[i] + "=" + asB[i];
			} else {
				strSQL = strSQL + " and " + asA[i] + "=" + asB[i];
			}
		}

		String sSQL4 = "delete from " + this.moMFlds.getTargetTable() + " where " + strSQL;
		String sTFilter = sGroupFilter;

		// Fills the group filter into each template. replaceAll treats the filter as a regex
		// replacement, so a backslash or dollar sign in it is interpreted rather than copied. The
		// delete statement has no placeholder and stays as built.
		sSQL0 = sSQL0.replaceAll("<INT>", sTFilter);
		sSQL1 = sSQL1.replaceAll("<INT>", sTFilter);
		sSQL2 = sSQL2.replaceAll("<INT>", sTFilter);
		sSQL3 = sSQL3.replaceAll("<INT>", sTFilter);

		// Each period becomes an SQL literal of the period column's type; MigrateRollData receives
		// the literal and raw forms side by side.
		String[] asMid = new String[lCount];
		for (int i = 0; i < lCount; i++) {
			asMid[i] = getDataByType(avMid.get(i), this.moMFlds.Period.TargetFld.FieldType);
		}

		MBillBalanceMigrate.MigrateRollData(lCount, this.moMFlds.TargetMetaTable.getBalancePeriodTableName(),
				this.moMFlds.Period.Target, sSQL0, sSQL1, sSQL2, sSQL3, sSQL4, this.context, asMid, avMid, sPrdGrpWhere,
				this.moMFlds.TargetMetaTable.Granularity, this.moMFlds);

	}

	/**
	 * Returns the smallest period stored in the balance table for the current corp, or null when
	 * the query yields no row.
	 */
	private String pGetMinDate() throws Throwable {
		String pGetMinDate;
		String sSQL = "select min(" + moMFlds.Period.Target + ")" + " from "
				+ this.moMFlds.TargetMetaTable.getTableName() + " where corpid = " + this.context.getEnv().getCorpID();
		BKRowSet rst = this.context.getDBM().getResultSet(sSQL);
		if (rst.bkSize() == 0) {
			rst.close();
			pGetMinDate = null;
		} else {
			rst.bkFirst();
			pGetMinDate = rst.bkGetString(1);
			rst.close();
		}
		return pGetMinDate;

	}

	/**
	 * Builds col=value and ... for every period-group field, binding each to the corp ID, and
	 * returns the value list through the reference. With one integer field CorpID and corp 7 the
	 * clause is CorpID=7 and the value list is 7, after the trailing " and " (5 characters) and
	 * the trailing comma are cut.
	 */
	private String pGetPeriodGroupWhere(RefParameter<String> sPeriodGroupValue) throws Throwable {
		String sPGWhere = "";
		String sPGValue = "";
		for (MBillMigrateField oMFld : this.moMFlds.GrpFlds) {
			if (oMFld.MgtFld.IsPeriodGroupField) {
				String sFldValue = this.getDataByType(this.context.getEnv().getCorpID(), oMFld.TargetFld.FieldType);
				sPGWhere = sPGWhere + (oMFld.Target + "=" + sFldValue + " and ");
				sPGValue = sPGValue + sFldValue + ",";
			}
		}
		String pGetPeriodGroupWhere = StringUtil.left(sPGWhere, StringUtil.len(sPGWhere) - 5);
		sPeriodGroupValue.refValue = StringUtil.left(sPGValue, StringUtil.len(sPGValue) - 1);
		return pGetPeriodGroupWhere;
	}

	/**
	 * Renders a value as an SQL literal: text and timestamps are quoted and escaped, dates go
	 * through UtilSQL for the database type, item-property types return null, and any other type
	 * uses toString unquoted.
	 */
	private String getDataByType(Object v, EBillFieldType fieldType) throws Throwable {
		if (fieldType == EBillFieldType.ebftVarchar || fieldType == EBillFieldType.ebftTimeStamp) {
			return quoteText(this.context.getEnumDBType(), v.toString());
		} else if (fieldType == EBillFieldType.ebftDate) {
			return UtilSQL.Date2SQLstr(this.context.getDBM().getDBType(), v.toString());
		} else if (fieldType == EBillFieldType.ebftItemProp || fieldType == EBillFieldType.ebftItemProp) {
			// TODO: 处理这些类型
			return null;
		} else {
			return v.toString();
		}
	}

	/**
	 * Re-applies every object table fed by this bill after a save that keeps its status. The same
	 * current status is passed as old and new, so a config whose stateValue is at most the status
	 * gets update mode and any other is skipped; stateValue 2 with status 3 updates, while with
	 * status 1 nothing happens.
	 */
	public void saveObjectMigrate(MBillContext context, BillDocument oBillDoc) throws Throwable {
		BillMetaLinkedTable oTable = oBillDoc.getMetaTable();
		// Bills without a status field take no part in object migration.
		if (oTable.MetaWorkFlow.StatusFieldKey == null) {
			return;
		}

		Integer lCurStatus = VariantConvertor.toInt(oBillDoc.GetFieldValueByKey(oTable.MetaWorkFlow.StatusFieldKey));

		for (BillMetaTable oMetaMgtTable : context.getBillMetaData().MetaMgts.values()) {

			BillMetaLinkedTable oMgtTable = oMetaMgtTable.getLinkedTable();

			// 虚拟表不进行物件化处理
			if (!EBillTableType.ebttDetailVirtual.equals(oMgtTable.TableType)) {
				BillMetaBillMgtCollection oBillMgts = oMgtTable.MetaBillMgts;

				// Skips object tables that have no config whose source bill key is this bill's
				// key.
				if (oBillMgts == null || !oBillMgts.existSrcBillKey(oTable.Key)) {
					continue;
				}

				// A null mode lets pGenerateMgtSQL derive the mode from the two statuses.
				pOneMigrate(context, context.getBillMetaData(), null, oBillDoc, oMgtTable, lCurStatus, lCurStatus);
			}
		}

	}

	/**
	 * Instance form of OneMigrate: always runs update mode for one target table.
	 */
	public void oneMigrate(MBillContext context, BillDocument oBillDoc, BillMetaLinkedTable oMgtTable)
			throws Throwable {
		Integer oldStatus = MBillMigrate.getOldStatus(oBillDoc);
		Integer newStatus = MBillMigrate.getNewStatus(oBillDoc);
		pOneMigrate(context, context.getBillMetaData(), EnumMgtMode.emmUpdate, oBillDoc, oMgtTable, oldStatus, newStatus);
	}

	/**
	 * Common driver. It sets the shared context, a fresh batch and the source document, generates
	 * and executes the statements for each config of the target, and then drops the document and
	 * field mapping.
	 */
	private void pOneMigrate(MBillContext context, BillMetaData oMetaData, EnumMgtMode eMgtMode, BillDocument oSrcData,
			BillMetaLinkedTable oDstTable, Integer oldStatus, Integer toStatus) throws Throwable {
		this.context = context;
		this.ensureSQLSet(context);
		this.moData = oSrcData;
		pGenerateMgtSQL(oMetaData, oDstTable, eMgtMode, oldStatus, toStatus);
		this.pRelease();

	}

	/**
	 * Executes the queued batch; period-sum targets use the executeUpdate(true) overload, every
	 * other type uses the no-argument form.
	 */
	private void pDoJob(DBManager dbm, EBillTableType tableType) throws Throwable {
		if (this.mtSQL != null) {
			if (tableType == EBillTableType.ebttPeriodSum) {
				this.mtSQL.executeUpdate(true);
			} else {
				this.mtSQL.executeUpdate();
			}
		}
	}

	/**
	 * Clears only the source document and field mapping; the context, batch, direction cache and
	 * midPeriods cache survive for the next call on this instance.
	 */
	private void pRelease() {
		this.moData = null;
		this.moMFlds = null;

	}

	/**
	 * Runs one config against the document. Only configs whose source bill key equals the
	 * document's object key (ignoring case) are handled, and pDoJob executes the statements at the
	 * end.
	 */
	private void pGenerateOneMgtSQL(BillMetaData oMetaData, BillMetaLinkedTable oTgtTable, BillMetaBillMgt billMgt,
			EnumMgtMode eMgtMode) throws Throwable {
		// 只处理源单据与当前单据一致的物件化配置
		if (billMgt.SrcBillKey.equalsIgnoreCase(this.moData.getObjectKey())) {
			EBillTableType tableType = oTgtTable.TableType;
			// Period-sum targets keep the existing field mapping because MBillMigratePeriodSum
			// works from the config and document directly; every other type gets a mapping rebuilt
			// from source table, target table and config.
			if (tableType != EBillTableType.ebttPeriodSum) {
				this.moMFlds = new MBillMigrateFields();
				this.moMFlds.SourceMetaTable = this.moData.getMetaTable(); // 取得正确的源表
				this.moMFlds.TargetMetaTable = oTgtTable;
				this.moMFlds.MigrateConfig = billMgt;
				this.moMFlds.analysis(this.context.getEnv());
			}
			/** 对物件化仅在当前源表有过滤的情况下进行, 确保只有物件表对应的源表在过滤中 */
			if (StringUtil.isBlankOrNull(this.moData.getTableFilter(billMgt.PrimeTableIndex))
					&& !eMgtMode.equals(EnumMgtMode.emmUpdate)) {
				// A blank filter on the config's prime table ends the config in normal and reserve
				// modes; only update mode continues without it.
				return;
			}

			if (tableType == EBillTableType.ebttDetail) {
				this.pGenDetail(oMetaData, billMgt, eMgtMode);
			} else if (tableType == EBillTableType.ebttSum) {
				this.pGenSum(eMgtMode);
			} else if (tableType == EBillTableType.ebttBalance) {
				this.pGenBalance(eMgtMode);
			} else if (tableType == EBillTableType.ebttPeriodSum) {
				MBillMigratePeriodSum.genPeriodSum(this.context, billMgt, this.moData, eMgtMode, oTgtTable.DeferRollData,
						mtSQL);
			}
			// Runs after the type-specific generator so the batch holds that generator's
			// statements.
			this.pDoJob(this.context.getDBM(), tableType);
		}
	}

	/**
	 * 根据各个模块的需求和参照系统的管理方式来确定管理策略
	 */
	private void pGenerateMgtSQL(BillMetaData oMetaData, BillMetaLinkedTable oTgtTable, EnumMgtMode mgtMode,
			Integer oldStatus, Integer toStatus) throws Throwable {
		// With a given mode every config uses it; with a null mode each config's mode comes from
		// comparing its stateValue with the old and the new status.
		for (BillMetaBillMgt oBillMgt : oTgtTable.MetaBillMgts.values()) {
			EnumMgtMode tmpMode = mgtMode;
			if (tmpMode == null) // 无构建模型的适用,自动计算.
			{
				// #1 是否原来已经管理
				boolean oldNeedMgt = this.matchStatus(oBillMgt, oldStatus);
				// #2 是否需要现在的状态进行管理
				boolean newNeedMgt = this.matchStatus(oBillMgt, toStatus);

				// Worked example with stateValue 3: old 2 and new 3 give normal, so rows appear;
				// old 3 and new 5 give update; old 4 and new 1 give reserve, so rows are removed;
				// old 1 and new 2 leave the config untouched.
				if ((oldNeedMgt == false) && (newNeedMgt == true)) {
					// 否->是: 新增
					tmpMode = EnumMgtMode.emmNormal;
				} else if ((oldNeedMgt == true) && (newNeedMgt == true)) {
					// 是->是: 修改
					tmpMode = EnumMgtMode.emmUpdate;
				} else if ((oldNeedMgt == true) && (newNeedMgt == false)) {
					// 是->否: 移除
					tmpMode = EnumMgtMode.emmReserve;
				} else {
					tmpMode = null;
				}
			}

			if (tmpMode != null) {
				this.pGenerateOneMgtSQL(oMetaData, oTgtTable, oBillMgt, tmpMode);
			}
		}
	}

	/**
	 * Collects the source keys of data and period fields that have a source column into one
	 * semicolon-bounded list. Fields amt and prd give ;amt;prd;, and a mapping with no such field
	 * gives ;. The list is passed to the SQL builders together with the source table.
	 */
	private String getInValidFlds() {
		String sFlds = "";
		for (MBillMigrateField oMFld : this.moMFlds.values()) {
			if ((oMFld.MgtFld.IsDataField || oMFld.MgtFld.IsPeriodField) && oMFld.SourceFld != null) {
				String sFld = oMFld.SourceFld.Key;
				if (sFlds.equals("")) {
					sFlds = ";" + sFld;
				} else {
					sFlds = sFlds + ";" + sFld;
				}
			}
		}
		sFlds = sFlds + ";";

		return sFlds;
	}

	/**
	 * Reads the period the balance table has reached for this corp, using the column name that the
	 * SQL builder writes back into sPeriod. Returns -999 when the period table has no row, which
	 * callers treat as the first migration.
	 */
	private Object pGenBalanceGetPeriod() throws Throwable {
		RefParameter<String> sPeriod = new RefParameter<String>();
		BKRowSet rst = this.context.getDBM().getResultSet(this.pGenBalanceGetPeriodSQL(sPeriod));
		if (rst.bkSize() > 0) {
			rst.bkFirst();
			return rst.bkGetObject(sPeriod.getValue());
		} else {
			return -999;
		}
	}

	private Integer period2Integer(BKRowSet rst, String columnName) throws SQLException {
		return VariantConvertor.toInt(rst.bkGetObject(columnName));
	}

	/**
	 * Builds the period-table query. With no group filter passed, each period-group field adds "
	 * and col=corpID" and the period field supplies the selected column; mid(…,5) then drops the
	 * first " and ". Period field prd and integer group field corpid with corp 7 give select prd
	 * from <period table> where corpid=7.
	 */
	private String pGenBalanceGetPeriodSQL(RefParameter<String>... args) {
		String sPeriod = "";
		String sGroupFilter = "";
		if (StringUtil.len(args) > 0) {
			sPeriod = args[0].getValue();
		}
		if (StringUtil.len(args) > 1) {
			sGroupFilter = args[1].getValue();
		}
		if (StringUtil.len(sGroupFilter) == 0) {
			for (MBillMigrateField oMFld : moMFlds.values()) {
				if (oMFld.MgtFld.IsPeriodGroupField) {
					sGroupFilter = sGroupFilter
							+ " and "
							+ oMFld.Target
							+ "="
							+ this.pGetDataSQL(oMFld.TargetFld.FieldType, this.context.getEnv().getCorpID());
				} else if (oMFld.MgtFld.IsPeriodField) {
					sPeriod = oMFld.Target;
				}
			}
		}

		// The computed column and filter are written back into the caller's references when those
		// were passed.
		if (StringUtil.len(args) > 0) {
			args[0].refValue = sPeriod;
		}

		if (StringUtil.len(args) > 1) {
			args[1].refValue = sGroupFilter;
		}

		return "select " + sPeriod + " from " + this.moMFlds.TargetMetaTable.getBalancePeriodTableName() + " where "
				+ StringUtil.mid(sGroupFilter, 5);
	}

	/**
	 * Doubles single quotes, and on MySQL also backslashes, then wraps the text in quotes; it's
	 * becomes 'it''s'.
	 */
	private static String quoteText(EnumDBType eDBType, String s) {
		String sValue = s.replace("'", "''");
		if (eDBType == EnumDBType.edbtMySQL) {
			sValue = sValue.replace("\\", "\\\\");
		}
		return "'" + sValue + "'";
	}

	/**
	 * Returns a value as an SQL literal for the field type. Text and multi-item IDs are quoted,
	 * with null as ''. Dates are parsed from yyyy-MM-dd text unless already a Date and are then
	 * formatted by the database manager. Timestamps are taken from a Timestamp or a Ref holding
	 * one and formatted the same way. Everything else is unquoted toString. Any error is rethrown
	 * through BKException.dealEx, so callers see no checked exception.
	 */
	public static String getDataSQL(MBillContext context, EBillFieldType fieldType, Object v) {
		try {
			String sValue;
			if (fieldType == EBillFieldType.ebftVarchar || fieldType == EBillFieldType.ebftMultiItemID) {
				return quoteText(context == null ? null : context.getEnumDBType(), v == null ? "" : v.toString());
			} else if (fieldType == EBillFieldType.ebftDate) {
				if (!(v instanceof java.util.Date)) {
					v = DateUtil.getDate(v.toString(), "yyyy-MM-dd");
				}
				return context.getDBM().getFldDataPart(0, Types.DATE, v);
			} else if (fieldType == EBillFieldType.ebftTimeStamp) {
				if (v instanceof java.sql.Timestamp) {
					sValue = DateUtil.format(v, "yyyy-MM-dd HH:mm:ss");
				} else if (v instanceof Ref && ((Ref) v).getValue() instanceof java.sql.Timestamp) {
					sValue = DateUtil.format(((Ref) v).getValue(), "yyyy-MM-dd HH:mm:ss");
				} else {
					sValue = v.toString();
				}

				return context.getDBM().getFldDataPart(0, Types.TIMESTAMP, DateUtil.getDate(sValue, "yyyy-MM-dd HH:mm:ss"));
			} else {
				return v.toString();
			}
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Builds a field=value predicate for rowset filters. Text, dates and timestamps are quoted
	 * without escaping, a Double goes through VariantConvertor.toString, and a BigDecimal goes
	 * through toPlainString, so 1E+3 becomes 1000. Anything else is appended as is.
	 */
	public static String getDataFilter(MBillContext context, String fieldName, EBillFieldType fieldType, Object v) {
		try {
			String sValue;
			if (fieldType == EBillFieldType.ebftVarchar || fieldType == EBillFieldType.ebftMultiItemID) {
				return fieldName + "='" + (v == null ? "" : v.toString()) + "'";
			} else if (fieldType == EBillFieldType.ebftDate) {
				sValue = DateUtil.format(VariantConvertor.toDate(v), "yyyy-MM-dd");
				return fieldName + "='" + sValue + "'";
			} else if (fieldType == EBillFieldType.ebftTimeStamp) {
				if (v instanceof java.sql.Timestamp) {
					sValue = DateUtil.format(v, "yyyy-MM-dd HH:mm:ss");
				} else if (v instanceof Ref && ((Ref) v).getValue() instanceof java.sql.Timestamp) {
					sValue = DateUtil.format(((Ref) v).getValue(), "yyyy-MM-dd HH:mm:ss");
				} else {
					sValue = v.toString();
				}
				return fieldName + "='" + sValue + "'";
			} else if (v instanceof Double) {
				return fieldName + "=" + VariantConvertor.toString(v);
			} else if (v instanceof BigDecimal) {
				return fieldName + "=" + ((BigDecimal) v).toPlainString();
			} else {

				return fieldName + "=" + v;
			}
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Instance shortcuts that pass this object's current context.
	 */
	public String pGetDataSQL(EBillFieldType fieldType, Object v) {
		return MBillMigrate.getDataSQL(context, fieldType, v);
	}

	private String pGetDataFilter(String fieldName, EBillFieldType fieldType, Object v) {
		return MBillMigrate.getDataFilter(context, fieldName, fieldType, v);
	}

	/**
	 * Incremental balance update for one document: loads the target rows the document can touch,
	 * applies the document's deltas in that rowset, and queues the resulting SQL together with the
	 * period-table statement.
	 */
	private void pGenBalance(EnumMgtMode eMgtMode) throws Throwable // 余额表稍微复杂了一些
	{
		RefParameter<String> sSrcGrp = new RefParameter<String>(); // 源表分组
		RefParameter<String> sDstGrp = new RefParameter<String>(); // 目的表分组
		RefParameter<String> sDstData = new RefParameter<String>(); // 物件表数据段落

		String sSQL = null; // 构建数据库语句用
		RefParameter<Object> vPeriodLine = new RefParameter<Object>(); // 期间线

		RefParameter<Object> vSrcMinPeriod = new RefParameter<Object>(); // 最小日期, 供物件表找数据用
		RefParameter<Object> vSrcMaxPeriod = new RefParameter<Object>(); // 最大日期, 供物件表找数据用

		// 构建SQL中的变量
		String sInvalidFlds = this.getInValidFlds();

		// 取得各个段落
		this.moMFlds.getBalanceFlds(this.context, sSrcGrp, sDstGrp, sDstData);
		// -999 here means the period table has no row for this corp yet.
		vPeriodLine.refValue = this.pGenBalanceGetPeriod(); // 取得期间线
		// The document filter with billid qualified by the prime table alias, used to restrict the
		// source rows.
		String sFilter = this.pGetDataWhereClause();
		sSQL = null;
		// 源表取数, EXISTS不支持多个字段
		String[] asA = StringUtil.split(sSrcGrp.getValue(), ",");
		String[] asB = StringUtil.split(sDstGrp.getValue(), ",");

		// 由于源表和目标表分组字段可以单独对应不同的字段,条件处理如下
		String sSqlWhere = "";
		// SQLSERVER 需要转换成多个EXISTS形式，其他库使用成员联接
		if (this.context.getDBM().getDBType() == EnumDBType.edbtSQLServer.get()) {
			// On SQL Server each pair becomes src=target.col And, which leaves a trailing And; asA
			// d1.item with asB item on table T gives d1.item=T.item And .
			for (int i = 0; i < asA.length; i++) {
				sSqlWhere = sSqlWhere + asA[i] + "=" + this.moMFlds.getTargetTable() + "." + asB[i] + " And ";
			}
		}

		// Max Period = -999
		if (VariantConvertor.toInt(vPeriodLine.refValue) == -999) {
			// First migration: target rows are matched on the period as well, and the trailing And
			// from the SQL Server loop joins straight onto this period equality. The DB manager
			// builds the query.
			sSqlWhere = sSqlWhere + this.moMFlds.Period.Source + "=" + this.moMFlds.Period.Target;

			if (sFilter.length() == 0) {
				sFilter = sSqlWhere;
			} else {
				sFilter = sFilter + " And " + sSqlWhere;
			}

			sSQL = this.context.getDBM().MBillMigrate_pGenBalance_SQL1(this.moMFlds, sInvalidFlds, sDstData, sSrcGrp,
					sDstGrp, sFilter);

		} else {
			// 找到起始日期和结束日期, 供取物件表数据用
			this.pGenBalanceGetSourceMinPeriod(this.moMFlds.Period, vSrcMinPeriod, vSrcMaxPeriod);

			if (this.context.getDBM().getDBType() == EnumDBType.edbtSQLServer.get()) {
				if (sSqlWhere.length() > 0) {
					// Cuts the final "And " (four characters) left by the loop above.
					sSqlWhere = StringUtil.left(sSqlWhere, sSqlWhere.length() - 4);
				}

				// The upper bound is the later of the document's latest period and the period
				// line, so rows of later periods that must be rolled forward are loaded too;
				// document periods P2 to P4 with line P6 load P2 to P6.
				sSQL = "select " + sDstGrp + "," + this.moMFlds.Period.Target + "," + sDstData.refValue + " from "
						+ this.moMFlds.getTargetTable() + "  where " + this.moMFlds.Period.Target + ">="
						+ this.pGetDataSQL(this.moMFlds.Period.TargetFld.FieldType, vSrcMinPeriod.refValue) + " and "
						+ this.moMFlds.Period.Target + "<="
						+ this.pGetDataSQL(this.moMFlds.Period.TargetFld.FieldType,
								this.pGenBalanceMax(vSrcMaxPeriod.refValue, vPeriodLine.refValue)) + " and "
						+ " Exists (Select * from "
						+ this.moMFlds.getSourceTable(this.context.getEnumDBType(), sInvalidFlds)
						+ (sFilter.length() > 0 ? (" where " + sFilter) : "")
						+ (sFilter.length() > 0 ? " And " : " Where ") + sSqlWhere + ")";

			} else if (this.context.getDBM().getDBType() == EnumDBType.edbtMySQL_V) {

				// MySQL gets its group-membership query from the DB manager helper.
				sSQL = context.getDBM().genSQLSelectGroupIn(
						this.moMFlds.getTargetTable(),
						sDstGrp + "," + this.moMFlds.Period.Target + "," + sDstData.refValue,
						this.moMFlds.Period.Target + ">="
								+ this.pGetDataSQL(this.moMFlds.Period.TargetFld.FieldType, vSrcMinPeriod.refValue)
								+ " and "
								+ this.moMFlds.Period.Target
								+ "<="
								+ this.pGetDataSQL(this.moMFlds.Period.TargetFld.FieldType,
										this.pGenBalanceMax(vSrcMaxPeriod.refValue, vPeriodLine.refValue)), asB,
						this.moMFlds.getSourceTable(this.context.getEnumDBType(), sInvalidFlds), asA, sFilter);
			} else {
				// Other databases use a row-value IN on the group columns.
				sSQL = "select " + sDstGrp + "," + this.moMFlds.Period.Target + "," + sDstData.refValue + " from "
						+ this.moMFlds.getTargetTable() + " where " + this.moMFlds.Period.Target + ">="
						+ this.pGetDataSQL(this.moMFlds.Period.TargetFld.FieldType, vSrcMinPeriod.refValue) + " and "
						+ this.moMFlds.Period.Target + "<="
						+ this.pGetDataSQL(this.moMFlds.Period.TargetFld.FieldType,
								this.pGenBalanceMax(vSrcMaxPeriod.refValue, vPeriodLine.refValue)) + " and " + "("
						+ sDstGrp + ")" + " in " + "(select " + sSrcGrp + " from "
						+ this.moMFlds.getSourceTable(this.context.getEnumDBType(), sInvalidFlds)
						+ (!StringUtil.isBlankOrNull(sFilter) ? (" where " + sFilter) : "") + ")";
			}

		}

		// The rowset is wrapped in a reference so helpers can replace it.
		RefParameter<BKRowSet> rstDst = new RefParameter<BKRowSet>(this.context.getDBM().getResultSet(sSQL));

		this.pGenBalanceDataMigrate(rstDst, vPeriodLine, eMgtMode);

	}

	/**
	 * Full rebuild of a balance table from all source rows of one config, producing one statement
	 * set for each distinct period and period-group value found in the source.
	 */
	private void pGenBalanceAll(BillMetaData oMetaData, BillMetaBillMgt billMgt, EnumDBType eDBType) throws Throwable {
		RefParameter<String> sSrcGrp = new RefParameter<String>(); // 源表分组
		RefParameter<String> sDstGrp = new RefParameter<String>(); // 目的表分组
		RefParameter<String> sDstData = new RefParameter<String>(); // 物件表数据段落
		this.moMFlds.getBalanceFlds(this.context, sSrcGrp, sDstGrp, sDstData);

		// True whenever a context is set, which ReMigrate does before calling this; the undivided
		// path below runs only without one.
		boolean bDepartByPeriod = this.context != null;
		BKRowSet rstPeriod = null;
		if (bDepartByPeriod) {
			// A source with no rows produces no statements at all.
			rstPeriod = this.pGetPeriodGrpRst();
			if (rstPeriod == null || rstPeriod.bkSize() == 0) // 无数据不需要物件化
			{
				return;
			}
		}

		String sVAll = "";
		String sVMid = "";
		String sVSrc = "";

		// For each data field, sVAll gets the plain column, sVMid the columns written by movement
		// (amt_i,amt_o for a split amt, qty for a plain qty), and sVSrc the matching sum
		// expressions. sVMid and sVSrc stay aligned item for item, which pGenBalMigrateSql relies
		// on when it splits both on commas.
		for (MBillMigrateField oMFld : this.moMFlds.DataFlds) {
			sVAll = sVAll + "," + oMFld.Target;
			sVMid = sVMid + ("," + oMFld.Target + (oMFld.MgtFld.IsDirectionApart ? ("_i," + oMFld.Target + "_o") : ""));
			sVSrc = sVSrc + "," + this.pGenBalanceAllSrcData(oMFld);
		}

		sVAll = StringUtil.mid(sVAll, 1);
		sVMid = StringUtil.mid(sVMid, 1);
		sVSrc = StringUtil.mid(sVSrc, 1);

		// The period column is put in front of both group lists so every statement groups and
		// matches by period too.
		sSrcGrp.refValue = this.moMFlds.Period.Source + "," + sSrcGrp.getValue();
		sDstGrp.refValue = this.moMFlds.Period.Target + "," + sDstGrp.getValue();

		String sRemigrateWhere = null;

		sRemigrateWhere = this.pGetReMigrateWhere(oMetaData, billMgt);
		// 余额表生成没有期间化
		if (bDepartByPeriod == false) {
			this.pGenBalMigrateSql(eDBType, sSrcGrp.getValue(), sDstGrp.getValue(), sDstData.getValue(), sVAll, sVMid,
					sVSrc, sRemigrateWhere, "", "");
		} else {
			// Rewinds to before the first row so the loop sees every period group.
			rstPeriod.bkBeforeFirst();
			RefParameter<String> sSrcPeriodFilter = new RefParameter<String>();
			RefParameter<String> sTgtPeriodFilter = new RefParameter<String>();

			while (rstPeriod.bkNext()) {
				pGetPeriodValueFilter(rstPeriod, sSrcPeriodFilter, sTgtPeriodFilter);
				// 重新生成并进行期间过滤
				this.pGenBalMigrateSql(eDBType, sSrcGrp.getValue(), sDstGrp.getValue(), sDstData.getValue(), sVAll,
						sVMid, sVSrc, sRemigrateWhere, sSrcPeriodFilter.getValue(), sTgtPeriodFilter.getValue());
			}
		}
	}

	/**
	 * Selects the distinct period and period-group values of the source, aliasing each column by
	 * its field key so that pGetPeriodValueFilter can read them by key.
	 */
	private BKRowSet pGetPeriodGrpRst() throws Throwable {
		BKRowSet rst = null;
		String sColumn = null;
		String sGrpColumn = null;
		if (this.moMFlds.Period != null) {
			sColumn = this.moMFlds.Period.Source + " as " + this.moMFlds.Period.MgtFld.Key;
			sGrpColumn = this.moMFlds.Period.Source;
		}

		if (this.moMFlds.PeriodGroupField != null) {
			sColumn = sColumn + "," + this.moMFlds.PeriodGroupField.Source + " as "
					+ this.moMFlds.PeriodGroupField.MgtFld.Key;
			sGrpColumn = sGrpColumn + "," + this.moMFlds.PeriodGroupField.Source;
		}
		String sSQL = null;
		sSQL = "select " + sColumn + " from " + this.moMFlds.getSourceTable(this.context.getEnumDBType())
				+ " Group by " + sGrpColumn;
		rst = this.context.getDBM().getResultSet(sSQL);
		return rst;

	}

	/**
	 * Returns the aggregate source expression for one data field, already adding the target's
	 * existing value through alias b: a single expression for a plain field, an in expression and
	 * an out expression for a direction-split field.
	 */
	private String pGenBalanceAllSrcData(MBillMigrateField oMFld) throws Throwable {
		String sr = "";
		String sValue = "", sIn = "", sOut = "";
		String sOpIn = "", sOpOut = "";
		EBillTransDirection eNDV = null;
		String sDFKey;

		// A field without a source column uses a constant literal instead of d<table>.<column>.
		if (oMFld.SourceFld == null) {
			sValue = this.pGetDataSQL(oMFld.TargetFld.FieldType, oMFld.Source);
		} else {
			sValue = "d" + oMFld.SourceFld.getDBLocation() + "." + oMFld.SourceFld.DBColumnName;
		}

		// Plain field: amounts in the negative direction are negated, row by row through a CASE on
		// the source direction column when there is one, otherwise once when the fixed source
		// direction is the negative one; a reversing config flips which direction counts as
		// negative.
		if (oMFld.MgtFld.IsDirectionApart == false) {
			if (oMFld.MgtFld.IsDirectionAffect) {
				eNDV = oMFld.MgtFld.NegativeDirectionValue;
				if (this.moMFlds.MigrateConfig.IsReverseDrctData) {
					eNDV = MBillCommon.GetReverseDirectionValue(eNDV);
				}

				if (this.moMFlds.SourceDirectionExist) {
					sValue = "CASE WHEN " + this.moMFlds.SourceDrctFldName + "=" + eNDV + " THEN -" + sValue + " ELSE " + sValue
							+ " END";
				} else if (this.moMFlds.SourceDirection == eNDV) {
					sValue = "-" + sValue;
				}
			}
			sr = "sum(" + sValue + ")+b." + oMFld.Target;
		} else {
			// Split field: direction key 1 forces in, key 2 forces out, anything else uses the
			// field's negative direction; the reverse flag flips the result.
			sDFKey = this.moMFlds.MigrateConfig.DirectionFieldKey;
			if (oMFld.MgtFld.IsDirectionAffect) {
				if (sDFKey.equalsIgnoreCase("1")) {
					eNDV = EBillTransDirection.ebtdIn;
				} else if (sDFKey.equalsIgnoreCase("2")) {
					eNDV = EBillTransDirection.ebtdOut;
				} else {
					eNDV = oMFld.MgtFld.NegativeDirectionValue;
				}

				if (this.moMFlds.MigrateConfig.IsReverseDrctData) {
					eNDV = MBillCommon.GetReverseDirectionValue(eNDV);
				}
			}
			// With a direction column, each row goes to in when its direction is in and to out
			// otherwise, and the side equal to the negative direction is negated; with negative
			// direction out, the out part becomes CASE WHEN dir<>in THEN -value ELSE 0 END.
			if (this.moMFlds.SourceDirectionExist) {
				if (oMFld.MgtFld.IsDirectionAffect) {
					sOpIn = (eNDV == EBillTransDirection.ebtdIn ? "-" : "");
					sOpOut = (eNDV == EBillTransDirection.ebtdOut ? "-" : "");
				}
				sIn = "CASE WHEN " + this.moMFlds.SourceDrctFldName + "=" + EBillTransDirection.ebtdIn.get()
						+ " THEN " + sOpIn + sValue + " ELSE 0 END";
				sOut = "CASE WHEN " + this.moMFlds.SourceDrctFldName + "<>" + EBillTransDirection.ebtdIn.get()
						+ " THEN " + sOpOut + sValue + " ELSE 0 END";
			} else if (this.moMFlds.SourceDirection != EBillTransDirection.ebtdAll // 没有方向无所谓分不分开
			) {
				if (oMFld.MgtFld.IsDirectionAffect) {
					sOpIn = (eNDV == EBillTransDirection.ebtdIn ? "-" : "");
					sOpOut = (eNDV == EBillTransDirection.ebtdOut ? "-" : "");
				}

				// 单录入和互核时使用
				if (((this.moMFlds.SourceDirection == EBillTransDirection.ebtdIn)
						^ (this.moMFlds.MigrateConfig.IsReverseBalanceDrct == false))) {
					sIn = "0";
					sOut = sOpOut + sValue;
				} else {
					sIn = sOpIn + sValue;
					sOut = "0";
				}
			} else// 采用物件直接生成的方式
			{
				// With no direction at all, the config must force in or out through its direction
				// key or a BKError is thrown. The side then follows the forced direction, so a
				// field not affected by direction, whose eNDV stays null, also throws.
				if (sDFKey.equalsIgnoreCase("1") == false
						&& sDFKey.equalsIgnoreCase("2") == false) {
					throw new BKError(12345, "MBillMigrate_pGenBalanceAllSrcData", "direction needed.");
				}
				if (eNDV == EBillTransDirection.ebtdIn) {
					sIn = sValue;
					sOut = "0";
				} else if (eNDV == EBillTransDirection.ebtdOut) {
					sIn = "0";
					sOut = sValue;
				} else {
					throw new BKError(12345, "MBillMigrate_pGenBalanceAllSrcData", "direction needed.");
				}

			}

			// Each side is summed and added to the existing _i or _o column of target alias b.
			sIn = "sum(" + sIn + ")+b." + oMFld.Target + "_i";
			sOut = "sum(" + sOut + ")+b." + oMFld.Target + "_o";

			sr = sIn + "," + sOut;
		}

		return sr;

	}

	/**
	 * Builds matching source and target equalities for the period and period-group values of one
	 * row of pGetPeriodGrpRst. Both literals use the source field's type, for example d1.prd='P3'
	 * And d1.corp=7 and prd='P3' And corp=7.
	 */
	private void pGetPeriodValueFilter(BKRowSet rstPeriod, RefParameter<String> sSrcPeriodFilter,
			RefParameter<String> sTgtPeriodFilter) throws Throwable {
		String sSrcFilter = null;
		String sTgtFilter = null;
		if (this.moMFlds.Period != null) {
			sSrcFilter = this.moMFlds.Period.Source
					+ "="
					+ this.pGetDataSQL(this.moMFlds.Period.SourceFld.FieldType,
							rstPeriod.bkGetString(this.moMFlds.Period.MgtFld.Key));

			sTgtFilter = this.moMFlds.Period.Target
					+ "="
					+ this.pGetDataSQL(this.moMFlds.Period.SourceFld.FieldType,
							rstPeriod.bkGetString(this.moMFlds.Period.MgtFld.Key));
		}

		if (this.moMFlds.PeriodGroupField != null) {
			sSrcFilter = sSrcFilter + " And " + this.moMFlds.PeriodGroupField.Source
					+ "="
					+ this.pGetDataSQL(this.moMFlds.PeriodGroupField.SourceFld.FieldType,
							rstPeriod.bkGetString(this.moMFlds.PeriodGroupField.MgtFld.Key));
			sTgtFilter = sTgtFilter + " And " + this.moMFlds.PeriodGroupField.Target
					+ "="
					+ this.pGetDataSQL(this.moMFlds.PeriodGroupField.SourceFld.FieldType,
							rstPeriod.bkGetString(this.moMFlds.PeriodGroupField.MgtFld.Key));
		}
		sSrcPeriodFilter.refValue = sSrcFilter;
		sTgtPeriodFilter.refValue = sTgtFilter;

	}

	/**
	 * Queues two steps for one period group: insert zero rows for group keys that the source has
	 * but the target lacks, then add the summed source values to the target rows. DB2 and Oracle
	 * use NOT IN, SQL Server and MySQL use NOT EXISTS, and any other type throws.
	 */
	private void pGenBalMigrateSql(EnumDBType eDBType, String sSrcGrp, String sDstGrp, String sDstData, String sVAll,
			String sVMid, String sVSrc, String sRemigrateWhere, String sSrcPeriodFilter, String sTgtPeriodFilter)
			throws Throwable {
		String sTblName;
		String[] aSrcGrp = null;
		String[] aDstGrp = null;
		String sSqlWhere = "";

		// SQLSERVER和MYSQL使用NOT EXISTS, DB2和ORACLE使用NOT IN
		if (eDBType != EnumDBType.edbtDB2 && eDBType != EnumDBType.edbtOracle) {
			if (eDBType != EnumDBType.edbtSQLServer && eDBType != EnumDBType.edbtMySQL) {
				throw new BKError(12345, "MBillMigrate_pGenBalMigrateSql", "目前不支持的数据库类型.");
			}
			aSrcGrp = StringUtil.split(sSrcGrp, ",");
			aDstGrp = StringUtil.split(sDstGrp, ",");
			for (int i = 0; i < aSrcGrp.length; i++) {
				// Pairs source and target group columns; d1.prd,d1.item with prd,item on table T
				// gives d1.prd=T.prd And d1.item=T.item once mid(…,4) strips the leading " And",
				// which leaves a space.
				sSqlWhere = sSqlWhere + " And " + aSrcGrp[i] + "=" + this.moMFlds.getTargetTable() + "."
						+ aDstGrp[i];
			}
			if (sSqlWhere.length() > 0) {
				sSqlWhere = StringUtil.mid(sSqlWhere, 4);
			}

			// 插入重新合并的有
			this.mtSQL.add("insert into " + this.moMFlds.getTargetTable() + "(" + sDstGrp + ","
					+ this.pSprintfEx(sVAll, "%a_c,%a_e") + "," // 精度段落
					+ sVMid // 要处理方向分开问题
					+ ") (select " + sSrcGrp + "," + this.pSprintfEx(sVAll, "0,0") + ","
					+ this.pSprintfEx(sVMid, "0") + " from " + this.moMFlds.getSourceTable(eDBType) + " where "
					+ (sSrcPeriodFilter.length() > 0 ? sSrcPeriodFilter + " and " : "")
					+ (sRemigrateWhere.length() > 0 ? sRemigrateWhere + " and " : "") + " Not Exists"
					+ "(Select * from " + this.moMFlds.getTargetTable() + "  where " + sSqlWhere + ")"
					+ " Group by " + sSrcGrp + ")");
		} else {
			// Both insert forms give new rows zero carry and end (_c,_e) for every data field and
			// zero movement columns: with sVAll amt,qty and sVMid amt_i,amt_o,qty the column list
			// adds amt_c,amt_e,qty_c,qty_e,amt_i,amt_o,qty and the values 0,0,0,0,0,0,0.
			this.mtSQL
					.add("insert into "
							+ this.moMFlds.getTargetTable()
							+ "("
							+ sDstGrp
							+ ","
							+ this.pSprintfEx(sVAll, "%a_c,%a_e")
							+ "," // 精度段落
							+ sVMid // 要处理方向分开问题
							+ ") (select " + sSrcGrp + "," + this.pSprintfEx(sVAll, "0,0") + ","
							+ this.pSprintfEx(sVMid, "0") + " from " + this.moMFlds.getSourceTable(eDBType)
							+ " where " + (sSrcPeriodFilter.length() > 0 ? sSrcPeriodFilter + " and " : "")
							+ (sRemigrateWhere.length() > 0 ? sRemigrateWhere + " and " : "") + " ("
							+ sSrcGrp + ") not in (select " + sDstGrp + " from "
							+ this.moMFlds.getTargetTable() + ") group by " + sSrcGrp + ")");
		}

		sTblName = this.moMFlds.getSourceTable(eDBType);
		// DB2 updates all movement columns at once with a row-value SET from a sub-select
		// correlated on target alias b; the sub-select's status and period filters come from
		// pConvertToWhere.
		if (eDBType == EnumDBType.edbtDB2) {
			/**
			 * MySQL SQLSERVER UPDATE FROM JOIN语法
			 * 
			 * UPDATE p1 SET p1.col1=b.col1 + 2 FROM DEMO_EXPRESS p1 JOIN TEMP_TABLE b ON (p1.center_id=b.center_id
			 * and p1.budget_period=b.budget_period and p1.element_content_id=b.element_content_id and p1.ccy_code
			 * =b.ccy_code) WHERE 1 = 1
			 * 
			 * ORACLE update DEMO_EXPRESS p1 set (col1) = (SELECT b.col1 + 2 from TEMP_TABLE b WHERE p1.center_id
			 * =b.center_id and p1.budget_period=b.budget_period and p1.element_content_id=b.element_content_id
			 * and p1.ccy_code=b.ccy_code) WHERE 1 = 1
			 */
			this.mtSQL.add("update "
					+ this.moMFlds.getTargetTable()
					+ " b set ("
					+ sVMid
					+ ")=("
					+ "select "
					+ sVSrc // 精度段落
					+ " from "
					+ sTblName // 表段落
					+ " where " + (sSrcPeriodFilter.length() > 0 ? sSrcPeriodFilter + " and " : "")
					+ (sRemigrateWhere.length() > 0 ? (sRemigrateWhere + " and ") : "") + " (" + sSrcGrp + ")"
					+ "=" + "(" + this.pSprintfEx(sDstGrp, "b.%a") + ")" + ") where (" + sDstGrp + ") in "
					+ "(select " + sSrcGrp + " from " + sTblName
					+ this.pConvertToWhere(sRemigrateWhere, sSrcPeriodFilter, sTgtPeriodFilter));
		} else {
			// SQL Server, MySQL and Oracle share the per-column update; Oracle took the NOT IN
			// insert above and comes here for the update.
			if (eDBType != EnumDBType.edbtSQLServer && eDBType != EnumDBType.edbtMySQL
					&& eDBType != EnumDBType.edbtOracle) {
				throw new BKError(12345, "MBillMigrate_pGenBalMigrateSql", "当前方法没实现对该数据库类型的支持.");
			}

			// 更新已有记录
			sVSrc = StringUtil.replaceAll(sVSrc, "b.", this.moMFlds.getTargetTable() + ".");

			// Movement columns and their expressions are split on commas and paired by index,
			// giving one update per column.
			String[] asVMid = StringUtil.split(sVMid, ",");
			String[] asVSrc = StringUtil.split(sVSrc, ",");

			aSrcGrp = StringUtil.split(sSrcGrp, ",");
			aDstGrp = StringUtil.split(sDstGrp, ",");
			sSqlWhere = "";
			for (int i = 0; i < aSrcGrp.length; i++) {
				sSqlWhere = sSqlWhere + " And " + aSrcGrp[i] + "=" + this.moMFlds.getTargetTable() + "."
						+ aDstGrp[i];
			}
			if (sSqlWhere.length() > 0) {
				sSqlWhere = StringUtil.mid(sSqlWhere, 4);
			}

			// mid(…,7) removes the leading " where " that pConvertToWhere adds, so its filter can
			// follow And inside the Exists.
			for (int i = 0; i < asVMid.length; i++) {
				this.mtSQL.add("update " + this.moMFlds.getTargetTable() + " set " + asVMid[i] + "=" + "(select "
						+ asVSrc[i] // 精度段落
						+ " from " + sTblName // 表段落
						+ " where " + (sSrcPeriodFilter.length() > 0 ? sSrcPeriodFilter + " and " : "")
						+ (sRemigrateWhere.length() > 0 ? (sRemigrateWhere + " and ") : "")
						+ pGenGroup(sSrcGrp, sDstGrp, this.moMFlds.getTargetTable()) + ")" + " where Exists "
						+ "(Select * from " + sTblName + " Where " + sSqlWhere + " And  "
						+ StringUtil.mid(pConvertToWhere(sRemigrateWhere, sSrcPeriodFilter, sTgtPeriodFilter), 7));
			}
		}

	}

	/**
	 * Joins source and target group columns as src=table.col pairs; d1.item with item on table T
	 * gives d1.item=T.item. mid(…,4) removes the first " and" when there is at least one pair.
	 */
	private String pGenGroup(String sSrcGrp, String sDstGrp, String sTable) throws Throwable {
		String sSQL = "";
		String[] asSrcGrp = StringUtil.split(sSrcGrp, ",");
		String[] asDstGrp = StringUtil.split(sDstGrp, ",");

		for (int i = 0; i < asSrcGrp.length; i++) {
			sSQL = sSQL + " and " + asSrcGrp[i] + "=" + pSprintfEx(asDstGrp[i], sTable + ".%a");
		}

		return sSQL.length() > 4 ? StringUtil.mid(sSQL, 4) : sSQL;
	}

	/**
	 * @param sRemigrateWhere
	 * @param sSrcPeriodFilter
	 * @param sTgtPeriodFilter
	 * @return
	 * @throws Throwable
	 */
	private String pConvertToWhere(String sRemigrateWhere, String sSrcPeriodFilter, String sTgtPeriodFilter)
			throws Throwable {
		// Produces the tail that closes a sub-select. The remigrate and source-period filters come
		// first, then the closing parenthesis, then the target-period filter, which therefore
		// applies to the outer statement. d1.st>=3, d1.prd='P3' and prd='P3' give " where
		// d1.st>=3 and d1.prd='P3') and prd='P3'"; with all three empty only ) is returned.
		String sr = "";
		String sWhere = "";

		if (sRemigrateWhere.length() == 0 && sSrcPeriodFilter.length() == 0 && sTgtPeriodFilter.length() == 0) {
			sr = ")";
		} else {
			sr = " where ";
			if (sRemigrateWhere.length() > 0) {
				sWhere = sWhere + (" and " + sRemigrateWhere);
			}
			if (sSrcPeriodFilter.length() > 0) {
				sWhere = sWhere + (" and " + sSrcPeriodFilter);
			}

			sWhere = sWhere + (")");

			if (sTgtPeriodFilter.length() > 0) {
				sWhere = sWhere + (" and " + sTgtPeriodFilter);
			}

			if (!StringUtil.mid(sWhere, 0, 1).equalsIgnoreCase(")")) {
				sWhere = StringUtil.mid(sWhere, 4);
			}

			sr = sr + sWhere;
		}

		return sr;
	}

	/**
	 * @param oPeriod
	 * @param vMin
	 * @param vMax
	 */
	private void pGenBalanceGetSourceMinPeriod(MBillMigrateField oPeriod, RefParameter<Object> vMin,
			RefParameter<Object> vMax) throws SQLException {
		// Finds the earliest and latest period the document touches. It reads first the current
		// values of all visible rows, then the original values of pending rows that are not new
		// inserts, so a row moved from P1 to P5 widens the range to P1..P5. The rowset's status is
		// restored at the end.
		BKRowSet rst = this.moData.getRst(oPeriod.SourceFld.getDBLocation());
		Object vRet = 0;
		String sRstBack = rst.getRowSetStatus();

		if (rst.bkSize() > 0) {
			rst.bkFirst();
		}

		while (rst.bkIsAfterLast() != true) {
			vRet = rst.bkGetObject(oPeriod.SourceFld.DBColumnName);
			// An unset minimum (null or -1) takes the first value as both bounds.
			if (vMin.refValue == null || VariantConvertor.toInt(vMin.refValue) == -1) {
				vMin.refValue = vRet;
				vMax.refValue = vRet;
			} else if (VariantConvertor.before(vRet, vMin.refValue)) {
				vMin.refValue = vRet;
			} else if (VariantConvertor.before(vRet, vMax.refValue)) {
				// do nothing
			} else {
				vMax.refValue = vRet;
			}
			rst.bkNext();
		}

		// 找到所有待处理数据
		rst.setFilter("AdFilterPendingRecords");
		if (rst.bkSize() > 0) {
			rst.bkFirst();
		}

		while (rst.bkIsAfterLast() == false) {
			if (rst.rowInserted() == false)// 新增状态没有初始值
			{
				vRet = rst.bkGetOriginalValue(oPeriod.SourceFld.DBColumnName);

				if (vMin.refValue == null || VariantConvertor.toInt(vMin.refValue) == -1) {
					vMin.refValue = vRet;
					vMax.refValue = vRet;
				} else if (VariantConvertor.before(vRet, vMin.refValue)) {
					vMin.refValue = vRet;
				} else if (VariantConvertor.before(vRet, vMax.refValue)) {
					// do nothing
				} else {
					vMax.refValue = vRet;
				}
			}
			rst.bkNext();
		}
		rst.setRowSetStatus(sRstBack);

	}

	/**
	 * Returns the later of the two values; equal values return v1.
	 */
	private Object pGenBalanceMax(Object v1, Object v2) {
		if (VariantConvertor.before(v1, v2)) {
			return v2;
		} else {
			return v1;
		}
	}

	/**
	 * Applies the document to the loaded balance rows. It first subtracts the original values of
	 * rows being removed or changed, then adds the current values of rows being added or changed.
	 * It then removes all-zero rows and queues SQL for the rowset, the extra rowset and the period
	 * table, which gets an insert when there is no period line and an update otherwise. Row
	 * statuses are saved first and restored last.
	 */
	private void pGenBalanceDataMigrate(RefParameter<BKRowSet> rstDst, RefParameter<Object> vPeriodLine,
			EnumMgtMode eMgtMode) throws Throwable {
		ArrayList<String> rowsetStatuses = new ArrayList<String>();
		RefParameter<BKRowSet> rstExtra = new RefParameter<BKRowSet>();
		// 逐行处理方式路线: 为方便实现特殊情况下需要逐行处理的情况
		// 保存数据, 处理删除
		Boolean bHeadChange = pSetDataCheckHeadChange(rowsetStatuses); // 记录状态并设置为新增状态
		BKRowSet rstSrc = this.moData.getRst(this.moMFlds.MigrateConfig.PrimeTableIndex);
		// Subtraction runs in update and reserve modes: for every row in reserve, otherwise for
		// deleted or updated rows, and on a header change for any row not newly inserted.
		if (eMgtMode != EnumMgtMode.emmNormal) {
			rstSrc.setFilter("0");
			for (int i = 0; i < rstSrc.bkSize(); i++) {
				rstSrc.bkAbsolute(i + 1);
				if (eMgtMode == EnumMgtMode.emmReserve || rstSrc.rowDeleted() ||
						rstSrc.rowUpdated()
						|| bHeadChange && !rstSrc.rowInserted()) {

					this.pGenBalanceOneDtl(rstDst, rstExtra, false, true, vPeriodLine);
				}
			}

			// 处理已删除的
			rstSrc.bkSetShowDeleted(true);
			// Deleted rows are visible only while deleted rows are shown, so they get a second
			// pass before being hidden again.
			for (int i = 0; i < rstSrc.bkSize(); i++) {
				rstSrc.bkAbsolute(i + 1);
				if (rstSrc.rowDeleted()) {
					this.pGenBalanceOneDtl(rstDst, rstExtra, false, true, vPeriodLine);
				}
			}

			rstSrc.bkSetShowDeleted(false);
		}
		// Addition runs in normal and update modes: for updated or inserted rows, and for all rows
		// when a header table changed.
		if (eMgtMode != EnumMgtMode.emmReserve) {
			// 保存数据, 处理新增和修改
			rstSrc.setFilter("0");
			for (int i = 0; i < rstSrc.bkSize(); i++) {
				rstSrc.bkAbsolute(i + 1);

				if (eMgtMode == EnumMgtMode.emmReserve) {
					this.pGenBalanceOneDtl(rstDst, rstExtra, false, false, vPeriodLine);
				} else if (rstSrc.rowUpdated() || bHeadChange || rstSrc.rowInserted()) {
					this.pGenBalanceOneDtl(rstDst, rstExtra, true, false, vPeriodLine);
				}
			}
		}

		// 删除所有全0的数据
		this.pGenRemoveZeroData(rstDst, rstExtra);

		// 生成记录集更新语句
		this.pGenNormalSQLByRst(rstDst);

		// 生成额外的记录集更新语句
		this.pGenBalanceGenSQLExtra(rstExtra);

		// 生成期间表更新语句
		this.pGenBalanceUpdatePeriodTable(VariantConvertor.toInt(vPeriodLine.refValue) == -999, vPeriodLine);

		this.pSetDataRestoreData(rowsetStatuses);
	}

	/**
	 * Queues SQL for delta rows whose group keys were not loaded into the main rowset. Each row
	 * updates the database row if one exists for that period and key and is inserted otherwise,
	 * its end delta is carried into all later periods, and all-zero rows from this period on are
	 * deleted.
	 */
	private void pGenBalanceGenSQLExtra(RefParameter<BKRowSet> rst) throws Throwable {
		if (rst.refValue == null) {
			return;
		}

		rst.refValue.setFilter("0");
		if (rst.refValue.bkSize() == 0) {
			return;
		}

		// Sized one less than the group fields, which holds only when exactly one group field is
		// the period field.
		String[] asGroup = new String[this.moMFlds.GrpFlds.size() - 1]; // 字段名,
																		// 没有期间字段
		EBillFieldType[] asGroupType = new EBillFieldType[this.moMFlds.GrpFlds.size() - 1]; // 字段类型
		String sPeriod = "";

		String sDataAll = ""; // 金额字段段落
		String[] asData = new String[this.moMFlds.DataFlds.size()]; // 金额字段
		int l = 0;
		for (MBillMigrateField oMFld : this.moMFlds.GrpFlds) {
			if (!oMFld.MgtFld.IsPeriodField) {
				asGroup[l] = oMFld.Target;
				asGroupType[l] = oMFld.TargetFld.FieldType;
				l++;
			} else {
				sPeriod = oMFld.Target;
			}
		}

		l = 0;
		for (MBillMigrateField oMFld : this.moMFlds.DataFlds) {
			asData[l] = oMFld.Target;
			if (oMFld.MgtFld.IsDirectionApart) {
				// Lists every balance column of the field: a split amt gives
				// amt_c,amt_i,amt_o,amt_e, and a plain qty gives qty_c,qty,qty_e.
				sDataAll = sDataAll
						+ ","
						+ StringUtil.replaceAll("%_c,%_i,%_o,%_e", "%", asData[l]);
			} else {
				sDataAll = sDataAll
						+ ","
						+ StringUtil.replaceAll("%_c,%,%_e", "%", asData[l]);
			}
			l++;
		}

		sDataAll = StringUtil.mid(sDataAll, 1);

		// 注意sFilter只用于进行过滤, 不允许在更新中起作用
		for (int i = 0; i < rst.refValue.bkSize(); i++) {
			rst.refValue.bkAbsolute(i + 1);
			RefParameter<String> sUpdate1 = new RefParameter<String>(); // 更新语句
			RefParameter<String> sUpdate2 = new RefParameter<String>(); // 更新语句
			String sGroup = "", sPrdValue; // 键值段落
			// Renders each non-period key as an SQL literal, and the list is then split back into
			// per-key values.
			for (l = 0; l < this.moMFlds.GrpFlds.size() - 1; l++) {
				sGroup = sGroup + "," + this.pGetDataSQL(asGroupType[l], rst.refValue.bkGetObject(asGroup[l]));
			}
			sGroup = sGroup.substring(1, sGroup.length());

			// 期间过滤
			sPrdValue = this.pGetDataSQL(this.moMFlds.Period.TargetFld.FieldType,
					rst.refValue.bkGetObject(this.moMFlds.Period.Target));
			String sFilter = sPeriod + "=" + sPrdValue;

			// 键值过滤
			String[] asGroupValue = StringUtil.splitExpSeq(sGroup, ',');
			String sGroupFilter = "";
			for (int n = 0; n < asGroup.length; n++) {
				sGroupFilter = sGroupFilter + " and " + asGroup[n] + "=" + asGroupValue[n];
			}
			sFilter = sFilter + sGroupFilter;
			sGroupFilter = StringUtil.mid(sGroupFilter, 5);

			// 查看待插入记录是否已存在
			String sSQL = "Select count(*) from " + this.moMFlds.getTargetTable() + " where (" + sFilter + ")";
			// Counts the row that exists at this exact period and key to choose between update and
			// insert.
			Boolean bExist = false;
			BKRowSet r = this.context.getDBM().getResultSet(sSQL);
			if (r.bkFirst()) {
				bExist = r.bkGetInt(1) > 0;
				r.close();
			}

			this.pGenBalanceGenSQLExtraUpdateData(rst, asData, sUpdate1, sUpdate2);

			// 已存在执行修改，否则新增
			if (bExist) {
				this.mtSQL.add("update " + this.moMFlds.getTargetTable() + " set " + sUpdate1.refValue + " where ("
						+ sFilter + ")");
			} else {
				// The insert copies the current extra row into this batch through prepared
				// templates from the DB manager.
				DBCommands dbc = context.getDBM().genAInsertSQL(rst.refValue, moMFlds.getTargetTable());
				Iterator<SQLTemplate> iter = dbc.iteratorPrepare();
				
				while (iter.hasNext()){
					SQLTemplate sqlt = iter.next();
					this.mtSQL.addPrepareSet(sqlt);
				}
			}

			// Every later period of the same key receives the end delta on both carry and end.
			this.mtSQL.add("update " + this.moMFlds.getTargetTable() + " set " + sUpdate2.refValue + " where ("
					+ sGroupFilter + ") and " + sPeriod + ">" + sPrdValue);

			// 将所有金额字段初始化成0的记录删除
			if (bExist) {
				// After an update, rows of this key from this period on whose balance columns are
				// all zero are deleted; for a split amt the condition is amt_c=0 and amt_i=0 and
				// amt_o=0 and amt_e=0.
				String sDataFilter = "";
				String[] asDataAll = sDataAll.split(",");
				for (int n = 0; n < asDataAll.length; n++) {
					sDataFilter = sDataFilter + " and " + asDataAll[n] + "=0";
				}
				sDataFilter = StringUtil.mid(sDataFilter, 5);
				this.mtSQL
						.add("delete from " + this.moMFlds.getTargetTable() + " where (" + sDataFilter + ") and ("
								+ sGroupFilter + ") and " + sPeriod + ">=" + sPrdValue);
			}
		}

	}

	/**
	 * @param rst
	 * @param asData
	 * @param sUpdate1
	 * @param sUpdate2
	 * @throws SQLException
	 */
	private void pGenBalanceGenSQLExtraUpdateData(RefParameter<BKRowSet> rst, String[] asData,
			RefParameter<String> sUpdate1, RefParameter<String> sUpdate2) throws SQLException {
		// sUpdate1 用于本期数据, sUpdate2 用于更新后续期间的数据
		String sLeft1 = "";
		// Both SET lists are read from the current extra row. For a plain amt with row values
		// amt=-10 and amt_e=-10, the same-period list is amt=amt+-10,amt_e=amt_e+-10 and the
		// later-period list is amt_c=amt_c+-10,amt_e=amt_e+-10.
		String sRight1 = ""; // 建立新数据用的
		String sLeft2 = "";
		String sRight2 = ""; // 更新其它期间数据时用的
		String sFilterUpdate1 = "";
		String sFilterUpdate2 = "";
		for (int i = 0; i < this.moMFlds.DataFlds.size(); i++) {
			MBillMigrateField oMFld = this.moMFlds.DataFlds.get(i);
			if (oMFld.MgtFld.IsDirectionApart) {
				sLeft1 = sLeft1 + "," + asData[i] + "_i" + "," + asData[i] + "_o" + "," + asData[i] + "_e";
				sRight1 = sRight1 + "," + asData[i] + "_i" + "+" + rst.refValue.bkGetString(asData[i] + "_i") + ","
						+ asData[i] + "_o" + "+" + rst.refValue.bkGetString(asData[i] + "_o") + "," + asData[i]
						+ "_e" + "+" + rst.refValue.bkGetString(asData[i] + "_e");
				sFilterUpdate1 = sFilterUpdate1 + "," + asData[i] + "_i" + "=" + asData[i] + "_i" + "+"
						+ rst.refValue.bkGetString(asData[i] + "_i") + "," + asData[i] + "_o" + "=" + asData[i]
						+ "_o" + "+" + rst.refValue.bkGetString(asData[i] + "_o") + "," + asData[i] + "_e" + "="
						+ asData[i] + "_e" + "+" + rst.refValue.bkGetString(asData[i] + "_e");
			} else {
				sLeft1 = sLeft1 + "," + asData[i] + "," + asData[i] + "_e";
				sRight1 = sRight1 + "," + asData[i] + "+" + rst.refValue.bkGetString(asData[i]) + "," + asData[i]
						+ "_e" + "+" + rst.refValue.bkGetString(asData[i] + "_e");

				sFilterUpdate1 = sFilterUpdate1 + "," + asData[i] + "=" + asData[i] + "+"
						+ rst.refValue.bkGetString(asData[i]) + "," + asData[i] + "_e" + "=" + asData[i] + "_e" + "+"
						+ rst.refValue.bkGetString(asData[i] + "_e");
			}

			sLeft2 = sLeft2 + "," + asData[i] + "_c" + "," + asData[i] + "_e";
			sRight2 = sRight2 + "," + asData[i] + "_c" + "+" + rst.refValue.bkGetString(asData[i] + "_e") + ","
					+ asData[i] + "_e" + "+" + rst.refValue.bkGetString(asData[i] + "_e");

			sFilterUpdate2 = sFilterUpdate2 + "," + asData[i] + "_c" + "=" + asData[i] + "_c" + "+"
					+ rst.refValue.bkGetString(asData[i] + "_e") + "," + asData[i] + "_e" + "=" + asData[i] + "_e"
					+ "+" + rst.refValue.bkGetString(asData[i] + "_e");
		}
		sUpdate1.refValue = StringUtil.mid(sFilterUpdate1, 1);
		sUpdate2.refValue = StringUtil.mid(sFilterUpdate2, 1);
	}

	/**
	 * Applies one source row to the balance rowsets. It reads the row's key values (original or
	 * current), finds or creates the matching target row, adds or subtracts its amounts, and rolls
	 * the change into later periods when that row is in the main rowset.
	 */
	private void pGenBalanceOneDtl(RefParameter<BKRowSet> rstExist, RefParameter<BKRowSet> rstExtra, Boolean bAdd,
			Boolean bOriginalValue, RefParameter<Object> oPeriodLine) throws Throwable {
		RefParameter<BKRowSet> rst = new RefParameter<BKRowSet>(rstExist.refValue);
		String sFilter = "";
		String sPeriodFilter = "";
		Object vCurPeriod;
		Object[] avGroup = new Object[this.moMFlds.GrpFlds.size()]; // 保存期间键值
		ArrayList<BigDecimal> avData = new ArrayList<BigDecimal>();
		ArrayList<BigDecimal> avDataEnd = new ArrayList<BigDecimal>();
		int l = 0;
		int lBillID;
		Object vRet;

		// The BillID of the prime table's current row lets pGetData pick the matching rows in the
		// other tables.
		lBillID = this.moData.getRst(this.moMFlds.MigrateConfig.PrimeTableIndex).bkGetInt("BillID");
		for (MBillMigrateField oMFld : this.moMFlds.GrpFlds) {
			vRet = this.pGetData(oMFld, bOriginalValue, lBillID);
			// Every group value must be present; a null key throws.
			if (vRet == null) {
				throw new BKError(12345, null, "null is not allowed in balance migrate");
			} else {
				avGroup[l] = vRet;
				if (oMFld.MgtFld.IsPeriodField) {
					sPeriodFilter = this.pGetDataFilter(oMFld.Target, oMFld.TargetFld.FieldType, vRet);
					vCurPeriod = vRet;
				} else {
					sFilter = sFilter
							+ (" and " + this.pGetDataFilter(oMFld.Target, oMFld.TargetFld.FieldType, vRet));
				}
				l++;
			}
		}

		// sFilter starts with " and ", so the combined filter reads like prd='P3' and item=5.
		rstExist.refValue.setFilter(sPeriodFilter + sFilter);
		rst.refValue.bkFirst();

		if (rstExist.refValue.bkSize() == 0) {
			// Subtracting an original value whose key is not loaded goes to the extra rowset,
			// which later becomes direct SQL. Adding creates a row in the main rowset unless the
			// extra rowset already holds that key, in which case that row is used.
			if (bOriginalValue && !bAdd) {
				this.pGenExtraRecordHandle(rstExist, rstExtra, sPeriodFilter + sFilter, avGroup);
				rst.refValue = rstExtra.refValue;
			} else {
				if (rstExtra.refValue == null) {
					pGenAddOneDtl(rstExist, avGroup);
				} else {
					rstExtra.refValue.setFilter(sPeriodFilter + sFilter);
					if (rstExtra.refValue.bkSize() == 0) {
						pGenAddOneDtl(rstExist, avGroup);
					} else {
						rst.refValue = rstExtra.refValue;
					}
				}
			}
		}

		// 每个细节处理的表可能是实表,也可能是额外表
		this.pGenBalanceOneDtlDataHandle(rst, bAdd, bOriginalValue, avData, avDataEnd);

		// 处理后续期间, 只在实表上处理
		if (rst.refValue == rstExist.refValue) {
			// Later periods are rolled here only for the main rowset; for extra rows
			// pGenBalanceGenSQLExtra does it in SQL. The leading " and " is dropped so the group
			// filter can stand alone.
			sFilter = StringUtil.mid(sFilter, 5);
			this.pGenBalanceOneDtlDataMaintain(rst, sFilter, avGroup, avData, avDataEnd, oPeriodLine);
		}

	}

	/**
	 * Cache for getBetweenPeriod, kept for the life of the instance and not cleared by pRelease.
	 */
	private HashMap<Object, ArrayList<Object>> midPeriods = null;

	/**
	 * 缓存以下调用的结果
	 * 
	 * MBillDate2Period.getBetweenPeriod(context, vActPeriod, vPeriodLine, moMFlds.TargetMetaTable.Granularity, avMid);
	 * 
	 * 避免对同一期间重复计算
	 * 
	 * @throws Throwable
	 */
	private ArrayList<Object> getBetweenPeriod(MBillContext context, Object vActPeriod, Object vPeriodLine,
			String sPeriodName) throws Throwable {
		if (this.midPeriods == null) {
			this.midPeriods = new HashMap<Object, ArrayList<Object>>();
		}
		ArrayList<Object> oKey = new ArrayList<Object>();
		oKey.add(vActPeriod);
		oKey.add(vPeriodLine);
		oKey.add(this.moMFlds.TargetMetaTable.Granularity);
		if (!this.midPeriods.containsKey(oKey)) {
			ArrayList<Object> avMid = new ArrayList<Object>();
			MBillDate2Period.getBetweenPeriod(context, vActPeriod, vPeriodLine,
					this.moMFlds.TargetMetaTable.Granularity, avMid);
			this.midPeriods.put(oKey, avMid);
		}
		return this.midPeriods.get(oKey);
	}

	/**
	 * Pushes one row's change into later periods up to the period line. avMid lists the periods
	 * from the current one to the line. For each later period, a missing row is created with carry
	 * and end equal to the running end; an existing row gets carry = running end and end += delta,
	 * and its new end becomes the running end.
	 */
	private void pGenBalanceOneDtlDataMaintain(RefParameter<BKRowSet> rst, String sFilter, Object[] avGroup,
			ArrayList<BigDecimal> avData, ArrayList<BigDecimal> avDataEnd, RefParameter<Object> vPeriodLine)
			throws Throwable {
		// With no period line yet there is nothing to roll.
		if (VariantConvertor.toInt(vPeriodLine.refValue) == -999) {
			return;
		}
		Object vActPeriod = rst.refValue.bkGetObject(this.moMFlds.Period.Target); // 当前期
		BKBookmark vBkmk = rst.refValue.getBookMark();

		// 找到所有期间的起始日期
		rst.refValue.setFilter(sFilter);
		rst.refValue.bkSort(this.moMFlds.Period.Target);
		rst.refValue.bkFirst();

		// Only a current period earlier than the line has later periods to adjust; otherwise
		// lCount stays 0 and the loop does nothing.
		Boolean bUpdate = VariantConvertor.before(vActPeriod, vPeriodLine.refValue);
		int lCount = 0;
		ArrayList<Object> avMid = null;
		if (bUpdate) {
			avMid = this.getBetweenPeriod(this.context, vActPeriod, vPeriodLine.refValue,
					this.moMFlds.TargetMetaTable.Granularity);
			lCount = avMid.size();
		}
		Boolean bAppend = false;
		rst.refValue.setBookMark(vBkmk);
		rst.refValue.bkNext();// 当前期不需要处理

		String sRstStatus = rst.refValue.getRowSetStatus(); // 记录当前记录集状态
	
		// 从本期下一期开始依次调整
		for (int l = 1; l < lCount; l++) {
			// Index 0 of avMid is the current period itself, so the loop starts at 1. With delta
			// +10, current P3 ending at 110 and line P5, an existing P4 ending at 50 becomes carry
			// 110 and end 60, then a missing P5 is created with carry and end 60.
			String sNewFilter = "";
			sNewFilter = this.getDataFilter(this.context, this.moMFlds.Period.Target,
					this.moMFlds.Period.TargetFld.FieldType, avMid.get(l))
					+ " And " + sFilter;
			rst.refValue.setFilter(sNewFilter);

			if (rst.refValue.bkSize() == 0) { // 新增状态
				bAppend = true;
			} else {
				bAppend = false;
			}

			int lDataIdx = 0;
			if (bAppend) {
				this.pGenAddOneDtl(rst, avGroup);
				rst.refValue.bkUpdateObject(this.moMFlds.Period.Target, avMid.get(l));

				// 上期期末转为本期期初
				for (MBillMigrateField oMFld : this.moMFlds.DataFlds) {
					rst.refValue.bkUpdateObject(oMFld.Target + "_c", avDataEnd.get(lDataIdx));
					rst.refValue.bkUpdateObject(oMFld.Target + "_e", avDataEnd.get(lDataIdx));
					lDataIdx++;
				}
			} else {
				for (MBillMigrateField oMFld : this.moMFlds.DataFlds) {
					rst.refValue.bkUpdateObject(oMFld.Target + "_c", avDataEnd.get(lDataIdx));
					rst.refValue.bkUpdateObject(oMFld.Target + "_e",
							rst.refValue.bkGetBigDecimal(oMFld.Target + "_e").add(
									avData.get(lDataIdx)));
					avDataEnd.set(lDataIdx,
							rst.refValue.bkGetBigDecimal(oMFld.Target + "_e"));
					lDataIdx++;
				}
			}
		}
		rst.refValue.setRowSetStatus(sRstStatus);
		// 恢复记录集状态
	}

	/**
	 * 注意此处分两种情况,既可能在实表上,也可能在额外表上
	 * 
	 * @param rst
	 * @param avData
	 * @throws SQLException
	 * @throws BKError
	 */
	private void pGenBalanceOneDtlDataHandle(RefParameter<BKRowSet> rst, Boolean bAdd, Boolean bOriginalValue,
			ArrayList<BigDecimal> avData, ArrayList<BigDecimal> avDataEnd) throws Throwable {
		// Adds (bAdd) or subtracts one source row's amounts to the row at the rowset cursor. For
		// each data field, in DataFlds order, it records the signed delta in avData and the new
		// end in avDataEnd for the later-period roll.
		rst.refValue.bkFirst();

		int l = 0;
		BigDecimal vRet;
		String sColumn;
		int lBillID = this.moData.getRst(this.moMFlds.MigrateConfig.PrimeTableIndex).bkGetInt("BillID");

		// Starts from the row's direction; the direction-key override below writes into this
		// shared field, so later pGetData calls for the same row also see the forced direction.
		this.mlDirectionCache = this.pGenGetDirection(bOriginalValue);
		for (MBillMigrateField oMFld : this.moMFlds.DataFlds) {
			EBillTransDirection eNDV;

			vRet = VariantConvertor.toBigDecimal(this.pGetData(oMFld, bOriginalValue, lBillID));

			if (vRet == null) {
				throw new BKError(12345, null, "null is not allowed in balance migrate");
			}

			vRet = bAdd ? vRet : vRet.negate();
			sColumn = oMFld.Target;
			eNDV = oMFld.MgtFld.NegativeDirectionValue;

			if (this.moMFlds.MigrateConfig.DirectionFieldKey.equals("1")) { // 指定为入方向
				this.mlDirectionCache = EBillTransDirection.ebtdIn;
			} else if (this.moMFlds.MigrateConfig.DirectionFieldKey.equals("2")) {// 指定为出方向
				this.mlDirectionCache = EBillTransDirection.ebtdOut;
			} else {
				// With a fixed source direction, amounts are negated when that direction is the
				// field's negative one.
				if (this.moMFlds.SourceDirectionExist == false) // 采用物件化直接生成的缓冲值就是传递给物件表的固定方向值
				{
					if (this.mlDirectionCache == eNDV) {
						vRet = vRet.negate();
					}
				}
			}

			// 分析结果 bIn 和vRet

			if (oMFld.MgtFld.IsDirectionApart) {
				// Split field: the direction picks _i or _o, the reverse flag swaps side and sign,
				// and an out amount is negated again before it reaches the end column, so end = in
				// - out. With direction out, value 30 and adding, amt_o grows by 30, amt_e by -30,
				// and avData gets -30.
				Boolean bIn = (this.mlDirectionCache == EBillTransDirection.ebtdIn);
				if (this.moMFlds.MigrateConfig.IsReverseBalanceDrct) {
					bIn = !bIn;
					vRet = vRet.negate();
				}

				sColumn = oMFld.Target + (bIn ? "_i" : "_o");

				rst.refValue.bkUpdateObject(sColumn, rst.refValue.bkGetBigDecimal(sColumn).add(vRet));

				if (bIn == false) {
					vRet = vRet.negate();
				}
			} else {
				sColumn = oMFld.Target;
				rst.refValue.bkUpdateObject(sColumn, rst.refValue.bkGetBigDecimal(sColumn).add(vRet));
			}

			sColumn = oMFld.Target + "_e";
			rst.refValue.bkUpdateObject(sColumn, rst.refValue.bkGetBigDecimal(sColumn).add(vRet));
			avDataEnd.add(rst.refValue.bkGetBigDecimal(sColumn));
			avData.add(vRet);
			l++;
		}

	}

	/**
	 * 互核需要不同的实现
	 * 
	 * @return
	 * @throws SQLException
	 */
	private EBillTransDirection pGenGetDirection() throws SQLException {
		return this.pGenGetDirection(false);
	}

	/**
	 * 互核需要不同的实现
	 * 
	 * @param bOriginalValue
	 * @return
	 * @throws SQLException
	 */
	private EBillTransDirection pGenGetDirection(Boolean bOriginalValue) throws SQLException {
		// With a direction column, reads it (current or original value) from the current row of
		// its rowset; otherwise returns the fixed source direction, or debit when none is set.
		if (this.moMFlds.SourceDirectionExist) {
			BKRowSet rst = this.moData.getRst(this.moMFlds.SourceDirectionField.getDBLocation());
			if (bOriginalValue == false) {
				return EBillTransDirection.getObject(rst.bkGetInt(this.moMFlds.SourceDirectionField.DBColumnName));
			} else {
				return EBillTransDirection.getObject(rst.bkGetOriginalInt(this.moMFlds.SourceDirectionField.DBColumnName));
			}
		} else {
			return (this.moMFlds.SourceDirection == null) ? EBillTransDirection.ebtdDebit
					: this.moMFlds.SourceDirection;
		}
	}

	/**
	 * @param rst
	 * @param avGroup
	 * @throws SQLException
	 */
	private void pGenAddOneDtl(RefParameter<BKRowSet> rst, Object[] avGroup) throws SQLException {
		// Inserts a row with group values in GrpFlds order, so avGroup must follow that order, and
		// zeroes every data column that the handlers later read with bkGetBigDecimal(...).add. For
		// balance tables that is _c, _i and _o or the plain column, and _e; for other tables just
		// the plain column.
		rst.refValue.bkInsertRow();

		int l = 0;
		for (MBillMigrateField oMFld : this.moMFlds.GrpFlds) {
			rst.refValue.bkUpdateObject(oMFld.Target, avGroup[l]);
			l++;
		}

		for (MBillMigrateField oMFld : this.moMFlds.DataFlds) {
			if (this.moMFlds.TargetMetaTable.TableType == EBillTableType.ebttBalance) {

				rst.refValue.bkUpdateObject(oMFld.Target + "_c", 0);
				if (oMFld.MgtFld.IsDirectionApart) {
					rst.refValue.bkUpdateObject(oMFld.Target + "_i", 0);
					rst.refValue.bkUpdateObject(oMFld.Target + "_o", 0);
				} else {
					rst.refValue.bkUpdateObject(oMFld.Target, 0);
				}
				rst.refValue.bkUpdateObject(oMFld.Target + "_e", 0);
			} else {
				rst.refValue.bkUpdateObject(oMFld.Target, 0);
			}
		}
		return;
	}

	/**
	 * Sum-table counterpart of pGenBalanceDataMigrate, with the same subtract-then-add passes over
	 * the source rows. There is no zero-row removal or period table, and row statuses are restored
	 * at the end.
	 */
	private void pGenSumDataMigrate(RefParameter<BKRowSet> rstExist, EnumMgtMode eMgtMode) throws Throwable {
		ArrayList<String> rowsetStatuses = new ArrayList<String>();
		RefParameter<BKRowSet> rstExtra = new RefParameter<BKRowSet>();
		// 保存数据, 处理删除
		Boolean bHeadChange = this.pSetDataCheckHeadChange(rowsetStatuses); // 记录状态并设置为新增状态
		BKRowSet rstSrc = this.moData.getRst(this.moMFlds.MigrateConfig.PrimeTableIndex);
		if (eMgtMode != EnumMgtMode.emmNormal) {
			rstSrc.setFilter("0");
			for (int i = 0; i < rstSrc.bkSize(); i++) {
				rstSrc.bkAbsolute(i + 1);
				if (eMgtMode == EnumMgtMode.emmReserve || rstSrc.rowDeleted() || rstSrc.rowUpdated() || bHeadChange
						&& !rstSrc.rowInserted()) {

					this.pGenSumOneDtl(rstExist, rstExtra, false, true);
				}
			}

			// 处理已删除的
			rstSrc.bkSetShowDeleted(true);
			for (int i = 0; i < rstSrc.bkSize(); i++) {
				rstSrc.bkAbsolute(i + 1);
				if (rstSrc.rowDeleted()) {
					this.pGenSumOneDtl(rstExist, rstExtra, false, true);
				}
			}
			rstSrc.bkSetShowDeleted(false);
		}

		if (eMgtMode != EnumMgtMode.emmReserve)
		{
			// 保存数据, 处理新增和修改
			rstSrc.setFilter("0");
			for (int i = 0; i < rstSrc.bkSize(); i++) {
				rstSrc.bkAbsolute(i + 1);

				if (eMgtMode == EnumMgtMode.emmReserve) {
					this.pGenSumOneDtl(rstExist, rstExtra, false, false);
				} else if (rstSrc.rowUpdated() || bHeadChange || rstSrc.rowInserted()) {
					this.pGenSumOneDtl(rstExist, rstExtra, true, false);
				}
			}
		}

		this.pGenNormalSQLByRst(rstExist); // 生成记录集更新语句
		this.pGenSumGenSQLExtra(rstExtra); // 生成添加记录集更新语句

		this.pSetDataRestoreData(rowsetStatuses);
	}

	/**
	 * Applies one source row to the sum rowsets; key values are kept as strings. A missing key
	 * goes to the extra rowset when an original value is subtracted and becomes a new row in the
	 * main rowset otherwise.
	 */
	private void pGenSumOneDtl(RefParameter<BKRowSet> rstExist, RefParameter<BKRowSet> rstExtra, Boolean bAdd,
			Boolean bOriginalValue) throws Throwable {
		RefParameter<BKRowSet> rst = new RefParameter<BKRowSet>(rstExist.refValue);
		String sFilter = "";
		String[] avGroup = new String[this.moMFlds.GrpFlds.size()]; // 保存键值
		int l = 0;
		Object vRet;

		int lBillID = this.moData.getRst(this.moMFlds.MigrateConfig.PrimeTableIndex).bkGetInt("BillID");
		for (MBillMigrateField oMFld : this.moMFlds.GrpFlds) {
			vRet = this.pGetData(oMFld, bOriginalValue, lBillID);
			if (vRet == null) {
				throw new BKError(12345, null, "null is not allowed in balance migrate");
			} else {
				avGroup[l] = vRet.toString();
				sFilter = sFilter + (" and " + this.pGetDataFilter(oMFld.Target, oMFld.TargetFld.FieldType, vRet));
				l++;
			}
		}
		sFilter = StringUtil.mid(sFilter, 5);

		// 查找是否存在

		rstExist.refValue.setFilter(sFilter);
		if (rstExist.refValue.bkSize() == 0) {
			// 原值不存在时, 需要额外记录集进行更新
			if (bOriginalValue && !bAdd) {
				this.pGenExtraRecordHandle(rstExist, rstExtra, sFilter, avGroup);
				rst.refValue = rstExtra.refValue;
			} else {
				this.pGenAddOneDtl(rstExist, avGroup);
			}
		}

		this.pGenSumOneDtlDataHandle(rst, bAdd, bOriginalValue);

	}

	/**
	 * Adds or subtracts each data field of the row at the cursor, after refreshing the row's
	 * direction.
	 */
	private void pGenSumOneDtlDataHandle(RefParameter<BKRowSet> rst, Boolean bAdd, Boolean bOriginalValue)
			throws Throwable {
		BigDecimal vRet;
		EBillTransDirection eNDV;
		this.mlDirectionCache = this.pGenGetDirection(bOriginalValue);
		int lBillID = this.moData.getRst(this.moMFlds.MigrateConfig.PrimeTableIndex).bkGetInt("BillID");
		for (MBillMigrateField oMFld : this.moMFlds.DataFlds) {
			vRet = VariantConvertor.toBigDecimal(this.pGetData(oMFld, bOriginalValue, lBillID));
			if (vRet == null) {
				throw new BKError(12345, null, "null is not allowed in sum migrate");
			} else {
				vRet = bAdd ? vRet : vRet.negate();

				eNDV = oMFld.MgtFld.NegativeDirectionValue;
				// The negative-direction flip is skipped in the case where pGetData already
				// negates data fields (direction column present, field affected by direction,
				// source column mapped), so the sign is not flipped twice. A reversing config also
				// negates, and since the two tests are joined by OR, both being true still negates
				// only once.
				if (this.mlDirectionCache == eNDV
						&& !(this.moMFlds.SourceDirectionExist && oMFld.MgtFld.IsDirectionAffect && oMFld.SourceFld != null)
						|| // 方向为反向
				this.moMFlds.MigrateConfig.IsReverseDrctData // 参照为反向
				) {
					vRet = vRet.negate();
				}
				rst.refValue.bkUpdateObject(oMFld.Target,
						rst.refValue.bkGetBigDecimal(oMFld.Target).add(vRet));
			}

		}
	}

	/**
	 * @param rstExist
	 * @param rstExtra
	 * @param sFilter
	 * @param avGroup
	 * @throws Throwable
	 */
	private void pGenExtraRecordHandle(RefParameter<BKRowSet> rstExist, RefParameter<BKRowSet> rstExtra,
			String sFilter, Object[] avGroup) throws Throwable {
		// Creates the extra rowset on first use by cloning the main rowset's structure, and adds a
		// zeroed row for the key unless the extra rowset already has one.
		if (rstExtra.refValue != null) {
			rstExtra.refValue.setFilter(sFilter);
			if (rstExtra.refValue.bkSize() == 0) {
				this.pGenAddOneDtl(rstExtra, avGroup);
			}
		} else {
			BKRowSetUtil.CloneRstStruct(rstExist.refValue, rstExtra, null);
			this.pGenAddOneDtl(rstExtra, avGroup);
		}
	}

	/**
	 * Queues direct SQL for delta rows of the sum extra rowset: each adds its amounts to the
	 * database row with the same key and then deletes that key if every amount is zero. DB2 uses
	 * row-value syntax; Oracle, SQL Server and MySQL use per-column SET; other types get nothing
	 * here. amt=-10, qty=-2 for item 5 give update T set amt=amt+-10,qty=qty+-2 where item=5, then
	 * delete from T where amt=0 and qty=0 and item=5.
	 */
	private void pGenSumGenSQLExtra(RefParameter<BKRowSet> rst) throws Throwable {
		if (rst.refValue == null) {
			return;
		}

		rst.refValue.setFilter("0");
		if (rst.refValue.bkSize() == 0) {
			return;
		}

		EnumDBType eDBType = this.context.getEnumDBType();
		String[] asGroup = new String[this.moMFlds.GrpFlds.size()]; // 字段名
		EBillFieldType[] asGroupType = new EBillFieldType[this.moMFlds.GrpFlds.size()]; // 字段类型

		String sOraDataAll = "";
		String[] asData = new String[this.moMFlds.DataFlds.size()]; // 金额字段
		int l = 0;
		for (MBillMigrateField oMFld : this.moMFlds.GrpFlds) {
			asGroup[l] = oMFld.Target;
			asGroupType[l] = oMFld.TargetFld.FieldType;
			l++;
		}

		l = 0;
		for (MBillMigrateField oMFld : this.moMFlds.DataFlds) {
			asData[l] = oMFld.Target;
			sOraDataAll = sOraDataAll + " and " + asData[l] + "=0";
			l++;
		}
		String sDataAll = StringUtil.join(asData, ","); // 金额字段段落(for DB2)
		if (StringUtil.len(sOraDataAll) > 0) {
			sOraDataAll = StringUtil.mid(sOraDataAll, 5);
		}

		for (int i = 0; i < rst.refValue.bkSize(); i++) {
			rst.refValue.bkAbsolute(i + 1);

			if (eDBType == EnumDBType.edbtDB2) {
				String sGroup = ""; // 键值过滤
				for (int j = 0; j < this.moMFlds.GrpFlds.size(); j++) {
					sGroup = sGroup
							+ ","
							+ this.pGetDataSQL(asGroupType[j], rst.refValue.bkGetObject(asGroup[j]));
				}
				sGroup = StringUtil.mid(sGroup, 1);

				String sUpdate = "";
				for (int j = 0; j < this.moMFlds.DataFlds.size(); j++) {
					sUpdate = sUpdate + "," + asData[j] + "+" + rst.refValue.bkGetObject(asData[j]);
				}

				this.mtSQL.add("update " + this.moMFlds.getTargetTable() + " set " + "(" + sDataAll + ")="
						+ "(" + StringUtil.mid(sUpdate, 1) + ")" + " where " + "("
						+ StringUtil.join(asGroup, ",") + ")=" + "(" + sGroup + ")");

				// 将所有金额字段初始化成0的记录删除
				this.mtSQL.add("delete from " + this.moMFlds.getTargetTable() + " where " + "(" + sDataAll
						+ ")=" + "(" + StringUtil.pSprintfEx(sDataAll, "0") + ")" + " and " + "("
						+ StringUtil.join(asGroup, ",") + ")=" + "(" + sGroup + ")");

			} else if (eDBType == EnumDBType.edbtOracle || eDBType == EnumDBType.edbtSQLServer
					|| eDBType == EnumDBType.edbtMySQL) {
				String sGroup = ""; // 键值过滤
				for (int j = 0; j < this.moMFlds.GrpFlds.size(); j++) {
					sGroup = sGroup + " and " + asGroup[j] + "=" + this.pGetDataSQL(asGroupType[j], rst.refValue.bkGetObject(asGroup[j]));
				}
				sGroup = StringUtil.mid(sGroup, 5);

				String sUpdate = "";
				for (int j = 0; j < this.moMFlds.DataFlds.size(); j++) {
					sUpdate = sUpdate + "," + asData[j] + "=" + asData[j] + "+" + rst.refValue.bkGetObject(asData[j]);
				}
				this.mtSQL.add("update " + this.moMFlds.getTargetTable() + " set " + StringUtil.mid(sUpdate, 1) + " where " + sGroup);

				// 将所有金额字段初始化成0的记录删除
				this.mtSQL.add("delete from " + this.moMFlds.getTargetTable() + " where " + sOraDataAll + " and " + sGroup);
			}
		}
	}

	/**
	 * @param rstDst
	 * @throws SQLException
	 */
	private void pGenRemoveZeroData(RefParameter<BKRowSet> rstDst, RefParameter<BKRowSet> rstExtra) throws SQLException // 删除所有全0的数据(
																								// 包括缓冲数据)
	{
		// Deletes rows whose balance columns are all zero, in the main and in the extra rowset; a
		// balance field counts as zero only when carry, movement (or in and out) and end all are.
		// substring(5) needs at least one data field.
		String sFilter = "";
		String sColumn;
		for (MBillMigrateField oMFld : this.moMFlds.DataFlds) {
			sColumn = oMFld.Target;
			if (this.moMFlds.TargetMetaTable.TableType == EBillTableType.ebttBalance) {

				sFilter = sFilter + " and " + sColumn + "_c" + "=0";
				if (oMFld.MgtFld.IsDirectionApart) {
					sFilter = sFilter + " and " + sColumn + "_i" + "=0" + " and " + sColumn
							+ "_o" + "=0";
				} else {
					sFilter = sFilter + " and " + sColumn + "=0";
				}
				sFilter = sFilter + " and " + sColumn + "_e" + "=0";
			} else {
				sFilter = sFilter + " and " + sColumn + "=0";
			}
		}
		sFilter = sFilter.substring(5);

		rstDst.refValue.setFilter(sFilter);
		if (rstDst.refValue.bkSize() > 0) {
			for (Boolean bHasNext = true; bHasNext; bHasNext = rstDst.refValue.bkNext()) {
				rstDst.refValue.bkDeleteRow();
			}
		}

		if (rstExtra.refValue == null || rstExtra.refValue.bkSize() == 0) {
			return;
		}

		rstExtra.refValue.setFilter(sFilter);
		if (rstExtra.refValue.bkSize() > 0) {
			for (Boolean bHasNext = true; bHasNext; bHasNext = rstExtra.refValue.bkNext()) {
				rstExtra.refValue.bkDeleteRow();
			}
		}

		return;
	}

	/**
	 * Queues the period-table change, keyed by the period-group columns bound to the corp ID. The
	 * first time it inserts the earliest period known for the corp; later it updates the row to
	 * the period line. vPeriod is overwritten with the inserted period.
	 */
	private void pGenBalanceUpdatePeriodTable(boolean bInsert, RefParameter<Object> vPeriod) throws Throwable {
		String sGrpColumns = "";
		String sGrpValues = "";
		for (MBillMigrateField oMFld : this.moMFlds.values()) {
			if (oMFld.MgtFld.IsPeriodGroupField) {
				sGrpColumns = sGrpColumns + "," + oMFld.Target;
				sGrpValues = sGrpValues
						+ ","
						+ this.pGetDataSQL(oMFld.TargetFld.FieldType, this.context.getEnv().getCorpID());
			}
		}
		if (bInsert) {
			vPeriod.refValue = this.pGetMinPeriod(); // 保存最小的, 而不是当前期
			this.mtSQL.add("insert into " + this.moMFlds.TargetMetaTable.getBalancePeriodTableName() + " ("
					+ this.moMFlds.Period.Target + sGrpColumns + ") values " + "("
					+ this.pGetDataSQL(this.moMFlds.Period.TargetFld.FieldType, vPeriod.refValue) + sGrpValues + ")");
		} else {
			this.mtSQL.add("update " + this.moMFlds.TargetMetaTable.getBalancePeriodTableName() + " set "
					+ this.moMFlds.Period.Target + "="
					+ this.pGetDataSQL(this.moMFlds.Period.TargetFld.FieldType, vPeriod.refValue) + " where " + "("
					+ StringUtil.mid(sGrpColumns, 1) + ")=" + "(" + StringUtil.mid(sGrpValues, 1) + ")");
		}
	}

	/**
	 * Finds the earliest period for the corp by granularity: Day uses the smallest StartDate and
	 * Month and Period the smallest Id of CP_Period, while Week runs no query. If the result is
	 * blank, the earliest CreateTime from GP_CORPORATION is used, formatted yyyy-MM-dd for Day and
	 * yyyyMM otherwise.
	 */
	private Object pGetMinPeriod() throws Throwable {
		String sSQL = "";
		String sGranularity = this.moMFlds.TargetMetaTable.Granularity;
		if (sGranularity.equalsIgnoreCase("Day")) {
			sSQL = "Select Min(StartDate) from CP_Period where CorpId=" + this.context.getEnv().getCorpID();
		} else if (sGranularity.equalsIgnoreCase("Week")) {
			sSQL = "";// 周化暂时还没有处理
		} else if (sGranularity.equalsIgnoreCase("Month")) {
			sSQL = "Select Min(Id) from CP_Period where CorpId=" + this.context.getEnv().getCorpID();
		} else if (sGranularity.equalsIgnoreCase("Period")) {
			sSQL = "Select Min(Id) from CP_Period where CorpId=" + this.context.getEnv().getCorpID();
		}

		BKRowSet rst = this.context.getDBM().getResultSet(sSQL);
		rst.bkFirst();
		Object value = rst.bkGetObject(1);
		if (StringUtil.isBlankOrStrNull(value)) {
			String sql = "select min(CreateTime) from GP_CORPORATION";
			rst = this.context.getDBM().getResultSet(sql);
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				if (sGranularity.equalsIgnoreCase("Day")) {
					value = DateUtil.format(rst.bkGetObject(1), "yyyy-MM-dd");
				} else {
					value = DateUtil.format(rst.bkGetObject(1), "yyyyMM");
				}
			}
		}

		return value;
	}

	/**
	 * Incremental sum-table update: loads for update the target rows whose group keys occur in the
	 * document's source rows, then applies the document through pGenSumDataMigrate. A target
	 * without data fields throws.
	 */
	private void pGenSum(EnumMgtMode eMgtMode) throws Throwable {
		RefParameter<String> sTargetGrpFlds = new RefParameter<String>();
		RefParameter<String> sSourceGrpFlds = new RefParameter<String>();

		RefParameter<String> sTargetDataFlds = new RefParameter<String>();
		String sSQL = null;

		this.moMFlds.getSumFlds(this.context, sSourceGrpFlds, sTargetGrpFlds, sTargetDataFlds);

		String sFilter = this.pGetDataWhereClause();

		// 生成数据, 按数据库类型分别处理
		if (StringUtil.isBlankOrNull(sTargetDataFlds.refValue)) {
			throw new BKError(10001, "BillMidLib.MBillMigrate.pGenSum()", this.moMFlds.TargetMetaTable.Caption
					+ "没有数据字段");
		}
		// DB2 and Oracle select with a row-value IN, SQL Server and Sybase use EXISTS with
		// per-column equalities on alias d, and any other type throws.
		switch (this.context.getDBType()) {
			case EnumDBType.edbtDB2_V:
			case EnumDBType.edbtOracle_V:
				sSQL = "select " + sTargetGrpFlds + "," + sTargetDataFlds + " from "
						+ this.moMFlds.getTargetTable() + " where " + "(" + sTargetGrpFlds + ")" + " in "
						+ "(select " + sSourceGrpFlds + " from "
						+ this.moMFlds.getSourceTable(this.context.getEnumDBType()) + " where " + sFilter + ")";
				break;
			case EnumDBType.edbtSQLServer_V:
			case EnumDBType.edbtSybase_V:
				sSQL = "select " + sTargetGrpFlds + "," + sTargetDataFlds + " from "
						+ this.moMFlds.getTargetTable() + " d" + " where exists" + "(select " + sSourceGrpFlds
						+ " from " + this.moMFlds.getSourceTable(this.context.getEnumDBType()) + " where " + sFilter
						+ getSQLWhere(sTargetGrpFlds.getValue(), sSourceGrpFlds.getValue()) + ")";

				break;
			default:
				throw new BKError(10001, "BillMidLib.MBillMigrate.pGenSum()", this.moMFlds.TargetMetaTable.Caption
						+ "使用了未支持的数据库类型。");
		}

		RefParameter<BKRowSet> rstDst = new RefParameter<BKRowSet>(this.context.getDBM().getResultSetForUpdate(sSQL));

		this.pGenSumDataMigrate(rstDst, eMgtMode);
	}

	/**
	 * @param sTargetGrpFlds
	 * @param sSourceGrpFlds
	 * @return
	 * @throws Throwable
	 */
	private String getSQLWhere(String sTargetGrpFlds, String sSourceGrpFlds) throws Throwable {
		// Builds " and d.target=source" for each pair, skipping blank target entries; item,stock
		// with d1.item,d1.stock gives " and d.item=d1.item and d.stock=d1.stock". Lists of
		// different length throw.
		String[] sTgtFlds = sTargetGrpFlds.split(",");
		String[] sSrcFlds = sSourceGrpFlds.split(",");
		String sSQL = "";
		if (sTgtFlds.length != sSrcFlds.length) {
			throw new BKError(10001, "BillMidLib.MBillMigrate.getSQLWhere()", "TargetGrpFlds 与 SourceGrpFlds 数目不一致");
		}
		for (int i = 0; i < sTgtFlds.length; i++) {
			if (!StringUtil.isBlankOrNull(sTgtFlds[i])) {
				sSQL += " and d." + sTgtFlds[i] + "=" + sSrcFlds[i];
			}
		}
		return sSQL;
	}

	/**
	 * Full rebuild of a sum table through a temporary view t that sums the source by group:
	 * existing target rows get t's values added, missing keys are inserted, and the view is
	 * dropped.
	 */
	private void pGenSumAll(BillMetaData oMetaData, BillMetaBillMgt billMgt) throws Throwable {
		this.pGenMgtDirectionField(); // 生成方向字段

		RefParameter<String> sSrcGrp = new RefParameter<String>(); // 源表分组
		RefParameter<String> sDstGrp = new RefParameter<String>(); // 目的表分组
		RefParameter<String> sDstData = new RefParameter<String>(); // 物件表数据段落
		this.moMFlds.getBalanceFlds(this.context, sSrcGrp, sDstGrp, sDstData);

		String sSourceFldsSQL = this.moMFlds.getSourceFldsSQL(this.context);
		String sRemigrateWhere = this.pGetReMigrateWhere(oMetaData, billMgt);

		String sSQL;
		// 生成数据
		if (this.moMFlds.getTargetDataFldSQL().length() == 0) {
			throw new BKError(10001, "BillMidLib.MBillMigrate.pGenSumAll()", this.moMFlds.TargetMetaTable.Caption
					+ "没有数据字段");
		}

		EnumDBType eDBType = this.context.getEnumDBType();

		// 先删除可能存在的t视图
		sSQL = "select * from t where 1=2";

		// A leftover view t is dropped at once through the context instead of being queued; if the
		// probe fails, there is no such view and the error is ignored.
		try {
			context.executeSQL(sSQL);
			sSQL = "drop view t";
			context.executeSQL(sSQL);
		} catch (Throwable e) {
			// 视图不存在
		}

		// DB2 updates through a row-value SET from t correlated on alias b. The update is queued
		// before the insert, so keys inserted from t are not added a second time.
		if (eDBType == EnumDBType.edbtDB2) {
			// a) 生成一个t视图,汇总全部源表数据
			this.mtSQL.add("create view t (" + this.moMFlds.getTargetFldsSQL() + ") "
					+ "as ( select " + sSourceFldsSQL + " from "
					+ this.moMFlds.getSourceTable(eDBType)
					+ (sRemigrateWhere.length() > 0 ? " where " : "") + sRemigrateWhere + " group by "
					+ this.moMFlds.getSourceGroupFldSQL() + ")");

			// b) 更新已存在键值的数据
			this.mtSQL.add("update "
					+ this.moMFlds.getTargetTable()
					+ " b set "
					+ "("
					+ this.moMFlds.getTargetDataFldSQL()
					+ ")="
					+ "(select "
					+ this.pSprintfEx(this.moMFlds.getTargetDataFldSQL(), "b.%a+t.%a")
					+ " from t where " + this.pSprintfEx(this.moMFlds.getTargetGroupFldSQL(),
											"t.%a=b.%a", " and ") + ")"
					+ " where " + "(" + this.moMFlds.getTargetGroupFldSQL() + ")"
					+ " in " + "(select " + this.moMFlds.getTargetGroupFldSQL() + " from t)");

			// c) 添加目标表不存在的键值组值和对应的值
			this.mtSQL.add("insert into "
					+ this.moMFlds.getTargetTable()
					+ " ("
					+ this.moMFlds.getTargetGroupFldSQL()
					+ ","
					+ this.moMFlds.getTargetDataFldSQL()
					+ ") "
					+
					"(select " + this.moMFlds.getTargetGroupFldSQL() + ","
					+ this.moMFlds.getTargetDataFldSQL() + " from t where " + "("
					+ this.moMFlds.getTargetGroupFldSQL() + ")" + " not in " + "(select "
					+ this.moMFlds.getTargetGroupFldSQL() + " from " + this.moMFlds.getTargetTable()
					+ ")" + ")");
		} else if (eDBType == EnumDBType.edbtSQLServer || eDBType == EnumDBType.edbtMySQL
				|| eDBType == EnumDBType.edbtOracle) {
			// SQL Server, MySQL and Oracle keep the same order, using a per-column correlated SET
			// and NOT EXISTS instead of row-value syntax.
			this.mtSQL.add("create view t (" + this.moMFlds.getTargetFldsSQL() + ") "
					+ "as ( select " + sSourceFldsSQL + " from "
					+ this.moMFlds.getSourceTable(eDBType)
					+ (sRemigrateWhere.length() > 0 ? " where " : "") + sRemigrateWhere + " group by "
					+ this.moMFlds.getSourceGroupFldSQL() + ")");

			// b) 更新已存在键值的数据
			String sWhereSQL = this.pSprintfEx(this.moMFlds.getTargetGroupFldSQL(),
					"t.%a=" + this.moMFlds.getTargetTable() + ".%a", " and ");
			String sSetSQL = this.pSprintfEx(this.moMFlds.getTargetDataFldSQL(), "%a=" + "(select "
					+ this.moMFlds.getTargetTable() + ".%a+t.%a from t where " + sWhereSQL + ")");

			this.mtSQL.add("update " + this.moMFlds.getTargetTable() + " set " + sSetSQL
					+ " where exists" + "(select " + this.moMFlds.getTargetGroupFldSQL() + " from t" + " where "
					+ sWhereSQL + ")");

			// c) 添加目标表不存在的键值组值和对应的值
			this.mtSQL
					.add("insert into "
							+ this.moMFlds.getTargetTable()
							+ " ("
							+ this.moMFlds.getTargetGroupFldSQL()
							+ ","
							+ this.moMFlds.getTargetDataFldSQL()
							+ ") "
							+
							"(select " + this.moMFlds.getTargetGroupFldSQL() + ","
							+ this.moMFlds.getTargetDataFldSQL() + " from t where not exists"
							+ "(select " + this.moMFlds.getTargetGroupFldSQL() + " from "
							+ this.moMFlds.getTargetTable() + " where " + sWhereSQL + ")" + ")");
		} else {
			throw new BKError(10001, "BillMidLib.MBillMigrate.pGenSumAll()", this.moMFlds.TargetMetaTable.Caption
					+ "使用了未支持的数据库类型。");
		}

		// d) 删除t视图
		this.mtSQL.add("drop view t");
	}

	/**
	 * Expands a comma list through a format, replacing %a with each non-empty item and joining the
	 * results with sSplit. amt,qty with %a_c,%a_e gives amt_c,amt_e,qty_c,qty_e, and prd,item with
	 * t.%a=b.%a and " and " gives t.prd=b.prd and t.item=b.item. Returns null when no item is
	 * non-empty.
	 */
	private String pSprintfEx(String sPart, String sFormat, String sSplit) {
		String sr = null;
		String[] asPiece;
		boolean bNot1St = false;

		asPiece = StringUtil.split(sPart, ",");
		for (int i = 0; i < asPiece.length; i++) {
			if (asPiece[i].length() > 0) {
				if (bNot1St == false) {
					sr = StringUtil.replaceAll(sFormat, "%a", asPiece[i]);
					bNot1St = true;
				} else {
					sr = sr + sSplit + StringUtil.replaceAll(sFormat, "%a", asPiece[i]);
				}
			}
		}

		return sr;
	}

	private String pSprintfEx(String sPart, String sFormat) {
		String sr = pSprintfEx(sPart, sFormat, ",");
		return sr;
	}

	/**
	 * 备注: 此函数是用来简化数据处理但对于列数非常多是非常吃力的. 因此需要使用SQL优化的办法, 如果需要时请注意
	 * 
	 * @param rst
	 * @throws Throwable
	 */
	private void pGenNormalSQLByRst(RefParameter<BKRowSet> rst) throws Throwable {
		// Lets the DB manager turn the rowset's pending changes into statements appended to the
		// batch, using the group columns as the row key.
		String[] asGroup = new String[this.moMFlds.GrpFlds.size()]; // 字段名
		for (int i = 0; i < this.moMFlds.GrpFlds.size(); i++) {
			MBillMigrateField oMFld = this.moMFlds.GrpFlds.get(i);
			asGroup[i] = oMFld.Target;
		}

		rst.refValue.setFilter("0");

		// 加入对部分序列更新
		this.context.getDBM().genSQLsEx(rst.refValue, this.moMFlds.TargetMetaTable.getTableName(), asGroup,
				this.moMFlds.GrpFlds.size(), this.mtSQL, true);
	}

	/**
	 * Qualifies bare billid in the document filter with the prime table's alias, so filter
	 * BillID=12 on table 1 becomes d1.BillID=12. The whole filter is lower-cased first, and only a
	 * billid at the start or after a space is matched.
	 */
	private String pGetDataWhereClause() throws Throwable {

		String sFilter = this.moData.getTableFilter(this.moMFlds.MigrateConfig.PrimeTableIndex).toLowerCase();
		String sBillID = "BillID".toLowerCase();
		String sQualifiedBillID = " d" + this.moMFlds.MigrateConfig.PrimeTableIndex + "." + "BillID";
		String str = StringUtil.replaceAll(" " + sFilter, " " + sBillID, sQualifiedBillID);
		return str.trim();
	}

	/**
	 * Filter for full rebuilds. It requires a source status at least the config's status (-9999
	 * when the status name is unknown, which lets every status through) and, for non-detail
	 * sources, BillType equal to the source's Key2ID. Each field used is registered through
	 * addSourceField. A status column Status in table 1 with status 3 gives d1.Status>=3.
	 */
	private String pGetReMigrateWhere(BillMetaData oMetaData, BillMetaBillMgt billMgt) {
		BillMetaField oFld;
		BillMetaFieldCollection oFlds = this.moMFlds.SourceMetaTable.MetaFields;
		int lMgtStatus = this.getMgtStatus(oMetaData, billMgt);
		String sWhere = "";
		if (this.moMFlds.SourceMetaTable.MetaWorkFlow != null) {
			// 过滤状态
			oFld = oFlds.Item(this.moMFlds.SourceMetaTable.MetaWorkFlow.StatusFieldKey);
			if (oFld != null) {
				sWhere = sWhere + " d" + oFld.getDBLocation() + ".";
				sWhere = sWhere + oFld.DBColumnName + ">=" + lMgtStatus;
				this.moMFlds.addSourceField(oFld);
			}
		}

		if (oFlds.exists("BillType")
				&& (this.moMFlds.SourceMetaTable.TableType != EBillTableType.ebttDetail)) {
			// 过滤Billtype
			// 非本身的不处理
			oFld = oFlds.Item("BillType");
			sWhere = sWhere + (sWhere.length() > 0 ? " and " : "");
			sWhere = sWhere + "d" + oFld.getDBLocation() + ".";
			sWhere = sWhere + oFld.DBColumnName + "=" + this.moMFlds.SourceMetaTable.Key2ID;
			this.moMFlds.addSourceField(oFld);
		}

		return sWhere;
	}

	/**
	 * When the target has a bill-type field, adds a mapping that writes the source table's Key2ID
	 * as a constant.
	 */
	private void pGenMgtBillTypeField() {
		BillMetaField oFld;
		MBillMigrateField mbmFld;
		String sKey = this.moMFlds.TargetMetaTable.BillTypeFieldKey;

		if (StringUtil.len(sKey) == 0) {
			return;
		}

		oFld = this.moMFlds.TargetMetaTable.MetaFields.Item(sKey);
		mbmFld = this.moMFlds.addNew();
		mbmFld.MgtFld = this.moMFlds.TargetMetaTable.MgtFields.Item(sKey);
		mbmFld.Target = oFld.DBColumnName;
		mbmFld.TargetFld = oFld;
		mbmFld.Source = this.moMFlds.SourceMetaTable.Key2ID + "";
	}

	/**
	 * When the config manages a direction field, adds a mapping for the target's direction column,
	 * filled from the source direction column or, without one, from the fixed source direction's
	 * value. A config that needs this but whose target lacks the key throws.
	 */
	private void pGenMgtDirectionField() throws BKError {
		if (this.moMFlds.MigrateConfig.IsMgtDirectionField) {
			String sKey = this.moMFlds.TargetMetaTable.DirectionFieldKey;

			if (StringUtil.len(sKey) == 0) {
				throw new BKError(12345, null, "如果迁移中设置受方向影响属性,就必须要设置方向字段");
			}

			MBillMigrateField newFld = this.moMFlds.addNew(true);// 以指定顺序的方式新增
			newFld.MgtFld = this.moMFlds.TargetMetaTable.MgtFields.Item(sKey);
			newFld.TargetFld = this.moMFlds.TargetMetaTable.MetaFields.Item(sKey);
			if (newFld.TargetFld != null) {
				newFld.Target = newFld.TargetFld.DBColumnName;
			}

			if (this.moMFlds.SourceDirectionExist) {
				newFld.SourceFld = this.moMFlds.SourceDirectionField;
			} else {
				newFld.Source = String.valueOf(this.moMFlds.SourceDirection.get()); // 调用动态值
			}
		}
	}

	/**
	 * Detail targets: normal mode inserts by select, update mode mirrors the document's pending
	 * changes in a rowset, and reserve mode deletes by the document filter.
	 */
	private void pGenDetail(BillMetaData oMetaData, BillMetaBillMgt billMgt, EnumMgtMode eMgtMode) throws Throwable {
		// 此类问题的思考路线
		// 1 首先绝对重点向引用时刻看齐, 偏离越多则安全系数越低, 依赖越多也就越不安全.
		// 2 着重分析数据流
		// 需要注意的是：迁移中如果存在迁入子表的情况，那么DBColumnName可能重复，因此不建议采用DBColumnName去处理

		if (eMgtMode == EnumMgtMode.emmNormal) // 新增
		{
			this.pGenDetailNormal(oMetaData, billMgt, false);
		} else if (eMgtMode == EnumMgtMode.emmUpdate) // 更新
		{
			this.pGenDetailUpdate();
		} else if (eMgtMode == EnumMgtMode.emmReserve) // 移除
		{
			// 过滤中必须包含BillID, 保证只移除当前单据的数据
			if (this.moData.getFilter().toLowerCase()
					.indexOf("BillID".toLowerCase()) == -1) {
				// The check is a case-insensitive substring search, so any filter text containing
				// billid passes.
				throw new BKError(12345, "", "wrong environments");
			}
			this.mtSQL.add("delete from " + this.moMFlds.TargetMetaTable.getTableName() + " where "
					+ this.moData.getFilter());
		}
	}

	/**
	 * 这个方法是只生成插入语句，因此其它方法重复执行此方法会有主键重复
	 * 
	 * @param oMetaData
	 * @param billMgt
	 * @param bRemigrate
	 * @throws Throwable
	 */
	private void pGenDetailNormal(BillMetaData oMetaData, BillMetaBillMgt billMgt, boolean bRemigrate)
			throws Throwable {
		// Inserts the mapped source columns into the target with one insert-select, filtered by
		// the full-rebuild conditions or by the document filter.
		this.pGenMgtDirectionField(); // 生成方向字段
		this.pGenMgtBillTypeField();

		// 更新数据
		// a) 更新源
		String sSourceFldsSQL = this.moMFlds.getSourceFldsSQL(this.context);
		String sWhere;
		if (bRemigrate) {
			sWhere = " where " + this.pGetReMigrateWhere(oMetaData, billMgt);
		} else {
			sWhere = " where " + this.pGetDataWhereClause();
		}

		String sql = "insert into " + this.moMFlds.getTargetTable() + " (" + this.moMFlds.getTargetFldsSQL()
				+ ") (" + "select " + sSourceFldsSQL + " from "
				+ this.moMFlds.getSourceTable(this.context.getEnumDBType()) + sWhere + ")";
		this.mtSQL.add(sql);
	}


	/**
	 * 如果出现更新和插入操作都在一个单据的情况，比如参照. 那么如果先删除后更新后新增的方案可以保证逻辑的处理问题,但是会造成顺序AUTOINCREMENT的丢失 如先删除后新增,那么就必然要非常细致的处理,实现时
	 * 1插入和更新区别开 但是要求记录集和数据库一致，实现麻烦，效果却未提高，因为一次vMaxAdoInsertLen限制还是不能一次 2不插入和更新区别开
	 * 但要严格记住修改前后的数据,视情况决定 没想到好办法
	 * 
	 * @throws Throwable
	 */
	private void pGenDetailUpdate() throws Throwable {
		// Builds a target rowset that mirrors the document's pending changes and lets the DB
		// manager turn it into SQL. Deleted source rows become deleted target rows keyed by
		// BillDtlID, and inserted rows carry current values. Changed rows first get the original
		// values, committed with bkUpdateRow, and then the current values.
		this.pGenMgtDirectionField(); // 生成方向字段
		this.pGenMgtBillTypeField();

		// 物件化的源头表可能是是主表也可能是子表，而目标表一定是子表
		// 保存数据, 处理新增和修改
		BKRowSet rstDst = this.moMFlds.getTargetMetaTableMin().adoRst(2);

		ArrayList<String> rowsetStatuses = new ArrayList<String>();
		Boolean bHeadChange = this.pSetDataCheckHeadChange(rowsetStatuses); // 记录状态并设置为新增状态
		BKRowSet rstSrc = this.moData.getRst(this.moMFlds.MigrateConfig.PrimeTableIndex);

		int lBillID;
		if (rstSrc != null) {
			rstSrc.setFilter("AdFilterPendingRecords");
			if (rstSrc.bkSize() != 0) {
				rstSrc.bkFirst();

				while (rstSrc.bkIsAfterLast() == false) {
					rstDst.bkInsertRow();

					if (rstSrc.rowDeleted()) {
						rstDst.bkUpdateObject("BillDtlID", rstSrc.bkGetOriginalValue("BillDtlID"));
						rstDst.bkUpdateRow();

						rstDst.bkDeleteRow();
					} else if (rstSrc.rowInserted()) {
						lBillID = rstSrc.bkGetInt("BillID");
						this.pGenDetailUpdateOneDtl(rstDst, false, lBillID);
					} else if (bHeadChange || rstSrc.rowUpdated()) {
						lBillID = rstSrc.bkGetInt("BillID");

						this.pGenDetailUpdateOneDtl(rstDst, true, lBillID); // 老数据
						rstDst.bkUpdateRow(); // 更新状态进入记录集

						this.pGenDetailUpdateOneDtl(rstDst, false, lBillID); // 新数据
					} else {
						assert (false); // 一定错
					}
					rstSrc.bkNext();
				}
			} else {
				// 没有待处理记录但表头有修改时, 处理全部记录
				rstSrc.setFilter("");
				// When there are no pending rows but a header table changed, every row is handled
				// as changed.
				if (bHeadChange && rstSrc.bkSize() > 0) {
					rstSrc.bkFirst();
					while (rstSrc.bkIsAfterLast() == false) {
						rstDst.bkInsertRow();

						lBillID = rstSrc.bkGetInt("BillID");
						this.pGenDetailUpdateOneDtl(rstDst, true, lBillID); // 老数据
						rstDst.bkUpdateRow(); // 更新状态进入记录集

						this.pGenDetailUpdateOneDtl(rstDst, false, lBillID); // 新数据
						rstSrc.bkNext();
					}
				}
			}
		}

		// b) 生成插入语句
		this.context.getDBM().genSQLs(rstDst, this.moMFlds.TargetMetaTable.getTableName(),
				this.mtSQL, true, null, null);
		this.pSetDataRestoreData(rowsetStatuses);
	}

	/**
	 * @param rstDst
	 * @param bOriginalValue
	 * @param lBillID
	 * @throws Throwable
	 */
	private void pGenDetailUpdateOneDtl(BKRowSet rstDst, boolean bOriginalValue, int lBillID) throws Throwable {
		// Copies every mapped value into the target row; when the value is null and the column is
		// already null, the column is left alone.
		for (int i = 0; i < this.moMFlds.count(); i++) {
			// 处理删除时都为NULL的情况
			if (this.pGetData(this.moMFlds.item(i), bOriginalValue, lBillID) == null
					&& rstDst.bkGetObject(this.moMFlds.item(Integer.valueOf(i)).TargetFld.DBColumnName) == null) {
				// nothing to do
			} else {
				rstDst.bkUpdateObject(this.moMFlds.item(Integer.valueOf(i)).TargetFld.DBColumnName,
						this.pGetData(this.moMFlds.item(Integer.valueOf(i)), bOriginalValue, lBillID));
			}
		}
	}

	/**
	 * Reads one mapped value for the current row. Constants go through convertValue; otherwise the
	 * value comes from the source rowset (original or current), narrowed to the same BillID on
	 * non-prime tables, and filter and cursor are restored afterwards. Returns null for an empty
	 * rowset.
	 */
	private Object pGetData(MBillMigrateField oMFld, boolean bOriginalValue, int lBillID) throws Throwable {
		Object pGetData = null;
		if (oMFld.SourceFld == null) {
			return convertValue(oMFld.Source, oMFld.TargetFld);
		}

		BKBookmark vBookMark = null;
		BKRowSet rstSrc = this.moData.getRst(oMFld.SourceFld.getDBLocation());

		// A cursor on the last row is not bookmarked and so is not restored.
		if (!rstSrc.bkIsLast()) {
			vBookMark = rstSrc.getBookMark(); // 需要记忆和还原指针位置
		}

		if (rstSrc.bkSize() > 0) {
			String sOldFilter = null;

			// 非主表时按BillID过滤
			if (oMFld.SourceFld.getDBLocation() != this.moMFlds.MigrateConfig.PrimeTableIndex) {
				sOldFilter = rstSrc.getstrFilter();
				rstSrc.setFilter("BillID" + "=" + lBillID);
			}

			if (bOriginalValue) {
				pGetData = rstSrc.bkGetOriginalValue(oMFld.SourceFld.DBColumnName);
			} else {
				pGetData = rstSrc.bkGetObject(oMFld.SourceFld.DBColumnName);
			}

			// 如果需要处理方向
			if (oMFld.MgtFld.IsDataField
					&& this.moMFlds.TargetMetaTable.TableType != EBillTableType.ebttBalance
					&& oMFld.MgtFld.IsDirectionAffect) {

				// Non-balance data fields affected by direction are negated, but only when a
				// direction column exists, and then when either the cached row direction or the
				// fixed source direction is the field's negative one.
				EBillTransDirection eNDV;

				eNDV = oMFld.MgtFld.NegativeDirectionValue;

				if (this.moMFlds.SourceDirectionExist)
				{
					if (this.mlDirectionCache == eNDV) {
						pGetData = VarUtil.toBigDecimal(pGetData).negate();
					} else if (this.moMFlds.SourceDirection == eNDV) {
						pGetData = VarUtil.toBigDecimal(pGetData).negate();
					}
				}
			}

			// 还原过滤和指针
			if (sOldFilter != null) {
				rstSrc.setFilter(sOldFilter);
			}

			if (vBookMark != null) // 需要记忆和还原指针位置
			{
				rstSrc.setBookMark(vBookMark); // 需要记忆和还原指针位置
			}

			// Reading a direction field refreshes the shared direction cache, which data fields
			// read after it in the same row then use.
			if (oMFld.MgtFld.IsDirectionField) {
				this.mlDirectionCache = EBillTransDirection.getObject(VariantConvertor.toInt(pGetData));
			}

			return pGetData;
		} else {
			return null;
		}
	}

	/**
	 * 每次调用前方向字段一定已经设置好
	 * 
	 * @param v
	 * @param oFld
	 * @return
	 * @throws BKError
	 */
	private static Object convertValue(Object v, BillMetaField oFld) throws BKError // 类型转换,注意类型精度处理
	{
		// Converts a mapped value to the Java type of the target field, and item-property fields
		// use their underlying type. For status, blank or non-numeric gives the delete status
		// constant and a number gives a Long. Item IDs and clusters become Long when numeric,
		// otherwise -1. Blank text becomes an empty string. Bool is parsed from boolean text,
		// otherwise false. Unknown types throw.
		EBillFieldType eFldType = oFld.FieldType;
		EBillFieldType eItemPropFldType = oFld.ItemPropFldType();

		// a) 段落处理，可能带属性字段
		@SuppressWarnings("unused")
		int lDecScale = oFld.DecScale; // 精度
		if (eFldType == EBillFieldType.ebftItemProp) {
			eFldType = eItemPropFldType;
		}

		// b) 类型处理
		if (eFldType == EBillFieldType.ebftAmount || eFldType == EBillFieldType.ebftMoney) {
			v = VarUtil.toBigDecimal(v);
		} else if (eFldType == EBillFieldType.ebftPrice || eFldType == EBillFieldType.ebftDecimal) {
			v = VarUtil.toBigDecimal(v);
		} else if (eFldType == EBillFieldType.ebftInt || eFldType == EBillFieldType.ebftBillType
				|| eFldType == EBillFieldType.ebftSelect // 将所有select当成int型处理
				|| eFldType == EBillFieldType.ebftRowNo || eFldType == EBillFieldType.ebftBillID
				|| eFldType == EBillFieldType.ebftBillDtlID) {
			v = VarUtil.toInt(v);
		} else if (eFldType == EBillFieldType.ebftStatus) {
			if (StringUtil.isBlankOrNull(v)) {
				v = DataConstant.LNG_STATUS_DELETE;
			} else

			if (StringUtil.isNumeric(v)) {
				v = new Long(v.toString());
				;
			} else {
				v = DataConstant.LNG_STATUS_DELETE;
			}

		} else if (eFldType == EBillFieldType.ebftItemID || eFldType == EBillFieldType.ebftCluster) {
			if (!StringUtil.isBlankOrNull(v) && StringUtil.isNumeric(v)) {
				v = new Long(v.toString());
			} else {
				v = -1; // 设定为负值
			}
		} else if (eFldType == EBillFieldType.ebftMultiItemID) {
			if (StringUtil.isBlankOrNull(v)) {
				v = "";
			} else {
				v = v.toString();
			}
		} else if (eFldType == EBillFieldType.ebftVarchar || eFldType == EBillFieldType.ebftAttachment
				|| eFldType == EBillFieldType.ebftMtlExProp
				|| eFldType == EBillFieldType.ebftGTree) {
			if (StringUtil.isBlankOrNull(v)) {
				v = "";
			} else {
				v = v.toString();
			}
		} else if (eFldType == EBillFieldType.ebftBool) {
			if (StringUtil.isBoolean(v)) {
				v = new Boolean(v.toString());
			} else {
				v = false;
			}
		} else if (eFldType == EBillFieldType.ebftDate || eFldType == EBillFieldType.ebftTimeStamp) // !!!注意ORACLE
		{
			// !!!注意 oracle 和 db2返回的可能是java.sql. Date, 通过上述处理,可以得到YYYY-MM-DD
			if (StringUtil.isBlankOrNull(v)) {
				v = null;
			} else if (StringUtil.isNumeric(v)) {
				v = DateUtil.getDate(v.toString(), "YYYY-MM-DD");
			} else if (StringUtil.isDate(v)) {
				v = DateUtil.getDate(v.toString(), "YYYY-MM-DD");
			} else {
				Pattern patt;
				// Other date text is parsed from its first ten characters when the first eleven
				// hold a four-two-two digit group ending at a word boundary, so a value with a
				// time part after a space still matches; otherwise the date becomes null.
				String regex = "\\d{4}\\-\\d{2}\\-\\d{2}\\b";
				patt = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
				Matcher matcher = patt.matcher(StringUtil.left(v.toString(), 11));
				if (matcher.find()) {
					v = DateUtil.getDate(StringUtil.left(v.toString(), 10), "YYYY-MM-DD");
				} else {
					v = null;
				}
			}
		} else {
			throw new BKError(12345, "", "迁移时数据转换时，类型未处理!");
		}
		return v;
	}

	/**
	 * 如果非主表有修改则返回为TRUE
	 * 
	 * @param rowsetStatuses
	 * @return
	 * @throws Throwable
	 */
	private boolean pSetDataCheckHeadChange(ArrayList<String> rowsetStatuses) throws Throwable // 记录状态并设置为新增状态
	{
		// 找到所有待处理数据
		int lCount = this.moMFlds.SourceMetaTable.GetTableCount();
		// Saves each table rowset's status, with null for a missing table so that table i stays at
		// index i-1. Each rowset is put into the state set by filter 0. Returns true when the
		// first row of any non-prime table is updated.
		boolean sRet = false;

		for (int i = 1; i <= lCount; i++) {
			BKRowSet moRst = this.moData.getRst(i);
			if (moRst != null)
			{
				rowsetStatuses.add(moRst.getRowSetStatus());
				moRst.setFilter("0"); // 保证是正常状态
				if (moRst.bkSize() > 0) {
					moRst.bkFirst();
					if (i != this.moMFlds.MigrateConfig.PrimeTableIndex) {
						sRet = sRet || moRst.rowUpdated();
					}
				}
			} else {
				rowsetStatuses.add(null);
			}
		}

		return sRet;

	}

	/**
	 * Restores the saved statuses by index, table i from entry i-1; it must follow
	 * pSetDataCheckHeadChange on the same document.
	 */
	private void pSetDataRestoreData(ArrayList<String> rowsetStatuses) throws SQLException {
		int lCount = this.moMFlds.SourceMetaTable.GetTableCount();
		for (int i = 1; i <= lCount; i++) {
			BKRowSet moRst = this.moData.getRst(i);
			if (moRst != null && rowsetStatuses.size() >= i) {
				moRst.setRowSetStatus(rowsetStatuses.get(i - 1));
			}
		}
	}

	/**
	 * 生成虚拟迁移表的取数语句
	 * 
	 * @param context
	 * @param oMgtTable
	 *            : 物件化配置的目标表
	 * @return
	 * @throws Throwable
	 */

	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	public HashMap<String, String> detailVirtualLoadDataSQLs(MBillContext context, BillMetaLinkedTable oMgtTable)
			throws Throwable {
		// For each config of a virtual detail table, builds the text target columns;select … from
		// … where …, keyed by the config key. Nothing is queued or run, and the field mapping is
		// released at the end.
		BillMetaData oMetaData = oMgtTable.getParentMetaData();

		this.pRelease();
		HashMap<String, String> col = new HashMap<String, String>();
		this.moMFlds = new MBillMigrateFields();
		this.moMFlds.TargetMetaTable = oMgtTable;
		MBillFormula oFormula = context.getMidExp();

		for (BillMetaBillMgt oMgt : oMgtTable.MetaBillMgts.values()) {
			this.moMFlds.SourceMetaTable = oMetaData.MetaTables.Item(oMgt.SrcBillKey).getLinkedTable();
			this.moMFlds.MigrateConfig = oMgt;
			this.moMFlds.analysis(context.getEnv());

			this.pGenMgtDirectionField(); // 生成方向字段
			this.pGenMgtBillTypeField();

			// 更新数据
			// a) 更新源
			String sSourceFldSQL = this.moMFlds.getSourceFldsSQL(context);

			String sTgtFldsSQL = this.moMFlds.getTargetFldsSQL();
			String sWhere = this.pGetReMigrateWhere(oMetaData, oMgt);
			String sMgtFilter = oMgt.getMgtFilter();

			// 使用公式解析
			if (BillNormal.IsFormula(sMgtFilter)) {
				// A formula filter is evaluated without its first character.
				sMgtFilter = oFormula.evaluateString(StringUtil.mid(sMgtFilter, 1), "计算虚拟迁移表的条件");
			}

			// " and " is inserted only when both parts are present, and " where " only when the
			// result is not empty.
			sWhere = sWhere + ((sWhere.length() == 0) || (sMgtFilter.length() == 0) ? "" : " and ")
					+ sMgtFilter;
			sWhere = (sWhere.length() > 0) ? " where " + sWhere : "";

			col.put(oMgt.Key, sTgtFldsSQL + ";" + "select " + sSourceFldSQL + " from "
					+ this.moMFlds.getSourceTable(context.getEnumDBType()) + sWhere);
		}
		this.pRelease();

		return col;
	}

	/**
	 * 状态的物件化修改
	 * 
	 * @param oBillDoc
	 * @param nFromStatus
	 * @param nToStatus
	 * @throws Throwable
	 */
	public void convertStatusMigrate(MBillContext context, BillDocument oBillDoc, Integer nFromStatus, Integer nToStatus)
			throws Throwable {
		// Re-applies every table migrated from this bill for a status change from nFromStatus to
		// nToStatus; each config's mode follows from the two statuses.
		BillMetaData oMetaData = context.getBillMetaData();
		BillMetaLinkedTable oTable = oBillDoc.getMetaTable();

		ArrayList<BillMetaLinkedTable> aoMgtTable = new ArrayList<BillMetaLinkedTable>();
		int nCount = 0;

		nCount = context.getBillMetaData().getMigrateTbls(oTable.Key, aoMgtTable);
		for (int i = 0; i < nCount; i++) {
			BillMetaLinkedTable table = aoMgtTable.get(i);
			DebugUtil.debug(">正在迁移:" + table.Key + "," + table.Caption);
			this.pOneMigrate(context, oMetaData, null, oBillDoc, aoMgtTable.get(i), nFromStatus, nToStatus);
		}
	}

	/**
	 * Original value of the status field, or 0 when the bill has no workflow.
	 */
	public static Integer getOldStatus(BillDocument billDoc) throws Throwable {
		int nOldStatus = 0;

		BillMetaWorkFlow oMetaWorkFlow = billDoc.getMetaTable().MetaWorkFlow;
		if (oMetaWorkFlow != null) {
			String sStatusFldKey = oMetaWorkFlow.StatusFieldKey;
			nOldStatus = VarUtil.toInt(billDoc.GetFieldValueByKey(sStatusFldKey, true));
		}
		return nOldStatus;
	}

	/**
	 * Current value of the status field, or 0 when the bill has no workflow.
	 */
	public static Integer getNewStatus(BillDocument billDoc) throws Throwable {
		int nNewStatus = 0;

		BillMetaWorkFlow oMetaWorkFlow = billDoc.getMetaTable().MetaWorkFlow;
		if (oMetaWorkFlow != null) {
			String sStatusFldKey = oMetaWorkFlow.StatusFieldKey;
			nNewStatus = VarUtil.toInt(billDoc.GetFieldValueByKey(sStatusFldKey, false));
		}
		return nNewStatus;
	}

	/**
	 * A config applies when its stateValue is at most the status; stateValue 3 applies at 3 and 5
	 * but not at 2.
	 */
	private static boolean matchStatus(BillMetaBillMgt billMgt, Integer status) {
		return billMgt.stateValue <= status;
	}

	/**
	 * 删除单据时移除物件化数据
	 */

	public void deleteObjectMigrate(MBillContext context, BillDocument srcData) throws Throwable{
		// Removes object-table data for a deleted bill. It reads the status from the context's
		// bill document, where null or non-numeric gives 0, and runs reserve mode on every
		// non-virtual object table fed by that bill.
		BillDocument oBillDoc = context.getBillDoc();
		BillMetaLinkedTable oTable = oBillDoc.getMetaTable();
		String sStatusKey = oTable.MetaWorkFlow.StatusFieldKey;
		Object oStatus = oBillDoc.GetFieldValueByKey(sStatusKey);
		int lOldStatus = oStatus == null?0:StringUtil.isNumeric(oStatus)?VariantConvertor.toInt(oStatus):0;
		
		BillMetaData oMetaData = context.getBillMetaData();		
		for(BillMetaTable oMgtTable : context.getBillMetaData().MetaMgts.values()) {
			// 虚拟表不进行物件化处理
			if(oMgtTable.TableType != EBillTableType.ebttDetailVirtual 
					&& oMgtTable.getLinkedTable().MetaBillMgts != null && oMgtTable.getLinkedTable().MetaBillMgts.existSrcBillKey(oTable.Key))
				pOneDeleteMigrate(context, oMetaData, oBillDoc, oMgtTable.getLinkedTable(), lOldStatus);
		}
	}
	
	/**
	 * Runs reserve mode for each config the old status had reached; unlike pOneMigrate, it leaves
	 * the mapping and document set afterwards.
	 */
	private void pOneDeleteMigrate(MBillContext context, BillMetaData oMetaData,BillDocument oSrcData,
			BillMetaLinkedTable oDstTable, Integer oldStatus) throws Throwable{
		this.context = context;
		this.ensureSQLSet(context);
		moData = oSrcData;
		for (BillMetaBillMgt oBillMgt : oDstTable.MetaBillMgts.values())
		{
			boolean needMgt = matchStatus(oBillMgt,oldStatus);
			if( needMgt ) {
				this.pGenerateOneMgtSQL(oMetaData, oDstTable, oBillMgt, EnumMgtMode.emmReserve);
			}
		}
	}
	
	/**
	 * Maps the config's status name to its value, or -9999 when the name is not found.
	 */
	private int getMgtStatus(BillMetaData oMetaData, BillMetaBillMgt billMgt) {
		// 状态范围, 找不到状态时为-9999
		int mgtStatus = -9999;
		String sMgtStatus = billMgt.Statuses;
		if (oMetaData.getStatusCollection().exists(sMgtStatus)) {
			mgtStatus = oMetaData.getStatusCollection().Item(sMgtStatus).Value;
		}
		return mgtStatus;
	}
	
	/**
	 * 标准化重迁移流程: 1 删除并重建表 2 构造字段 3 构造条件语句 4 构造插入语句 5 释放资源
	 * 
	 * @param ctext
	 * @param sTableKey
	 * @return
	 * @throws Throwable
	 */
	@SuppressWarnings("unchecked")
	public String[] ReMigrate(MBillContext ctext, String sTableKey) throws Throwable {
		// Rebuilds an object table from scratch and returns the statements as text without running
		// them: drop, recreate (with period table and default index for balance and period-sum
		// tables), repopulate per config, then type-specific finishing steps. The given context
		// replaces the instance's for the call and is put back after success; the batch's
		// ensure-capacity flag is cleared during the call and set again in finally.
		MBillContext oold = this.context;
		this.context = ctext;

		this.pRelease(); // 重置
		this.ensureSQLSet(ctext);// 重置

		String sSQL = null;
		DBManager dbm = context.getDBM();
		EnumDBType eDBType = dbm.getEnumDBType();

		BillMetaLinkedTable oTable = context.getMetaTable(sTableKey);
		BillMetaData oMetaData = oTable.getParentMetaData();
		EBillTableType eTableType = oTable.TableType; // 表类型

		// 1 删除表
		sSQL = "drop table " + oTable.TableName(Integer.valueOf(oTable.GetTableCount()));
		mtSQL.setEnsureCapacity(false);

		String[] result = null;
		try {
			mtSQL.add(sSQL);

			// 2 重建期间表
			int index = oTable.GetTableCount();
			// Only balance and period-sum tables have a period table, and it is dropped and
			// recreated only when DBCreator returns SQL for it.
			if ((eTableType == EBillTableType.ebttBalance)
					|| (eTableType == EBillTableType.ebttPeriodSum)) {
				String newPeriodSQL = DBCreator.CreatePeriodTableSQL(dbm, oTable, index);
				if (!StringUtil.isBlankOrNull(newPeriodSQL)) {
					sSQL = "drop table " + oTable.getBalancePeriodTableName();

					mtSQL.add(sSQL);
					mtSQL.add(newPeriodSQL);
				}
			}

			// 重新建立表及字段
			sSQL = DBCreator.CreateTableSQL(dbm, oTable, index);
			mtSQL.add(sSQL);

			// 3 创建余额表默认索引
			if ((eTableType == EBillTableType.ebttBalance)
					|| (eTableType == EBillTableType.ebttPeriodSum)) {
				sSQL = DBCreator.CreateBalanceDefaultIndex(dbm, oTable);
				mtSQL.add(sSQL);
			}

			// 4 循环生成物件表的语句并添加到全局DBCommands
			moMFlds = new MBillMigrateFields();
			moMFlds.TargetMetaTable = oTable;
			for (BillMetaBillMgt oMgt : oTable.MetaBillMgts.values()) {
				// 建立物件化
				if (!oMetaData.MetaTables.exists(oMgt.SrcBillKey)) {
					// Configs whose source table is not in the metadata are skipped.
					continue;
				}

				moMFlds.SourceMetaTable = oMetaData.MetaTables.Item(oMgt.SrcBillKey).getLinkedTable();
				moMFlds.MigrateConfig = oMgt;
				moMFlds.analysis(context.getEnv());

				// 数据更新
				if (eTableType == EBillTableType.ebttDetail) {
					pGenDetailNormal(oMetaData, oMgt, true); // 生成所有子表数据
				} else if (eTableType == EBillTableType.ebttSum) {
					pGenSumAll(oMetaData, oMgt);
				} else if (eTableType == EBillTableType.ebttBalance) {
					this.pGenBalanceAll(oMetaData, oMgt, eDBType);
				} else if (eTableType == EBillTableType.ebttDetailVirtual) {
					pGenDetailNormal(oMetaData, oMgt, true); // 生成所有子表数据
				} else if (eTableType == EBillTableType.ebttPeriodSum) {
					int mgtStatus = getMgtStatus(oMetaData, oMgt);
					MBillMigratePeriodSum.reMigrate(ctext, oMgt, mgtStatus, this.mtSQL);
				}
			}

			// 5 期间表其它数据更新, 必须放在数据生成之后
			if (eTableType == EBillTableType.ebttBalance) {
				// These steps work on the repopulated data, so they come after the loop.
				this.pReMigrateBalancePeriod(eDBType);
			} else if (eTableType == EBillTableType.ebttSum) {
				this.pGenIndexSql();
			} else if (eTableType == EBillTableType.ebttPeriodSum) {
				this.pCreatePeriodSumSql(ctext.getDBM());
			}

			// 6 释放中间量并生成SQL语句
			this.pRelease();
			this.context = oold;
			// The SQL text is taken out and the batch cleared, so no statements remain for a later
			// pDoJob.
			result = this.mtSQL.toSqlArray();
			this.mtSQL.clear();
		} finally {
			//恢复
			this.mtSQL.setEnsureCapacity(true);
		}

		return result;
	}

	/**
	 * 重迁移后更新余额表期末数据并写入期间表
	 * 
	 * @param eDBType
	 * @throws Throwable
	 */
	private void pReMigrateBalancePeriod(EnumDBType eDBType) throws Throwable {
		// Sets each end column from the rebuilt movement, split amt as amt_e=amt_i-amt_o and plain
		// qty as qty_e=qty. It then writes into the period table, per period group, the earliest
		// period in the target table; a period-group list longer than one character means at least
		// one group field exists.
		String sCol = "";
		String sLeft = "";
		String sRight = "";
		String sOraUpdate = "";
		String sPrdGrp = "";

		for (MBillMigrateField oMFld : this.moMFlds.DataFlds) {
			sCol = oMFld.Target;
			sLeft = sLeft + "," + sCol + "_e";
			sRight = sRight
					+ ","
					+ sCol
					+ (oMFld.MgtFld.IsDirectionApart ? ("_i" + "-" + sCol + "_o")
							: "");

			sOraUpdate = sOraUpdate
					+ ","
					+ sCol
					+ "_e"
					+ "="
					+ sCol
					+ (oMFld.MgtFld.IsDirectionApart ? ("_i" + "-" + sCol + "_o")
							: "");
		}

		for (MBillMigrateField oMFld : this.moMFlds.values()) {
			if (oMFld.MgtFld.IsPeriodGroupField) {
				sPrdGrp = sPrdGrp + "," + oMFld.Target;
			}
		}

		String sSQL = "";
		String[] asLeft = null;
		String[] asRight = null;

		if (eDBType == EnumDBType.edbtDB2) {
			// 修改期末余额
			this.mtSQL.add("update " + this.moMFlds.getTargetTable() + " set " + "("
					+ StringUtil.mid(sLeft, 1) + ")=" + "(" + StringUtil.mid(sRight, 1) + ")");
		} else if (eDBType == EnumDBType.edbtSQLServer || eDBType == EnumDBType.edbtMySQL
				|| eDBType == EnumDBType.edbtOracle) {
			asLeft = StringUtil.split(StringUtil.mid(sLeft, 1), ",");
			asRight = StringUtil.split(StringUtil.mid(sRight, 1), ",");

			for (int i = 0; i < asLeft.length; i++) {
				sSQL = sSQL + "," + asLeft[i] + "=" + asRight[i];
			}
			this.mtSQL.add("update " + this.moMFlds.getTargetTable() + " set " + StringUtil.mid(sSQL, 1));
		} else {
			throw new BKError(12345, "MBillMigrate_pReMigrateBalancePeriod", "当前方法不支持该数据库类型");
		}

		// 按期间分组字段写入最小期间
		if (sPrdGrp.length() > 1) {
			sPrdGrp = StringUtil.mid(sPrdGrp, 1);
			this.mtSQL.add("insert into " + this.moMFlds.TargetMetaTable.getBalancePeriodTableName() + " ("
					+ sPrdGrp + "," + this.moMFlds.Period.Target + ") " + "select " + sPrdGrp + ",min("
					+ this.moMFlds.Period.Target + ") from " + this.moMFlds.getTargetTable() + " group by "
					+ sPrdGrp);
		}
	}

	/**
	 * 汇总表的索引处理
	 */
	private void pGenIndexSql() {
		// 规则: 索引名为idex_元数据key(前13位)
		String sGroup = "";
		// Creates one index over the non-period group columns, with period group and period added
		// for balance tables, named idex_ plus the first 13 characters of the table key; key
		// SalesSummaryByItem gives idex_SalesSummaryB.
		String sIdxName = "";
		if (this.moMFlds.TargetMetaTable.TableType == EBillTableType.ebttBalance) {
			sGroup = "," + this.moMFlds.balPrdGrpFlds();
			sGroup = sGroup + "," + this.moMFlds.Period.Target;
		}

		for (MBillMigrateField oMgtFld : this.moMFlds.GrpFlds) {
			if (!(oMgtFld.MgtFld.IsPeriodField || oMgtFld.MgtFld.IsPeriodGroupField)) {
				sGroup = sGroup + "," + oMgtFld.Target;
			}
		}
		sGroup = StringUtil.mid(sGroup, 1);
		sIdxName = "idex_" + StringUtil.left(this.moMFlds.TargetMetaTable.Key, 13);
		this.mtSQL.add("Create index " + sIdxName + " on " + this.moMFlds.getTargetTable() + "("
				+ sGroup + ")");
	}

	/**
	 * Gives period-sum rows a unique PeriodSum_ID. On DB2 and Oracle the sequence is created when
	 * the catalogue lacks it and is assigned to every row; SQL Server, MySQL and Sybase get no
	 * assignment here, and other types throw. A unique index on PeriodSum_ID follows for every
	 * supported type.
	 */
	private void pCreatePeriodSumSql(DBManager dbm) throws Throwable {
		String sPeriodSumTable = this.moMFlds.getTargetTable();
		String sSQL = "";
		BKRowSet rst = null;
		if (dbm.getDBType() == EnumDBType.edbtDB2_V) {
			sSQL = "select SEQNAME  from sysibm.syssequences where seqname='PERIODSUM_SEQUENCE'";
			rst = dbm.getResultSet(sSQL);

			if (rst.bkSize() < 1) {
				sSQL = "CREATE SEQUENCE PERIODSUM_SEQUENCE START WITH 1 INCREMENT BY 1";
				this.mtSQL.add(sSQL);
			}
			sSQL = "UPDATE " + sPeriodSumTable + " set PeriodSum_ID = NEXTVAL FOR PERIODSUM_SEQUENCE";
			this.mtSQL.add(sSQL);
		} else if (dbm.getDBType() == EnumDBType.edbtOracle_V) {
			sSQL = "select SEQUENCE_NAME from user_sequences where sequence_name = 'PERIODSUM_SEQUENCE'";
			rst = dbm.getResultSet(sSQL);

			if (rst.bkSize() < 1) {
				sSQL = "CREATE SEQUENCE PERIODSUM_SEQUENCE START WITH 1 INCREMENT BY 1";
				this.mtSQL.add(sSQL);
			}
			sSQL = "UPDATE " + sPeriodSumTable + " set PeriodSum_ID = PERIODSUM_SEQUENCE.nextval";
			this.mtSQL.add(sSQL);
		} else if (dbm.getDBType() != EnumDBType.edbtSQLServer_V && dbm.getDBType() != EnumDBType.edbtMySQL_V && dbm.getDBType() != EnumDBType.edbtSybase_V) {
			throw new BKError(12345, null, "期间汇总迁移表支持主键字段在该类型数据库下还未处理!");
		}
		String sIndexName = DBCreator.getIndexName(dbm, sPeriodSumTable);
		sSQL = "Create UNIQUE INDEX " + sIndexName + " on " + sPeriodSumTable + "(PeriodSum_ID)";
		this.mtSQL.add(sSQL);
	}
}
