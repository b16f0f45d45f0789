/*
 * Creates missing database tables, adds missing columns to existing ones, and keeps dictionary
 * trees stored as nested sets (tleft, tright, LEVEL, ParentID) consistent as rows are inserted,
 * moved or deleted. tableErrHandle splits the requested names into missing and existing tables.
 * pCreateTableSQL turns the missing ones into CREATE, index, primary-key and default-row
 * statements; pAppendFldSQL turns the existing ones into column-adding statements. pDelete picks a
 * logical or physical delete, and genMaintainSQLs walks a changed rowset, queuing
 * interval-shifting UPDATEs in a DBCommands batch that runs after each row. Each tree change is
 * also logged in scm_itemmaintain. Every helper reads the IContext field, and the correctCount
 * counter is shared by both schema paths.
 */
package com.vellelia.myerp.mid.db;

import com.vellelia.myerp.billmeta.BillMetaCreateSql;
import com.vellelia.myerp.billmeta.BillMetaCreateSqlCollection;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.SysTreeData;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.sql.PrepareLine;
import com.vellelia.myerp.common.sql.PrepareSet;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMItemDBProcess.CDBRights;
import com.vellelia.myerp.mid.BKMItemDBProcess.CForItemService;
import com.vellelia.myerp.mid.BKMRight.BKMRight;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidBiz.MAuditMng;
import com.vellelia.myerp.mid.BillMidBiz.MLogMng;
import com.vellelia.myerp.mid.BillMidBiz.MMessage;
import com.vellelia.myerp.mid.BillMidLib.MBillCommon;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;
import com.vellelia.myerp.mid.BillMidLib.MBillSequence;
import com.vellelia.myerp.mid.BillMidLib.MDataProcess;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.createindex.ModCreateIndex;
import com.vellelia.myerp.mid.createpk.CreatePrimaryKey;
import com.vellelia.myerp.mid.dispatch.TransUtil;
import com.vellelia.myerp.presentation.plan.mid.MapPresentation;
import com.vellelia.myerp.workflow.mid.init.MapWorkflow;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.sql.rowset.RowSetMetaDataImpl;

public class DBMaintainer {

	/**
	 * Supplies the DB manager, bill metadata, environment and expression evaluator. Every getter
	 * below dereferences it without a null check, so it must be set before any other method runs.
	 */
	private IContext context = null;

	/**
	 * Leaves the context null; setIContext has to be called before this instance is used.
	 */
	public DBMaintainer() {
	}

	public DBMaintainer(IContext context) {
		this.context = context;
	}

	private IContext getContext() {
		return this.context;
	}

	public void setIContext(IContext context) {
		this.context = context;
	}

	/**
	 * The wrappers from here down ask the context for the DB manager or metadata on every call
	 * instead of caching it, so a context replaced through setIContext takes effect on the next
	 * call.
	 */
	private EnumDBType getEnumDBType() {
		return this.context.getEnumDBType();
	}

	private int getDBType() {
		return this.context.getDBType();
	}

	private Env getEnv() {
		return this.context.getEnv();
	}

	private BillMetaData getBillMetaData() throws Throwable {
		return this.context.getBillMetaData();
	}

	private IExpEvaluate getMidExp() throws Throwable {
		return this.context.getMidExp();
	}

	private IDBManager getDBM() throws Throwable {
		return this.context.getDBM();
	}

	private BKRowSet getResultSet(String sql) throws Throwable {
		return this.getDBM().getResultSet(sql);
	}

	private String SQLLeftFunc(String str, String left) throws Throwable {
		return this.getDBM().SQLLeftFunc(str, left);
	}

	private String SQLLengthFunc(String str) throws Throwable {
		return this.getDBM().SQLLengthFunc(str);
	}

	private String SQLCurrentTimeStamp(boolean withTime) throws Throwable {
		return this.getDBM().SQLCurrentTimeStamp(withTime);
	}

	private String SQLForDeleteByID(BillMetaTablePropItem oSerTable, Integer lID) throws Throwable {
		return this.getDBM().SQLForDeleteByID(oSerTable, lID);
	}

	private String SQLForOpenByID(BillMetaTablePropItem oSerTable, Integer lID) throws Throwable {
		return this.getDBM().SQLForOpenByID(oSerTable, lID);
	}

	private String SQLFormatName(String columnName) throws Throwable {
		return this.getDBM().SQLFormatName(columnName);
	}

	private String getValidateTablesSQL(IDBManager dbm, String[] tableNames) throws Throwable {
		return dbm.getValidateTablesSQL(tableNames);
	}

	private void getDBTableFields(IDBManager dbm, RefParameter<String[]> asExistTbl, RefParameter<String[]> asFlds) throws Throwable {
		dbm.getDBTableFields(asExistTbl, asFlds);
	}

	private void alterTable(IDBManager dbm, String tableName, String addColumnSQL) throws Throwable {
		dbm.alterTable(tableName, addColumnSQL);
	}

	private void executeUpdate(IDBManager dbm, String sql) throws Throwable {
		dbm.executeUpdate(sql);
	}

	// 转义SQL字符串常量中的特殊字符
	private String escapeLiteral(String value) {
		// A null value stays null. For MySQL, backslashes are doubled as well, because MySQL
		// treats them as escapes inside quoted literals. Every single quote is then doubled, so
		// O'Neil becomes O''Neil and the text stays one literal when placed between quotes.
		if (value == null)
			return null;
		String s = value;
		if (this.getEnumDBType() == EnumDBType.edbtMySQL)
			s = s.replace("\\", "\\\\");
		return s.replace("'", "''");
	}
	

	// 创建视图
	private boolean getCreateTableSQL_pCreateViewSQL(String asTblName, ArrayList<String> colTabs,
			ArrayList<String> colSqls) throws Throwable {
		// Scans the stored create-SQL entries in order, matching keys case-insensitively. The
		// first match adds one name/SQL pair and ends the search; false tells the caller that no
		// stored SQL exists for this name.
		DebugUtil.debug(">pCreateViewSQL.EBillTableType.ebttView:" + asTblName);
		BillMetaCreateSqlCollection coll = this.getBillMetaData().MetaCreateSqlCollection;
		for (int i = 0; i < coll.Count(); i++) {
			BillMetaCreateSql item = coll.Item(i);
			if (asTblName.equalsIgnoreCase(item.getKey())) {
				String sql = item.TableSQL(this.getEnumDBType());
				colTabs.add(asTblName);
				colSqls.add(sql);
				DebugUtil.debug(">pCreateViewSQL.asTblName=" + asTblName + ",sql=" + sql);
				return true;
			} // if
		} // for
		return false;
	}

	// 创建系统表
	private boolean getCreateTableSQL_pCreateTableSQL(BillMetaData oMetaData, String asTblName,
			ArrayList<String> colTabs, ArrayList<String> colSqls) {
		// Reached only after createEtcTable has confirmed with exists that an entry for this name
		// is present.
		BillMetaCreateSql oMetaCreateSql = oMetaData.MetaCreateSqlCollection.Item(asTblName);
		String strSql = oMetaCreateSql.TableSQL(this.getEnumDBType());
		// For Oracle the text is rewritten with case-sensitive regexes: each "integer" becomes
		// "number", and each "varchar" not already followed by 2 becomes "varchar2". So
		// varchar(50) becomes varchar2(50), while varchar2(50) is left as it is.
		if (this.getEnumDBType() == EnumDBType.edbtOracle) {
			strSql = strSql.replaceAll("integer", "number");
			strSql = strSql.replaceAll("varchar(?!2)", "varchar2");
		}
		colTabs.add(asTblName);
		colSqls.add(strSql);
		return true;
	}

	// 创建余额表
	private boolean getCreateTableSQL_pCreateBalSQL(IContext subContext, BillMetaLinkedTable oTbl, String asTblName,
			ArrayList<String> colTabs, ArrayList<String> colSqls) throws Throwable {
		// The table at the highest index, GetTableCount, is the one treated as the balance table,
		// and the same index is passed to DBCreator to build its SQL.
		int tableCount = oTbl.GetTableCount();
		String tableName = oTbl.TableName(tableCount);
		// Either the balance table name or its period table name is accepted. Asking for just the
		// period table therefore still emits the whole set in order: balance table, period table,
		// default index and any period-sum statements.
		if (!(asTblName.equalsIgnoreCase(tableName) || asTblName.equalsIgnoreCase(oTbl.getBalancePeriodTableName()))) {
			return false;
		}

		DebugUtil.debug(">EBillTableType.ebttBalance:" + tableName);
		colTabs.add(tableName);
		colSqls.add(DBCreator.CreateTableSQL(subContext.getDBM(), oTbl, tableCount));

		// 期间余额表
		String periodTableSQL = DBCreator.CreatePeriodTableSQL(subContext.getDBM(), oTbl, tableCount);
		// A null from CreatePeriodTableSQL means no period table is produced, so nothing is added
		// for it.
		if (periodTableSQL != null) {
			colTabs.add(oTbl.getBalancePeriodTableName());
			colSqls.add(periodTableSQL);
		}

		// 余额表索引
		colTabs.add(oTbl.getBalanceIndexTableName());
		// The index statement is registered under its own index name so it stays in the same
		// ordered lists and runs after the CREATE of the table it indexes.
		colSqls.add(DBCreator.CreateBalanceDefaultIndex(subContext.getDBM(), oTbl));

		// 期末累计
		if (oTbl.TableType == EBillTableType.ebttPeriodSum) {
			// createPeriodSumSqlEx appends its name/SQL pairs to the same lists, after the balance
			// index.
			DBCreator.createPeriodSumSqlEx(subContext, tableName, colTabs, colSqls);
		}
		return true;
	}

	// 创建单据、字典等基础表
	private boolean getCreateTableSQL_pCreateMainSQL(IContext subContext, BillMetaLinkedTable oTbl, String asTblName,
			ArrayList<String> colTabs, ArrayList<String> colSqls) throws Throwable {
		IDBManager dbm = subContext.getDBM();
		// Table indexes are 1-based, running from 1 to GetTableCount. When a configured name is a
		// formula (per BillNormal.IsFormula), its TableNameAlias is compared instead, so such a
		// table is requested by its alias.
		for (int i = 1; i <= oTbl.GetTableCount(); i++) {
			String tableName = oTbl.TableName(i);
			if (BillNormal.IsFormula(tableName)) {
				tableName = oTbl.getTablePropItem(i).TableNameAlias;
			}
			if (!asTblName.equalsIgnoreCase(tableName))
				continue;

			DebugUtil.debug(">EBillTableType.ebttBill/ebttDetail/ebttSum/ebttOther:" + tableName);
			// A name already emitted in this run stops the search and returns false, so no second
			// CREATE is produced for the same table.
			if (colTabs.contains(tableName))
				break;

			colTabs.add(tableName);
			colSqls.add(DBCreator.CreateTableSQL(dbm, oTbl, i));
			return true;
		}
		return false;
	}

	// 创建其他的表
	private boolean createEtcTable(IContext subContext, BillMetaData oMetaData, String tblName,
			ArrayList<String> colSqls, ArrayList<String> colTabs) {
		// Handles names that exist only as stored create-SQL entries. Returns true once a name/SQL
		// pair has been appended and false when no entry has that key.
		boolean bHasCreated = false;

		if (!bHasCreated) {
			if (oMetaData.MetaCreateSqlCollection.exists(tblName)) {
				bHasCreated = getCreateTableSQL_pCreateTableSQL(oMetaData, tblName, colTabs, colSqls);
				if (bHasCreated)
					return true;
			}
		}
		return false;
	}

	// 拼接追加字段SQL
	private void pAppendFldSQL(IDBManager dbm, RefParameter<String[]> asTblNames, RefParameter<String[]> asFlds, RefParameter<String[]> asSqls,
			ArrayList<String> asAddFldSqlEx) throws Throwable {
		// asTblNames, asFlds and asSqls are parallel arrays. Slot i of asFlds holds the current
		// column list of existing table i. When table i needs new columns, slot i of asSqls
		// receives the column-adding SQL and slot i of asFlds receives the list that
		// checkTableFields left in asFld.
		DebugUtil.debug(">pAppendFldSQL.start");
		BillMetaData oMetaData = this.getBillMetaData();
		EBillTableType eTblType = null;
		String sql;
		BillMetaTable metaTbl;

		boolean bHasAppended = false;
		for (int i = 0; i < asTblNames.refValue.length; i++) {
			String tableName = asTblNames.refValue[i];
			for (BillMetaTable item : oMetaData.MetaTables.values()) {
				metaTbl = item;
				// SPM.hasMetaTable decides whether this metadata table owns the physical name.
				// Several metadata tables may be scanned before one matches.
				if (!SPM.hasMetaTable(metaTbl, tableName))
					continue;

				eTblType = metaTbl.TableType;

				/** 基础表的创建，搜索创建函数：pCreateTableSQL **/
				RefParameter<String> asFld = new RefParameter<String>(asFlds.refValue[i]);
				// Only these eight table types are compared against the database columns. View,
				// report, hook, virtual-detail and multi-dictionary types are skipped here.
				if (eTblType.equals(EBillTableType.ebttBill) //单据主表
						|| eTblType.equals(EBillTableType.ebttDetail) //单据从表
						|| eTblType.equals(EBillTableType.ebttSum) //合计表
						|| eTblType.equals(EBillTableType.ebttOther) //附根表
						|| eTblType.equals(EBillTableType.ebttBalance) //余额表
						|| eTblType.equals(EBillTableType.ebttPeriodSum) //期末累计
						|| eTblType.equals(EBillTableType.ebttDictionary) //树表、字典（编码表）
						|| eTblType.equals(EBillTableType.ebttMultiBill) //多张单据合并输出表
				) {
					// A blank result means nothing needs adding, and the scan goes on to further
					// metadata tables. checkTableFields may also push standalone statements into
					// asAddFldSqlEx, which tableErrHandle runs after all the ALTERs.
					sql = DBCreator.checkTableFields(dbm, metaTbl.getLinkedTable(), tableName, asFld, asAddFldSqlEx);
					if (!StringUtil.isBlankOrNull(sql)) {
						asSqls.refValue[i] = sql;
						asFlds.refValue[i] = asFld.refValue;
						bHasAppended = true;
						break;
					}
				}
			} // for
		} // for

		// 如果字段没有发生变化，那么就需要进一步地验证
		if (bHasAppended == false) {
			// When no table got any column SQL, correctCount grows by one. The counter is shared
			// with pCreateTableSQL and is not reset on success. The 22nd fruitless pass since the
			// last reset (count 21 > 20) resets it to 0 and throws a BKError listing the names
			// joined by ';', for example A;B.
			if (this.correctCount > 20) {
				this.correctCount = 0;
				String tableNames = StringUtil.join(asTblNames.refValue, ";");
				throw new BKError(12345, null, "!创建表过程中，发现某些表的追加字段配置不存在 #" + tableNames + "#");
			}
			this.correctCount++;
		}

		DebugUtil.debug(">pAppendFldSQL.end.");
	}

	/**
	 * Counts fruitless create or append passes on this instance across calls. It is read,
	 * incremented and reset only by pAppendFldSQL and pCreateTableSQL.
	 */
	private int correctCount = 0;

	/**
	 * Each recognised system-table name calls its module's init(subContext) and records the name
	 * in colTabs. Only SCM_DESCRIPTION also supplies SQL in colSqls. Returning true tells
	 * pCreateTableSQL that this name is finished; false lets the caller go on to its later
	 * strategies.
	 */
	private boolean pCreateSystable(IContext subContext, String tblName, ArrayList<String> colSqls,
			ArrayList<String> colTabs) throws Throwable {
		/** 系统表创建时，由各模块自行初始化，并登记到 colTabs **/
		if ("SCM_AttachMent".equalsIgnoreCase(tblName)) {
			// When the attachment or map-relation metadata is missing, it is first registered
			// through MBillCommon and false is returned, so the caller's later steps still run for
			// this name. When the metadata already exists, these blocks do nothing and the checks
			// go on.
			BillMetaData oMetaData = this.getBillMetaData();
			if (!oMetaData.MetaOtherTables.exists(tblName)) {
				MBillCommon.addAttachMentConfig(oMetaData);
				colTabs.add(tblName);
				return false;
			}
		}
		if ("SCM_MapRelation".equalsIgnoreCase(tblName)) {
			BillMetaData oMetaData = this.getBillMetaData();
			if (!oMetaData.MetaOtherTables.exists(tblName)) {
				MBillCommon.addMapRelationConfig(oMetaData);
				colTabs.add(tblName);
				return false;
			}
		}
		if ("SCM_DataProcessHistory".equalsIgnoreCase(tblName)) {
			MDataProcess.init(subContext);
			colTabs.add(tblName);
			return true;
		}

		if ("SCM_DESCRIPTION".equalsIgnoreCase(tblName)) {
			// Built inline here rather than from metadata. For MySQL, ENGINE=InnoDB is appended
			// right after the closing parenthesis.
			String sCreateSql = "create table SCM_Description(ID integer, description varchar(400))";
			if (this.getEnumDBType() == EnumDBType.edbtMySQL)
				sCreateSql += "ENGINE=InnoDB";
			colTabs.add(tblName);
			colSqls.add(sCreateSql);
			return true;
		}
		if ("S_AUTONUMBER".equalsIgnoreCase(tblName)) {
			SysAutoNumber.init(subContext);
			colTabs.add(tblName);
			return true;
		}
		if ("SCM_AUDITNOTES".equalsIgnoreCase(tblName)) {
			MAuditMng.init(subContext);
			colTabs.add(tblName);
			return true;
		}
		// Any one of these three names runs CDBRights.init once and records only the requested
		// name.
		if ("SCM_DBRIGHTS".equalsIgnoreCase(tblName) || "SCM_DBRIGHTSEX".equalsIgnoreCase(tblName)
				|| "SCM_DBRIGHTSCACHE".equalsIgnoreCase(tblName)) {
			CDBRights.init(subContext);
			colTabs.add(tblName);
			return true;
		}

		if ("SCM_METARIGHTS".equalsIgnoreCase(tblName) || "SCM_METARIGHTSEX".equalsIgnoreCase(tblName)
				|| "GP_ROLEROLE".equalsIgnoreCase(tblName)) {
			BKMRight.init(subContext);
			colTabs.add(tblName);
			return true;
		}

		if ("SCM_ITEMMAINTAIN".equalsIgnoreCase(tblName) || "GP_ROLEROLE".equalsIgnoreCase(tblName)) {
			CForItemService.init(subContext);
			colTabs.add(tblName);
			return true;
		}

		// 单据序列
		if ("SCM_SEQUENCE".equalsIgnoreCase(tblName)) {
			MBillSequence.init(subContext);
			colTabs.add(tblName);
			return true;
		}

		if ("SCM_MESSAGEHEAD".equalsIgnoreCase(tblName) || "SCM_MESSAGEDTL".equalsIgnoreCase(tblName)) {
			MMessage.init(subContext);
			colTabs.add(tblName);
			return true;
		}

		// 日志配置表
		if ("scm_logConfig".equalsIgnoreCase(tblName) || "SCM_LOGFILE".equalsIgnoreCase(tblName)) {
			MLogMng.init(subContext);
			colTabs.add(tblName);
			return true;
		}

		// Workflow
		if (MapWorkflow.isWorkflowTable(tblName)) {
			// Membership is decided by MapWorkflow.isWorkflowTable; asking for any one workflow
			// table runs the whole workflow init.
			MapWorkflow.init(subContext);
			colTabs.add(tblName);
			return true;
		}

		// 新表现层
		if (MapPresentation.isPresentationTable(tblName)) {
			MapPresentation.init(subContext);
			colTabs.add(tblName);
			return true;
		}
		// False means this name is not a system table.
		return false;
	}

	/**
	 * 根据单据的配置文件创建相关的表
	 * 
	 * @param asSQLs
	 * @param aIndexSQLs
	 * @param aPKSQLs
	 */
	private boolean pCreateTableSQL(IContext subContext, RefParameter<String[]> asTblNames, RefParameter<String[]> asSQLs,
			DBCommands aIndexSQLs, DBCommands aPKSQLs) throws Throwable {
		// Each requested name is tried by the first of these that succeeds: the schema
		// description, system-table init, stored create-SQL, and finally linked-table metadata by
		// table type. Names already in colTabs are skipped, so a table emitted as a side effect of
		// an earlier name, such as a balance period table, is not created twice.
		DebugUtil.debug(">pCreateTableSQL.start");

		BillMetaData oMetaData = this.getBillMetaData();
		ArrayList<String> colTabs = new ArrayList<String>();
		ArrayList<String> colSqls = new ArrayList<String>();

		// 创建原有的单据表
		boolean bHasCreateOne = false;

		// CreateTableSqlUsingSchema is asked first.
		CreateTableSqlUsingSchema dataSvrCreator = new CreateTableSqlUsingSchema();

		for (int i = 0; i < asTblNames.refValue.length; i++) {
			String tableName = asTblNames.refValue[i];
			DebugUtil.debug(">> find config:" + tableName);
			if (colTabs.contains(tableName))
				continue;

			// 优先通过数据结构描述的表，进行表格创建
			if (dataSvrCreator.create(subContext, tableName)) {
				// On success nothing goes into colTabs, and continue also skips the default index,
				// primary-key and default-row generation below.
				bHasCreateOne = true;
				continue;
			}

			boolean bHasCreated = false;

			// 系统表
			bHasCreated = pCreateSystable(subContext, tableName, colSqls, colTabs);
			if (bHasCreated) {
				bHasCreateOne = true;
				continue;
			}

			// 其他的表
			bHasCreated = this.createEtcTable(subContext, oMetaData, tableName, colSqls, colTabs);
			if (bHasCreated) {
				bHasCreateOne = true;
				continue;
			}

			// 基础表
			BillMetaLinkedTable linkTbl = null;
			for (BillMetaTable metaTbl : oMetaData.MetaTables.values()) {
				// Every metadata table scanned without a file resolver gets one from MBillMetaData
				// before its linked table is read, even when it turns out not to match.
				if (metaTbl.getFileResolver() == null) {
					metaTbl.setFileResolver(MBillMetaData.createFileResolver());
				}
				// A table matches through SPM.hasMetaTable, or, for balance and period-sum types
				// only, through its period table name.
				linkTbl = metaTbl.getLinkedTable();
				// 余额、期末累计：也可按期间表名匹配
				if (!(SPM.hasMetaTable(metaTbl, asTblNames.refValue[i])
						|| ((linkTbl.TableType == EBillTableType.ebttBalance
								|| linkTbl.TableType == EBillTableType.ebttPeriodSum)
								&& linkTbl.getBalancePeriodTableName().equalsIgnoreCase(asTblNames.refValue[i])))
				)
					continue;

				// 单据、单据从表、单据合计表、产品附加表
				if (linkTbl.TableType == EBillTableType.ebttBill ||
						linkTbl.TableType == EBillTableType.ebttDetail ||
						linkTbl.TableType == EBillTableType.ebttSum ||
						linkTbl.TableType == EBillTableType.ebttOther) {
					// Bill, detail, sum and other tables go through pCreateMainSQL, and so do
					// dictionaries other than the one keyed DicModule.
					bHasCreated = this.getCreateTableSQL_pCreateMainSQL(subContext, linkTbl, tableName, colTabs, colSqls);
				} else if (linkTbl.TableType == EBillTableType.ebttDictionary// 树表、字典表
						&& !"DicModule".equalsIgnoreCase(linkTbl.Key)// 模块字典，无需创建
				) {
					bHasCreated = this.getCreateTableSQL_pCreateMainSQL(subContext, linkTbl, tableName, colTabs, colSqls);
				} else if (linkTbl.TableType == EBillTableType.ebttBalance // 余额表
						|| linkTbl.TableType == EBillTableType.ebttPeriodSum // 期末累计表
				) {
					bHasCreated = this.getCreateTableSQL_pCreateBalSQL(subContext, linkTbl, tableName, colTabs, colSqls);
				} else if (linkTbl.TableType == EBillTableType.ebttMultiBill// 多张单据合并输出表
				) {
					bHasCreated = this.getCreateTableSQL_pCreateMainSQL(subContext, linkTbl, tableName, colTabs, colSqls);
				} else if (linkTbl.TableType == EBillTableType.ebttHook// 外挂表
				) {
					bHasCreated = this.getCreateTableSQL_pCreateViewSQL(tableName, colTabs, colSqls);
				} else if (linkTbl.TableType == EBillTableType.ebttReport// 报表
				) {
					bHasCreated = this.getCreateTableSQL_pCreateViewSQL(tableName, colTabs, colSqls);
				} else if (linkTbl.TableType == EBillTableType.ebttDetailVirtual// 虚拟单据从表
				) {
					bHasCreated = this.getCreateTableSQL_pCreateViewSQL(tableName, colTabs, colSqls);
				} else if (linkTbl.TableType == EBillTableType.ebttDictionary// 字典表
				) {
					// Reached only for the DicModule dictionary, because every other dictionary
					// took the earlier branch. Its SQL is looked up among the stored create-SQL
					// entries, as for a view.
					bHasCreated = this.getCreateTableSQL_pCreateViewSQL(tableName, colTabs, colSqls);
				} else if (linkTbl.TableType == EBillTableType.ebttView// 视图
				) {
					bHasCreated = this.getCreateTableSQL_pCreateViewSQL(tableName, colTabs, colSqls);
				} else if (linkTbl.TableType == EBillTableType.ebttMultiDictionary// 编码表主实体视图
				) {
					bHasCreated = this.getCreateTableSQL_pCreateViewSQL(tableName, colTabs, colSqls);
				} else {
					// Any other table type aborts the whole batch before any SQL has run.
					throw new RuntimeException("Unknown EBillTableType=" + linkTbl.TableType);
				}

				// Stops at the first success; otherwise later metadata tables are still tried for
				// the same name.
				if (bHasCreated) {
					bHasCreateOne = true;
					break;
				}
			} // for

			/** ================生成缺省的索引与主键的语句========================== */
			int dbType = this.getDBType();
			// linkTbl is the table the loop stopped on: the matching one after a break, or else
			// the last one scanned. Index and primary-key SQL go into their own DBCommands rather
			// than colSqls, so tableErrHandle runs them after every CREATE.
			ModCreateIndex.getDefaultIndexSQL(linkTbl, tableName, dbType, aIndexSQLs);
			CreatePrimaryKey.getDefaultPKSQL(linkTbl, tableName, dbType, aPKSQLs);

			// 添加缺省的数据
			if (linkTbl.TableType == EBillTableType.ebttDictionary
					&& tableName.equalsIgnoreCase(linkTbl.getDictPrimaryTable().TableName)) {
				// A new dictionary primary table gets a placeholder root row: ID -1, code '#',
				// name 未指定, LEVEL 1, ParentID 0, and bounds 1..2, the narrowest leaf interval
				// (tright = tleft + 1). STATUS, CreateTime and UpdateTime are filled only when the
				// column exists.
				BillMetaFieldCollection metaFlds = DBCreator.getFields4DB(linkTbl, 1);
				BKRowSet rst = metaFlds.generateADORst(1);
				rst.bkInsertRow();
				rst.bkUpdateInt("ID", -1);
				rst.bkUpdateObject("CODE", "#");
				rst.bkUpdateInt("TLEFT", 1);
				rst.bkUpdateInt("TRIGHT", 2);
				rst.bkUpdateString("NAME", "未指定");
				rst.bkUpdateInt("LEVEL", 1);
				rst.bkUpdateInt("PARENTID", 0);
				if (rst.existColumn("STATUS")) {
					rst.bkUpdateInt("STATUS", 0);
				}
				if (rst.existColumn("CreateTime")) {
					rst.bkUpdateTimestamp("CreateTime", new Timestamp(System.currentTimeMillis()));
				}
				if (rst.existColumn("UpdateTime")) {
					rst.bkUpdateTimestamp("UpdateTime", new Timestamp(System.currentTimeMillis()));
				}

				// The insert is only queued in aIndexSQLs here. tableErrHandle runs it through
				// executePrepare after the index statements, once the table exists.
				subContext.getDBM().genInsertSQLs(rst, tableName, aIndexSQLs, true, null);
			}
		} // for

		// 如果字段没有发生变化，那么就需要进一步地验证
		if (bHasCreateOne == false) {
			// Same shared retry counter as in pAppendFldSQL: the 22nd pass since the last reset
			// that created nothing throws and resets it.
			if (this.correctCount > 20) {
				this.correctCount = 0;
				String tableNames = StringUtil.join(asTblNames.refValue, ";");
				throw new BKError(12345, null, "!创建表过程中，发现表的配置不存在 #" + tableNames + "#");
			}
			this.correctCount++;
		}

		// Index lookup must run before the conversion, because it appends index names and
		// statements to the same lists that become the output arrays.
		pCreateTableSQL_TakeIndexSQL(colTabs, colSqls);
		pCreateTableSQL_Convert(colTabs, colSqls, asTblNames, asSQLs);
		DebugUtil.debug(">pCreateTableSQL.end");
		return true;
	}

	private void pCreateTableSQL_Convert(ArrayList<String> colTabs, ArrayList<String> colSqls,
			RefParameter<String[]> asTblName, RefParameter<String[]> asSQLs) {
		// Replaces both caller arrays with the collected lists, so the requested names are
		// discarded. An empty run yields two zero-length arrays.
		if (colTabs.size() == 0) {
			asTblName.refValue = new String[0];
			asSQLs.refValue = new String[0];
		} else {
			String[] sqls = colSqls.toArray(new String[0]);
			String[] tableNames = colTabs.toArray(new String[0]);
			asTblName.refValue = tableNames;
			asSQLs.refValue = sqls;
		}
	}

	private void pCreateTableSQL_TakeIndexSQL(ArrayList<String> colTabs, ArrayList<String> colSqls) throws Throwable {
		BillMetaData oOldMetaData = this.getBillMetaData();
		// 创建索引
		for (int l = 0; l < colTabs.size(); l++) {
			// 从配置表中获取索引语句进行创建
			if (oOldMetaData.MetaCreateSqlCollection != null) {
				// Fresh holders for each name; GetIndexSQL fills them and returns how many index
				// name/SQL pairs are valid.
				RefParameter<String[]> asIndexName = new RefParameter<String[]>(new String[0]);
				RefParameter<String[]> asSQLs = new RefParameter<String[]>(new String[0]);
				// The loop bound is re-read on each pass while names are being appended, so index
				// names added here are also passed to GetIndexSQL in later passes.
				int lCount = oOldMetaData.MetaCreateSqlCollection.GetIndexSQL(colTabs.get(l), asIndexName, asSQLs);
				for (int i = 0; i < lCount; i++) {
					colTabs.add(asIndexName.refValue[i]);
					colSqls.add(asSQLs.refValue[i]);
				}
			}
		}
	}

	private void pValidateTables(IDBManager subDBM, RefParameter<String[]> asTable, RefParameter<String[]> asExistTbl) throws Throwable {
		// The DB manager builds a query listing which of the given tables exist; its first column
		// is read as the table name.
		String sql = this.getValidateTablesSQL(subDBM, asTable.refValue);

		ArrayList<String> existList = new ArrayList<String>();
		ArrayList<String> notExistList = new ArrayList<String>();

		BKRowSet bkRst = subDBM.getResultSet(sql);
		bkRst.bkBeforeFirst();
		while (bkRst.bkNext()) {
			// Both sides are upper-cased, so the match ignores case: a request for scm_sequence
			// counts as existing when the database reports SCM_Sequence. Duplicate names are kept
			// once.
			String tblName = bkRst.bkGetString(1).toUpperCase(); // Return the name of the table
			if (!existList.contains(tblName)) {
				existList.add(tblName);
			}
		} // while
		bkRst.close();

		for (int i = 0; i < asTable.refValue.length; i++) {
			String tblName = asTable.refValue[i].toUpperCase();
			if (existList.contains(tblName))
				continue;

			if (!notExistList.contains(tblName)) {
				notExistList.add(tblName);
			}
		} // for

		// The input holder is overwritten with the missing names only, and asExistTbl receives
		// every name the query returned.
		asTable.refValue = notExistList.toArray(new String[0]);
		asExistTbl.refValue = existList.toArray(new String[0]);
	}

	/** 创建不存在的表，并为已存在的表追加字段 **/
	public boolean tableErrHandle(String[] regTables) throws Throwable {
		IContext subContext = this.getContext();
		int dbType = subContext.getDBType();
		IDBManager subDBM = subContext.getDBM();

		// Except on MySQL, the connection is put into auto-commit for the DDL. The isolation level
		// is set to TRANSACTION_NONE only for databases other than MySQL, Oracle and DB2.
		if (dbType != EnumDBType.edbtMySQL_V) {
			subDBM.getConnection().setAutoCommit(true);
			if (dbType != EnumDBType.edbtOracle_V && dbType != EnumDBType.edbtDB2_V) {
				subDBM.getConnection().setTransactionIsolation(Connection.TRANSACTION_NONE);
			}
		}

		// regTables is wrapped so that pValidateTables can replace it with the missing names.
		RefParameter<String[]> asTable = new RefParameter<String[]>(regTables);
		RefParameter<String[]> asExistTbl = new RefParameter<String[]>();

		// 区分已存在与不存在的表
		this.pValidateTables(subDBM, asTable, asExistTbl);

		for (int i = 0; i < asTable.refValue.length; i++) {
			DebugUtil.debug(">not exist tables:" + asTable.refValue[i]);
		}
		DebugUtil.debug(">exist tables:" + asExistTbl.refValue.length);

		String sSQL = null;
		RefParameter<String[]> asSQLs = null;
		RefParameter<String[]> asFlds = new RefParameter<String[]>();

		// 创建索引、主键SQL辅助器
		DBCommands aIndexSQLs = new DBCommands(subDBM);
		DBCommands aPKSQLs = new DBCommands(subDBM);

		ArrayList<String> asAddFldSqlEx = new ArrayList<String>();
		// 生成创建不存在的表格的语句
		if (asTable.refValue.length > 0) {
			// Sized to the missing tables, but pCreateTableSQL replaces it with its own array of
			// emitted statements.
			asSQLs = new RefParameter<String[]>(new String[asTable.refValue.length]);
			this.pCreateTableSQL(subContext, asTable, asSQLs, aIndexSQLs, aPKSQLs);
			if (asSQLs.refValue != null) {
				int length = asSQLs.refValue.length;
				for (int i = 0; i < length; i++) {
					sSQL = asSQLs.refValue[i];
					// Empty entries are skipped. A failing CREATE is not caught, so it stops
					// everything that follows, including the column additions.
					if (sSQL != null && !sSQL.isEmpty())
						this.executeUpdate(subDBM, sSQL); // 执行创建表格语句;
				}
			}

			int count = 0;
			sSQL = "";
			// Primary-key failures are only logged. The first failing statement ends the rest of
			// the group, and sSQL in the message is the statement that failed.
			try {
				count = aPKSQLs.size();
				for (int i = 0; i < count; i++) {
					sSQL = aPKSQLs.get(i);
					this.executeUpdate(subDBM, sSQL); // 执行主键语句
				}
			} catch (Throwable e) {
				DebugUtil.error("创建主键[" + sSQL + "]时出错。");
			}

			try {
				for (int i = 0; i < aIndexSQLs.size(); i++) {
					sSQL = aIndexSQLs.get(i);
					this.executeUpdate(subDBM, sSQL); // 执行索引语句
				}
				// executePrepare runs the queued prepared inserts, such as the dictionary
				// placeholder rows. A failure there is logged under the same index message, with
				// sSQL holding the last index statement.
				aIndexSQLs.executePrepare(); // 字典的缺省数据
			} catch (Throwable e) {
				DebugUtil.error("创建索引[" + sSQL + "]时出错。");
			}
		}

		// 为已经存在的表格添加字段
		if (asExistTbl.refValue.length > 0) {
			asSQLs = new RefParameter<String[]>(new String[asExistTbl.refValue.length]);
			// Fills asFlds with the current column list of each existing table, which
			// pAppendFldSQL compares against the metadata.
			this.getDBTableFields(subDBM, asExistTbl, asFlds);

			this.pAppendFldSQL(subDBM, asExistTbl, asFlds, asSQLs, asAddFldSqlEx);
			for (int i = 0; i < asExistTbl.refValue.length; i++) {
				String tableName = asExistTbl.refValue[i];
				// Tables without a name or without column SQL are skipped, so only tables that
				// need new columns are altered.
				if (StringUtil.isBlankOrNull(tableName) || StringUtil.isBlankOrNull(asSQLs.refValue[i])
						|| asSQLs.refValue.length <= i) {
					continue;
				}
				DebugUtil.debug(">pAppendFldSQL,sTableName=" + tableName);

				sSQL = asSQLs.refValue[i];
				this.alterTable(subDBM, tableName, sSQL);
			}

			// Extra statements collected by checkTableFields run after every ALTER, so the columns
			// they refer to already exist.
			for (int i = 0; i < asAddFldSqlEx.size(); i++) {
				sSQL = asAddFldSqlEx.get(i);
				this.executeUpdate(subDBM, sSQL);
			}
		}

		return true;
	}

	public String evaluateExp(String exp) throws Throwable {
		// The second argument is a tag passed along to the evaluator to name the caller.
		return this.getMidExp().evaluateString(exp, "DBMaintainer.evaluateExp");
	}

	public boolean pDelete(RefParameter<BKRowSet[]> aRst, BKRowSet rstPrimary, BillMetaLinkedTable config, Integer glID) throws Throwable {
		// A corp-ID column on the dictionary primary table together with a status column sends the
		// decision to pDelete_HasCorp_HasStatus. Corp ID without status falls through to the
		// physical delete at the end.
		if (config.DicHasCorpID(config.getDictPrimaryTableIndex())) {
			if (config.DicHasStatus())
				return this.pDelete_HasCorp_HasStatus(aRst, rstPrimary, config, glID);
		} else {
			// Without corp ID but with status, a stored row whose Status is 1 or more is marked
			// Status 2 rather than removed. Every other case ends in the physical delete.
			if (config.DicHasStatus()) {
				BillMetaTablePropItem oSerTable = null;
				BKRowSet rst = null;
				// GetDicStatusFldLocation is a 1-based table index. Zero or less leaves rst null,
				// which leads to a physical delete.
				if (config.GetDicStatusFldLocation() > 0) {
					oSerTable = config.getTablePropItem(config.GetDicStatusFldLocation());
					rst = this.getResultSet(this.SQLForOpenByID(oSerTable, glID));
				}
				if (rst != null && rst.bkFirst()) {
					// Direct children are re-parented to this row's own parent before the delete
					// decision, so they keep a valid ParentID either way.
					if (oSerTable.hasFieldByDBColumnName("ParentID")) {
						this.refreshParentID(config, glID, rst.bkGetInt("ParentID"));
					}
					if (rst.bkGetInt("Status") >= 1) {
						this.pLogicDelete(oSerTable, glID);
						// aRst is 0-based while the dictionary primary index is 1-based, hence the
						// -1.
						BKRowSet r = aRst.refValue[config.getDictPrimaryTableIndex() - 1];
						// 同步更新内存中的状态为逻辑删除
						if (r.existColumn("Status")) {
							r.bkFirst();
							r.bkUpdateObject("Status", Integer.valueOf(2));
							r.bkUpdateObject("UpdateByID", Integer.valueOf(this.getEnv().getOperatorID()));
							r.bkUpdateObject("UpdateTime", DateUtil.getCurrTime());
							r.bkUpdateBatch();
						}
						return true;
					}
				}
			}
		}
		// Physical delete, also reached when the status-bearing row was not found or its Status is
		// below 1.
		return this.pPhysicalDelete(rstPrimary, glID, config);
	}

	// 添加一条SQL语句
	private void pAddSQL(DBCommands asRet, String sql) {
		// A null position means append to the end of the batch.
		this.pAddSQL(asRet, sql, null);
	}

	// 添加一条SQL语句
	private void pAddSQL(DBCommands asRet, String sql, Integer lPos) {
		if (lPos == null)
			lPos = Integer.valueOf(0);
		DebugUtil.debug(">dbm.banch.addSQL:" + sql);
		// Position 0 appends; position n inserts at zero-based index n-1, so position 1 puts the
		// statement at the front and pushes earlier ones back.
		if (lPos.intValue() == 0) {
			asRet.add(sql);
		} else {
			asRet.add(lPos.intValue() - 1, sql);
		}
	}

	/**
	 * 清理系统级树表数据改变的旧记录
	 * 
	 * @param itemKey
	 * @throws Throwable
	 */
	private void pMaintainItemTreeChangs_Remove(String itemKey) throws Throwable {
		// Trims the change log of one item key once it holds more than 100 rows.
		String SQL = "select count(id) from scm_itemmaintain where itemkey='" + escapeLiteral(itemKey) + "'";
		BKRowSet rst = this.getResultSet(SQL);

		int lRecords = 0;
		if (rst.bkFirst()) {
			lRecords = rst.bkGetInt(1);
		}
		rst.close();

		if (lRecords > 100) {
			// The DB manager supplies a query whose last row gives a cutoff ID. Every row of this
			// key with an id at or below the cutoff is deleted; when that query returns no row,
			// nothing is deleted.
			SQL = this.getDBM().getMaintainItemTreeChangs_Remove_SQL(itemKey, lRecords);
			rst = this.getResultSet(SQL);
			if (rst.bkLast()) {
				SQL = "delete from scm_itemmaintain where itemkey='" + escapeLiteral(itemKey) + "' and id<=" + rst.bkGetInt(1);
				rst.close();
				this.executeUpdate(this.getDBM(), SQL);
			} else {
				rst.close();
			}
		}
	}

	/**
	 * 维护系统级树表数据改变的去向
	 * 
	 * @param lTleft
	 * @param lTRight
	 * @param serTable
	 * @param lChangeValue
	 *            { = 2 - 新增一条记录； = 0 - 更新一条记录； = -2 - 删除一条记录}
	 * @throws Throwable
	 */
	private void pMaintainItemTreeChanges(Integer lTleft, Integer lTRight, BillMetaTablePropItem serTable, int lChangeValue,
			BKRowSet bkRst) throws Throwable {
		DebugUtil.debug(">maintainItemTreeChanges");

		// sKey comes from the environment and is upper-cased, so rows of one item key group
		// together whatever the case of the caller's value.
		String itemKey = (String) this.getEnv().getVar("sKey");
		itemKey = itemKey.toUpperCase();
		String SQL = "insert into scm_itemmaintain (itemkey,id,tleft,tright,changevalue)  values ('%s',%s,%s,%s,%s)";
		// Each logged change takes one new ID from the ITEMMAINTAIN auto-number.
		Integer lID = SysAutoNumber.requestID(this.getContext(), "ITEMMAINTAIN", 1);
		SQL = String.format(SQL, escapeLiteral(itemKey), lID, lTleft, lTRight, lChangeValue);
		this.executeUpdate(this.getDBM(), SQL);

		// Trimming runs only when tleft + tright + the new ID is divisible by 5. For example 3 + 4
		// + 8 = 15 triggers it and 3 + 4 + 9 = 16 does not, so the count query runs on only part
		// of the logged changes.
		if (((lTleft + lTRight + lID) % 5) == 0) {
			this.pMaintainItemTreeChangs_Remove(itemKey);
		}
	}

	/**
	 * 包含组织机构、状态列
	 * 
	 * @param aRst
	 * @param rstPrimary
	 * @param itemMetaTable
	 * @param glID
	 * @return
	 * @throws Throwable
	 */
	private boolean pDelete_HasCorp_HasStatus(RefParameter<BKRowSet[]> aRst, BKRowSet rstPrimary,
			BillMetaLinkedTable itemMetaTable, Integer glID) throws Throwable {
		DebugUtil.debug(">pDelete_HasCorp_HasStatus");

		BKRowSet rst = null;
		BKRowSet rst2 = null;
		// The status table index picks both the table to read and the table that a logical delete
		// updates.
		int statusTableIndex = itemMetaTable.GetDicStatusFldLocation();
		BillMetaTablePropItem oSerTable = itemMetaTable.getTablePropItem(statusTableIndex);
		String SQL = this.getDBM().SQLForOpenByID(oSerTable, glID);

		// The load is restricted to the current cluster ID. If the status table has no corp
		// column, rst stays null and the method throws the load-data-missing error.
		if (itemMetaTable.DicHasCorpID(statusTableIndex)) {
			SQL += " AND " + itemMetaTable.getClusterColumnName(statusTableIndex) + "=" + this.getEnv().getClusterID();
			rst = this.getResultSet(SQL);
		}
		if (rst != null && rst.bkFirst()) {
			rstPrimary.bkFirst();
			// In a parent-ID tree, tright - tleft greater than 1 means the node has descendants (a
			// leaf spans exactly 1, for example 4..5), so the delete is refused until the children
			// are removed.
			if (itemMetaTable.getDicHasParentID()) {
				if ((rstPrimary.bkGetInt("tright") - rstPrimary.bkGetInt("tleft")) > 1)
					throw new BKError(12345, "", TransUtil.T(this.getEnv(), "请先删除其子集,再删除它!"));
			}
			// Status 1 is always a logical delete (Status 2), and false is returned to the caller.
			if (rst.bkGetInt("Status") == 1) {
				this.pLogicDelete(oSerTable, glID);
				return false;
			}
			// When the environment's corp ID is 1000 and Status is 1 or more, the row is also only
			// logically deleted.
			if (this.getEnv().getCorpID() == 1000 && rst.bkGetInt("Status") >= 1) {
				this.pLogicDelete(oSerTable, glID);
				rst.close();
				return false;
			} else if (itemMetaTable.DicHasCorpID(statusTableIndex)
					|| oSerTable.TableName.equalsIgnoreCase("GP_CORPORATION")) {
				// The row is reloaded by ID alone, without the cluster filter. With corp ID 1000 a
				// found row is logically deleted; otherwise rst2 is closed here.
				SQL = this.SQLForOpenByID(oSerTable, glID);
				rst2 = this.getResultSet(SQL);
				if (rst2.bkFirst() && this.getEnv().getCorpID() == 1000) {
					this.pLogicDelete(oSerTable, glID);
				} else {
					rst2.close();
				}
			}

			rst.close();
			if (rst2 == null)
				throw new BKError(12345, "", TransUtil.T(this.getEnv(), "unexpected error, load data missing".toLowerCase()));
			// When the reload has a row, every table from the highest index down to 1 is deleted
			// by ID. The delete is limited to the cluster where the table has a corp field, and
			// runs only for ForUpdateDB tables.
			if (rst2.bkFirst()) { // 集团删除
				for (int i = itemMetaTable.GetTableCount(); i > 0; i--) {
					oSerTable = itemMetaTable.getTablePropItem(i);
					SQL = this.SQLForDeleteByID(oSerTable, glID);
					if (oSerTable.hasCorpIDField()) {
						SQL += " AND " + oSerTable.getClusterField().DBColumnName + "=" + this.getEnv().getClusterID();
					}
					if (oSerTable.ForUpdateDB) {
						this.executeUpdate(this.getDBM(), SQL);
					}
					// Tree maintenance runs when the loop reaches the table index stored in the
					// environment as glPrimaryTblIndex. A missing value skips it.
					Integer glPrimaryTblIndex = (Integer) this.getEnv().getVar("glPrimaryTblIndex");
					if (glPrimaryTblIndex != null && i == glPrimaryTblIndex.intValue()) {
						this.pMaintainSysTree(itemMetaTable, rstPrimary, glID);
					}
				}
				rst2.close();
				return true;
			} else {
				rst2.close();
				// 所属组织机构删除
				for (int i = itemMetaTable.GetTableCount(); i > 0; i--) {
					// With no reloaded row, only the first ForUpdateDB table with a corp field is
					// deleted, scanning from the highest index, limited to the cluster, and only
					// when the corp ID is not 1000.
					oSerTable = itemMetaTable.getTablePropItem(i);
					SQL = this.SQLForDeleteByID(oSerTable, glID);
					if (oSerTable.ForUpdateDB && oSerTable.hasCorpIDField()
							&& this.getEnv().getCorpID() != 1000) { // 非集团删除
						SQL += " AND " + oSerTable.getClusterField().DBColumnName + "=" + this.getEnv().getClusterID();
						this.executeUpdate(this.getDBM(), SQL);
						break;
					}
				}
				return true;
			}
		} else {
			throw new BKError(12345, "", TransUtil.T(this.getEnv(), "unexpected error, load data missing".toLowerCase()));
		}
	}

	private boolean pPhysicalDelete(BKRowSet rstPrimary, Integer glID, BillMetaLinkedTable metaTable) throws Throwable {

		// Tables are deleted from the highest index down to 1, and only those flagged ForUpdateDB.
		// rstPrimary is rewound before tree maintenance because pMaintainSysTree reads the tree
		// fields from its current row.
		for (int i = metaTable.GetTableCount(); i > 0; i--) {
			BillMetaTablePropItem oSerTable = metaTable.getTablePropItem(i);
			if (oSerTable.ForUpdateDB) {
				this.executeUpdate(this.getDBM(), this.SQLForDeleteByID(oSerTable, glID));
				rstPrimary.bkFirst();
				if (oSerTable.isDictPrimaryTable()) {
					this.pMaintainSysTree(metaTable, rstPrimary, glID);
				}
			}
		}
		// 角色删除后，不定期清理残留的权限数据
		BillMetaTablePropItem oSerTable = metaTable.getDictPrimaryTable();
		// Follow-up cleanup applies only when the dictionary primary table is GP_Roles.
		if ("GP_Roles".equalsIgnoreCase(oSerTable.TableName)) {
			// Math.random() * 10 exceeds 7 on about 30% of calls. Those calls delete rows from
			// four rights tables whose role ID no longer exists in GP_ROLES.
			if (Math.random() * 10 > 7D) {
				this.executeUpdate(this.getDBM(), "delete from SCM_METARIGHTS where META_NR_ROLE not in (select ID from GP_ROLES)");
				this.executeUpdate(this.getDBM(), "delete from SCM_DBRIGHTS where USERID not in (select ID from GP_ROLES)");
				this.executeUpdate(this.getDBM(), "delete from SCM_DBRIGHTSCACHE where ROLEID not in (select ID from GP_ROLES)");
				this.executeUpdate(this.getDBM(), "delete from GP_ROLEROLE where ROLEID not in (select ID from GP_ROLES)");
			}
		}
		return true;
	}

	/**
	 * 逻辑删除正式的数据
	 * 
	 * @param oSerTable
	 * @param lID
	 * @throws Throwable
	 */
	private void pLogicDelete(BillMetaTablePropItem oSerTable, Integer lID) throws Throwable {
		// The row is matched on the dictionary ID column, which need not be the table's primary
		// field.
		BillMetaField metaFld = oSerTable.getDicIDField();

		// Status 2 marks the logical delete; the operator ID and the database's current timestamp
		// are stamped alongside it.
		String sSQL = "Update " + oSerTable.TableName + " set " + "Status" + "=2, " + "UpdateByID" + "="
				+ this.getEnv().getOperatorID() + "," + "UpdateTime" + "=" + this.getDBM().SQLCurrentTimeStamp(false);

		// When the metadata uses version numbers as lock numbers, Version_Number is incremented in
		// the same statement.
		if (oSerTable.getParentMetaData().UseVersionNumberAsLockNum) {
			sSQL += ", Version_Number=Version_Number+1";
		}

		sSQL += (" WHERE " + metaFld.DBColumnName + " = " + lID);
		this.executeUpdate(this.getDBM(), sSQL);
	}

	/**
	 * 删除单据树表信息
	 */
	private void pMaintainSysTree(BillMetaLinkedTable config, BKRowSet rstPrimary, Integer glID) throws Throwable {
		DebugUtil.debug(">pMaintainSysTree");

		// A fresh batch with auto-append turned off; its statements run together in
		// runMaintainSQLs.
		DBCommands asRet = new DBCommands(this.getDBM());
		asRet.setEnsureCapacity(false);

		BillMetaTablePropItem oSerTable = config.getDictPrimaryTable();

		// The tree position comes from rstPrimary's current row, so the caller must have
		// positioned it on the deleted record.
		SysTreeData tData = this.getSysTreeData(rstPrimary);

		// Queues the statements that close the interval the deleted node leaves behind.
		this.genMaintainSysTreeSQL_Delete(tData, oSerTable, asRet);

		// 维护按系统级树表数据改变的去向
		this.pMaintainItemTreeChanges(tData.getTLeft(), tData.getTRight(), oSerTable, -2/* 删除一条记录 */, rstPrimary);

		// The change log entry with value -2 is written before the gap-closing statements run.
		runMaintainSQLs(asRet);

		// 刷新权限缓存
		String itemKey = config.Key;
		// Cached rights rows for this item key and ID are removed before the rights refresh.
		String sql = String.format("delete from scm_dbrights where itemkey='%s' and itemid=%s", itemKey, glID);
		this.executeUpdate(this.getDBM(), sql);
		CDBRights.refreshUserRights(this.getContext(), itemKey);
	}

	/**
	 * 生成维护单据树表信息的SQL
	 * 
	 * @param config
	 * @param tData
	 * @param oSerTable
	 * @throws Throwable
	 */
	private void pGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID(BillMetaLinkedTable config, SysTreeData tData, BillMetaTablePropItem oSerTable)
			throws Throwable {
		String SQL = null;
		BKRowSet rst = null;
		// A ParentID of 0 or below is normalised to a top-level node at LEVEL 1.
		if (tData.getParentID() <= 0) {
			tData.setParentID(0);
			tData.setLevel(1);
			// tleft goes just past the largest tright among level-1 rows with a smaller code. For
			// example, earlier siblings ending at tright 10 give tleft 11.
			SQL = String.format(
					"select max(tright) from %s where id > 0 and " + UtilSQL.SQLFormatName("LEVEL", this.getDBType())
							+ "=1 and code<'%s'" + UtilSQL.pCorpIDNoAssign(this.getEnv(), config),
					oSerTable.TableName, escapeLiteral(tData.getCode()));
			rst = this.getResultSet(SQL);
			if (rst.bkFirst() && !StringUtil.isBlankOrNull(rst.bkGetString(1))) {
				tData.setTLeft(rst.bkGetInt(1) + 1);
				rst.close();
			} else {
				rst.close();
				// 找不到同级节点时，按id=-1的根节点计算
				SQL = String.format(
						"select max(tright) from %s where id =-1 and " + UtilSQL.SQLFormatName("LEVEL", this.getDBType())
								+ "=1" + UtilSQL.pCorpID(this.getEnv(), config, null, "<"),
						oSerTable.TableName);
				// With no earlier sibling, the placeholder root with id -1 is used. While it still
				// spans 1..2 this gives tleft 3; with no placeholder either, tleft is 1.
				rst = this.getResultSet(SQL);
				if (rst.bkFirst() && !StringUtil.isBlankOrNull(rst.bkGetString(1))) {
					tData.setTLeft(rst.bkGetInt(1) + 1);
				} else {
					tData.setTLeft(1);
				}
				rst.close();
			}
		} else {
			// With a parent, the DB manager's query supplies a row whose tright + 1 becomes tleft
			// and whose LEVEL is copied unchanged.
			SQL = this.getDBM().getGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID_SQL(oSerTable, tData);
			rst = this.getResultSet(SQL);
			if (rst.bkFirst()) {
				tData.setTLeft(rst.bkGetInt("tright") + 1);
				tData.setLevel(rst.bkGetInt("LEVEL"));
				rst.close();
			} else {
				// With no such row, the node becomes the first child: tleft is the parent's tleft
				// + 1 and LEVEL is the parent's LEVEL + 1. A missing parent row raises an error.
				rst.close();
				SQL = String.format("select tleft," + UtilSQL.SQLFormatName("LEVEL", this.getDBType()) + " from %s where id=%s",
						oSerTable.TableName, Integer.valueOf(tData.getParentID()));
				rst = this.getResultSet(SQL);
				if (!rst.bkFirst()) {
					throw new BKError(12345, "", TransUtil.T(this.getEnv(), "can't find parent node".toLowerCase()));
				}
				tData.setTLeft(rst.bkGetInt("tleft") + 1);
				tData.setLevel(rst.bkGetInt("LEVEL") + 1);
			}
		}
	}

	private Object getFldValue(BKRowSet rowSet, int i) throws Throwable {
		// A null in a column declared NOT NULL is replaced by the rowset's default value. Nullable
		// columns keep null.
		Object value = DBManager.getFldValue(rowSet, Integer.valueOf(i));
		if ((value == null) && (rowSet.getMetaData().isNullable(i) == ResultSetMetaData.columnNoNulls)) {
			value = rowSet.getDefaultValue(i);
		}
		return value;
	}

	/**
	 * 生成插入SQL
	 * 
	 * @param bkRst
	 * @param tableName
	 * @param asRet
	 * @throws Throwable
	 */
	private void pGenAInsertSQL(BKRowSet bkRst, String tableName, DBCommands asRet) throws Throwable {
		// Builds one parameterised INSERT per row.
		DebugUtil.debug(">pGenAInsertSQL.tableName=" + tableName);
		String sql, sFldNames = "", sValues = "", sValue;

		PrepareSet pset = new PrepareSet();
		PrepareLine line = new PrepareLine();
		pset.addLine(line);

		int i, columnType;
		String columnName;
		RowSetMetaDataImpl rmd;

		rmd = (RowSetMetaDataImpl) bkRst.getMetaData();
		// Only columns whose string value is not blank are listed. Each one binds its value by
		// column index and JDBC type, and blank columns are left to the database.
		for (i = 1; i <= rmd.getColumnCount(); i++) {
			columnName = rmd.getColumnName(i);
			columnType = rmd.getColumnType(i);
			sValue = bkRst.bkGetString(i);
			if (StringUtil.isBlankOrNull(sValue) == false
					&& (sValue != null || (getEnumDBType().equals(EnumDBType.edbtSQLServer) && "".equals(sValue)))) {
				sFldNames += "," + SQLFormatName(columnName);
				sValues += ",?";

				line.addItem(i, this.getFldValue(bkRst, i), false, columnType);
			}
		} // for

		// A row whose every column is blank produces no statement.
		if (StringUtil.isBlankOrNull(sFldNames) == false) {
			sql = "insert into " + tableName + "(" + sFldNames.substring(1, sFldNames.length()) + ") values ("
					+ sValues.substring(1, sValues.length()) + ")";

			pset.setSql(sql);
			asRet.addInsertPrepareSet(bkRst, pset);
		}
	}

	/**
	 * 生成更新SQL
	 * 
	 * @param bkRst
	 * @param tableName
	 * @param asRet
	 * @param bParent
	 *            (若是父节点数据，此处bParent=true）
	 * @param filter
	 * @throws Throwable
	 */
	private void pGenAUpdateSQL(BKRowSet bkRst, String tableName, DBCommands asRet, Boolean bParent, String filter)
			throws Throwable {
		// Builds one parameterised UPDATE for the current row, with filter appended as-is, for
		// example " where ID=42".
		DebugUtil.debug(">pGenAUpdateSQL.tableName=" + tableName);

		if (bParent == null) {
			bParent = false;
		}
		if (filter == null) {
			filter = "";
		}

		// Duplicate column names in the metadata are listed only once.
		ArrayList<String> existsCols = new ArrayList<String>();
		String sql, sFlds = "";

		PrepareSet pset = new PrepareSet();
		PrepareLine line = new PrepareLine();
		pset.addLine(line);

		String oriSValue, curSValue;
		Object oriValue;
		int i, columnType;
		String columnName;
		RowSetMetaDataImpl rMData;

		rMData = (RowSetMetaDataImpl) bkRst.getMetaData();
		for (i = 1; i <= rMData.getColumnCount(); i++) {
			columnName = rMData.getColumnName(i);
			if (existsCols.contains(columnName)) {
				continue;
			}
			existsCols.add(columnName);

			columnType = rMData.getColumnType(i);
			oriValue = bkRst.bkGetOriginalValue(i);
			oriSValue = ((oriValue == null) ? "" : oriValue.toString());
			curSValue = bkRst.bkGetString(i);

			// A column is written when either its original or current value is blank, or when they
			// differ. Original 'A' with current 'A' is skipped, current 'B' is written, and two
			// blank values are written as well.
			if (bParent) {
				// For a parent-row update, tleft, tright and LEVEL are never written, while
				// ParentID always is.
				if ((StringUtil.isBlankOrNull(curSValue) || StringUtil.isBlankOrNull(oriSValue) ||

						!curSValue.equals(oriSValue) ||

						(StringUtil.isBlankOrNull(oriSValue)
								&& StringUtil.isBlankOrNull(curSValue) == false) ||

						(StringUtil.isBlankOrNull(oriSValue) == false
								&& StringUtil.isBlankOrNull(curSValue))

						|| columnName.equalsIgnoreCase("ParentID"))
						&& columnName.equalsIgnoreCase("tleft") == false
						&& columnName.equalsIgnoreCase("tright") == false
						&& columnName.equalsIgnoreCase("LEVEL") == false) {
					sFlds += "," + SQLFormatName(columnName) + "=?";

					line.addItem(i, this.getFldValue(bkRst, i), false, columnType);
				}
			} else {
				// For an ordinary update, tleft, tright, LEVEL and ParentID are always written
				// along with the changed columns, so the tree values held in the rowset are
				// stored.
				if (StringUtil.isBlankOrNull(curSValue) || StringUtil.isBlankOrNull(oriSValue) ||
						!curSValue.equals(oriSValue)
						||

						(StringUtil.isBlankOrNull(oriSValue)
								&& StringUtil.isBlankOrNull(curSValue) == false) ||

						(StringUtil.isBlankOrNull(oriSValue) == false
								&& StringUtil.isBlankOrNull(curSValue))

						|| columnName.equalsIgnoreCase("tleft") ||
						columnName.equalsIgnoreCase("tright") || columnName.equalsIgnoreCase("LEVEL")

						|| columnName.equalsIgnoreCase("ParentID")) {
					sFlds += "," + SQLFormatName(columnName) + "=?";

					line.addItem(i, this.getFldValue(bkRst, i), false, columnType);
				}
			} // if (bParent)
		}

		// With no qualifying column, nothing is queued.
		if (StringUtil.isBlankOrNull(sFlds) == false) {
			sql = "update " + tableName + " set " + sFlds.substring(1, sFlds.length()) + filter;

			pset.setSql(sql);
			asRet.addPrepareSet(pset);
		}

	}

	// 执行更新语句
	private void runMaintainSQLs(DBCommands asRet) throws Throwable {
		// Runs everything queued so far.
		asRet.executeUpdate();
	}

	/**
	 * 刷新父节点ID
	 * 
	 * @param glID
	 * @param lParentID
	 * @throws Throwable
	 */
	private void refreshParentID(BillMetaLinkedTable config, Integer glID, int lParentID) throws Throwable {
		String sSQL = null;

		BillMetaTablePropItem oSerTable = config.getDictPrimaryTable();
		// Only trees that keep a ParentID column are touched. Direct children of glID get
		// lParentID and a new UpdateTime; their tree bounds are left to the tree-delete
		// statements.
		if (config.getDicHasParentID()) {
			sSQL = "UPDATE " + oSerTable.TableName + " SET " + "ParentID" + "= " + lParentID + "," + "UpdateTime" + "="
					+ this.SQLCurrentTimeStamp(false)
					+

					" WHERE " + "ParentID" + "=" + glID;
			this.executeUpdate(this.getDBM(), sSQL);
		} // if
	}

	private void genMaintainSysTreeSQL_Insert_ByCode(BillMetaLinkedTable table, SysTreeData tData,
			BillMetaTablePropItem oSerTable, BKRowSet bkRst, DBCommands asRst) throws Throwable {
		DebugUtil.debug(">genMaintainSysTreeSQL_Insert_ByCode");

		// Finds the parent group by code prefix: group rows (nodetype 1) whose code equals the
		// first LENGTH(code) characters of the new code, ordered by code descending. For new code
		// 010203 with groups 01 and 0102, the first row is 0102.
		String sql = String.format("select * from %s where nodetype=1 and code=" + SQLLeftFunc("'%s'",
				SQLLengthFunc("code")) + " and "
				+ SQLLengthFunc("code") + "<%s " + UtilSQL.pCorpID(this.getEnv(), oSerTable, null, null)
				+ " and id>0 and tleft>0 "
				+ " order by code desc ",
				oSerTable.TableName,
				escapeLiteral(tData.getCode()),
				tData.getCode().length() + 1);

		SysTreeData tParentData = null;
		BKRowSet rst = this.getResultSet(sql);
		if (rst.bkFirst()) {
			tParentData = this.getSysTreeData(rst);
			rst.close();

			// Within the parent, the first row of this descending query (the sibling with the
			// largest smaller code) gives tleft = its tright + 1. With no such sibling, tleft is
			// the parent's tleft + 1, for example 5 when the parent starts at 4.
			sql = String.format("select tright from %s where parentid=%s and code<'%s'"
					+ UtilSQL.pCorpIDNoAssign(this.getEnv(), table) + " and id>0 and tleft>0 order by code desc ",
					oSerTable.TableName,
					tParentData.getID(),
					escapeLiteral(tData.getCode()));
			BKRowSet rst2 = this.getResultSet(sql);
			tData.setParentID(tParentData.getID());
			if (rst2.bkFirst()) {
				tData.setTLeft(rst2.bkGetInt("tright") + 1);
			} else {
				tData.setTLeft(tParentData.getTLeft() + 1);
			}
			tData.setLevel(tParentData.getLevel() + 1);
			rst2.close();
		} else {
			// Without a parent group, the node is top level: LEVEL 1, ParentID 0, and tleft just
			// past the largest tright among level-1 rows with a smaller code.
			rst.close();
			sql = String
					.format(
							"select max(tright) from %s where " + UtilSQL.SQLFormatName("LEVEL", this.getDBType())
									+ "=1 and code<'%s'"
									+ UtilSQL.pCorpIDNoAssign(this.getEnv(), table),
							oSerTable.TableName,
							escapeLiteral(tData.getCode()));
			BKRowSet rst3 = this.getResultSet(sql);

			Integer tLeft = 0;
			if (rst3.bkFirst()) {
				tLeft = rst3.bkGetInt(1);
			}
			rst3.close();

			if (tLeft == null || tLeft == 0) {
				// For a corp dictionary without assignment, an empty result falls back to a max
				// over the condition UtilSQL.pCorpID builds with '<'. Only when that is empty too
				// does tleft become 1.
				if (table.DicHasCorpID(table.getDictPrimaryTableIndex()) && !table.DicHasAssign()) {
					sql = String.format("select max(tright) from %s where "
							+ UtilSQL.SQLFormatName("LEVEL", this.getDBType()) + "=1 "
							+ UtilSQL.pCorpID(this.getEnv(), oSerTable, null, "<"), oSerTable.TableName);
					BKRowSet rst4 = this.getResultSet(sql);

					Integer tLeft2 = 0;
					if (rst4.bkFirst()) {
						tLeft2 = rst4.bkGetInt(1);
					}
					rst4.close();

					if (tLeft2 == null || tLeft2 == 0) {
						tData.setTLeft(1);
					} else {
						tData.setTLeft(tLeft2.intValue() + 1);
					}
				} else {
					tData.setTLeft(1);
				}
			} else {
				tData.setTLeft(tLeft + 1);
			}
			tData.setLevel(1);
			tData.setParentID(0);
		}

		// A group node adopts existing rows whose code extends its own. Its tright becomes their
		// largest tright + 2, for example 9 + 2 = 11 when the new node starts at 5.
		if (tData.getHasChild()) {
			sql = String.format(
					"select max(tright) from %s where code like '%s%%' and code<>'%s'"
							+ UtilSQL.pCorpIDNoAssign(this.getEnv(), table),
					oSerTable.TableName, escapeLiteral(tData.getCode()), escapeLiteral(tData.getCode()));
			BKRowSet rst4 = this.getResultSet(sql);
			Integer tRight = 0;
			if (rst4.bkFirst()) {
				tRight = rst4.bkGetInt(1);
			}
			rst4.close();

			if (tRight == null || tRight == 0) {
				tData.setTRight(tData.getTLeft() + 1);
			} else {
				tData.setTRight(tRight + 2);
				// Rows at the new node's level with tleft from 5 up to 8 get it as parent. Then
				// every row in that range moves right by one and down one level, so rows that
				// spanned 5..9 now span 6..10 inside 5..11.
				pAddSQL(asRst, String.format("update %s set parentid=%s where tleft>=%s and tleft<%s and "
						+ UtilSQL.SQLFormatName("LEVEL", this.getDBType()) + "=%s", oSerTable.TableName,
						tData.getID(),
						tData.getTLeft(),
						tData.getTRight() - 2,
						tData.getLevel()), null);
				pAddSQL(asRst, String.format(
						"update %s set tleft=tleft+1,tright=tright+1,"
								+ UtilSQL.SQLFormatName("LEVEL", this.getDBType()) + "="
								+ UtilSQL.SQLFormatName("LEVEL", this.getDBType()) + "+1 where tleft>=%s and tleft<%s",
						oSerTable.TableName,
						tData.getTLeft(),
						tData.getTRight() - 2), null);
			}
		} else {
			// A leaf spans two consecutive numbers.
			tData.setTRight(tData.getTLeft() + 1);
		}

		// Both gap-opening statements are inserted at the front of the batch. The later one ends
		// up first: rows with tleft above tright - 2 move right by 2, then ancestors covering
		// tleft widen by 2, before any adoption statement runs. For a leaf at 7 this moves every
		// row from 7 onward.
		pAddSQL(asRst,
				String.format("update %s set tright=tright+2 where tleft<%s and tright>=%s", oSerTable.TableName,
						tData.getTLeft(), tData.getTLeft()),
				Integer.valueOf(1));
		pAddSQL(asRst,
				String.format("update %s set tleft=tleft+2,tright=tright+2 where tleft>%s", oSerTable.TableName,
						tData.getTRight() - 2),
				Integer.valueOf(1));
	}

	/**
	 * 生成修改维护单据树表信息的SQL
	 * 
	 * @param config
	 * @param oSerTable
	 * @param bkRst
	 * @param asRet
	 * @throws Throwable
	 */
	private void genMaintainSysTreeSQL_Modify_ByCode(BillMetaLinkedTable config, BillMetaTablePropItem oSerTable,
			BKRowSet bkRst, DBCommands asRet) throws Throwable {
		DebugUtil.debug(">genMaintainSysTreeSQL_Modify_ByCode");
		// Reads the old position from the original values, because the current code may already be
		// changed.
		SysTreeData tData = this.getSysTreeData(bkRst, true);

		DBCommands asRetTmp = new DBCommands(this.getDBM());
		asRetTmp.setEnsureCapacity(false);

		// The node's own bounds are zeroed before the gap is closed, so the shifting statements no
		// longer match it.
		this.pAddSQL(asRetTmp,
				String.format("update %s set tleft=0,tright=0 where id=%s", oSerTable.TableName, tData.getID()));

		this.genMaintainSysTreeSQL_Delete(tData, oSerTable, asRetTmp);

		// These detach statements run now, so the reinsert queries below see the tree without this
		// node.
		this.runMaintainSQLs(asRetTmp);

		if (bkRst.bkFirst()) {
			tData.setCode(bkRst.bkGetString("Code"));
			tData.setID(bkRst.bkGetInt("ID"));
			tData.setParentID(0);
			tData.setTLeft(0);
			tData.setTRight(0);
			tData.setLevel(0);
			// A null NodeType makes a leaf; 1 makes a group that will adopt rows under its new
			// code.
			Integer nodeType = bkRst.bkGetInt("NodeType");
			if (nodeType == null) {
				tData.setHasChild(false);
			} else {
				tData.setHasChild(nodeType == 1);
			}

			// The reinsert statements go into asRet and run later. The new bounds are written into
			// the rowset so the row's own UPDATE stores them.
			this.genMaintainSysTreeSQL_Insert_ByCode(config, tData, oSerTable, bkRst, asRet);
			bkRst.bkUpdateInt("tleft", tData.getTLeft());
			bkRst.bkUpdateInt("tright", tData.getTRight());
			bkRst.bkUpdateInt("LEVEL", tData.getLevel());
			bkRst.bkUpdateInt("ParentID", tData.getParentID());
		}
	}

	/**
	 * 生成移除的SQL语句
	 * 
	 * @param tData
	 * @param oSerTable
	 * @param asRet
	 */
	private void genMaintainSysTreeSQL_Delete(SysTreeData tData, BillMetaTablePropItem oSerTable, DBCommands asRet) {
		DebugUtil.debug(">genMaintainSysTreeSQL_Delete");
		String sql;
		// When the removed node had descendants, its direct children get its ParentID. Everything
		// inside its interval then moves left by one and up one level, filling the node's two
		// vacated positions.
		if (tData.getTRight() - tData.getTLeft() > 1) {
			sql = String.format("update %s set parentid=%s where tleft>%s and tleft <%s and "
					+ UtilSQL.SQLFormatName("LEVEL", this.getDBType()) + "=%s", oSerTable.TableName,
					tData.getParentID(),
					tData.getTLeft(),
					tData.getTRight(),
					tData.getLevel() + 1);
			this.pAddSQL(asRet, sql);

			sql = String.format("update %s set tleft=tleft-1,tright=tright-1,"
					+ UtilSQL.SQLFormatName("LEVEL", this.getDBType()) + "="
					+ UtilSQL.SQLFormatName("LEVEL", this.getDBType()) + "-1 where tleft>%s and tleft <%s",
					oSerTable.TableName,
					tData.getTLeft(),
					tData.getTRight());
			this.pAddSQL(asRet, sql);
		}

		// Rows right of the node move left by 2, and then ancestors shrink by 2. Example: node
		// 4..9 with children 5..6 and 7..8 leaves children at 4..5 and 6..7, rows from 10 move
		// down by 2, and ancestor 1..12 becomes 1..10.
		sql = String.format("update %s set tleft=tleft-2,tright=tright-2 where tleft>%s",
				oSerTable.TableName, tData.getTRight());
		this.pAddSQL(asRet, sql);

		sql = String.format("update %s set tright=tright-2 where tleft<%s and tright>=%s",
				oSerTable.TableName, tData.getTLeft(), tData.getTLeft());
		this.pAddSQL(asRet, sql);
	}

	/**
	 * 获取单据树表的数据
	 * 
	 * @param bkRst
	 * @param args
	 *            - 第一个参数表示是否获取源数据
	 * @return
	 * @throws Throwable
	 */
	private SysTreeData getSysTreeData(BKRowSet bkRst, Boolean... args) throws Throwable {
		// An optional first argument of true reads the original values, which the modify paths
		// need to find the node's old position. An empty rowset leaves the returned object unset.
		boolean isOriginal = false;
		if (StringUtil.len(args) > 0) {
			isOriginal = args[0];
		}
		SysTreeData tData = new SysTreeData();
		if (bkRst.bkSize() > 0) {
			if (isOriginal) {
				tData.setID(bkRst.bkGetOriginalInt("ID"));
				tData.setCode((String) bkRst.bkGetOriginalValue("Code"));
				tData.setTLeft(bkRst.bkGetOriginalInt("tleft"));
				tData.setTRight(bkRst.bkGetOriginalInt("tright"));
				tData.setLevel(bkRst.bkGetOriginalInt("LEVEL"));
				tData.setParentID(bkRst.bkGetOriginalInt("ParentID"));
			} else {
				tData.setID(bkRst.bkGetInt("ID"));
				tData.setCode(bkRst.bkGetString("Code"));
				tData.setTLeft(bkRst.bkGetInt("tleft"));
				tData.setTRight(bkRst.bkGetInt("tright"));
				tData.setLevel(bkRst.bkGetInt("LEVEL"));
				tData.setParentID(bkRst.bkGetInt("ParentID"));
			}
		}
		return tData;
	}

	private String getUpdateFilter(BKRowSet bkRst, BillMetaTablePropItem oSerTable) throws SQLException {
		// The primary field's value is placed in the filter unquoted, for example " where ID=42".
		BillMetaField sPrimaryField = oSerTable.GetPrimaryField();
		String filter = " where " + sPrimaryField.DBColumnName + "=" + bkRst.bkGetString(sPrimaryField.DBColumnName);
		return filter;
	}

	/**
	 * 生成修改维护单据树表信息的SQL
	 * 
	 * @param config
	 * @param oSerTable
	 * @param bkRst
	 * @param asRet
	 * @throws Throwable
	 */
	private void genMaintainSysTreeSQL_Modify_ByID(BillMetaLinkedTable config, BillMetaTablePropItem oSerTable,
			BKRowSet bkRst, DBCommands asRet) throws Throwable {
		DebugUtil.debug(">genMaintainSysTreeSQL_Modify_ByID");
		DBCommands asRetTmp = new DBCommands(this.getDBM());
		asRetTmp.setEnsureCapacity(false);
		// The old position comes from the original values.
		SysTreeData tData = this.getSysTreeData(bkRst, true);

		// A leaf is detached and reinserted like in the code path. A node with descendants has its
		// whole subtree moved instead, so its children keep their relative places.
		if ((tData.getTRight() - tData.getTLeft()) == 1) {
			this.pAddSQL(asRetTmp,
					String.format("update %s set tleft=0,tright=0 where id=%s", oSerTable.TableName, tData.getID()));

			this.genMaintainSysTreeSQL_Delete(tData, oSerTable, asRetTmp);

			this.runMaintainSQLs(asRetTmp);
			tData.setCode(bkRst.bkGetString("code"));
			tData.setID(bkRst.bkGetInt("id"));
			tData.setParentID(bkRst.bkGetInt("parentid"));
			tData.setTLeft(0);
			tData.setTRight(0);
			tData.setLevel(0);
			tData.setHasChild(false);

			this.genMaintainSysTreeSQL_Insert_ByID(config, tData, oSerTable, bkRst, asRet);
			bkRst.bkUpdateInt("tleft", tData.getTLeft());
			bkRst.bkUpdateInt("tright", tData.getTRight());
			bkRst.bkUpdateInt("level", tData.getLevel());
			bkRst.bkUpdateInt("parentid", tData.getParentID());
		} else {
			// 将子树移出去
			this.pAddSQL(asRetTmp, String.format(
					"update %s set tleft=tleft-%s,tright=tright-%s," + UtilSQL.SQLFormatName("LEVEL", this.getDBType()) + "="
							+ UtilSQL.SQLFormatName("LEVEL", this.getDBType()) + "-%s where tleft>%s and tleft<%s",
					oSerTable.TableName, tData.getTRight() + 1,
					tData.getTRight() + 1,
					tData.getLevel() - 1,
					tData.getTLeft() - 1,
					tData.getTRight() + 1));
			// The first statement takes the subtree out of the numbering by subtracting tright +
			// 1, and rebases levels so the node sits at LEVEL 1. A node at 5..10 on LEVEL 3
			// becomes -6..-1 on LEVEL 1. Then rows right of 10 move left by the width of 6, and
			// ancestors shrink by 6.
			this.pAddSQL(asRetTmp,
					String.format("update %s set tleft=tleft-%s,tright=tright-%s where tleft>%s", oSerTable.TableName,
							tData.getTRight() - tData.getTLeft() + 1,
							tData.getTRight() - tData.getTLeft() + 1,
							tData.getTRight()));
			this.pAddSQL(asRetTmp, String.format("update %s set tright=tright-%s where tleft<%s and tright>=%s",
					oSerTable.TableName, tData.getTRight() - tData.getTLeft() + 1, tData.getTLeft(),
					tData.getTLeft()));

			// The row's other changes are stored now, tree columns excepted but ParentID included,
			// before the new position is looked up.
			String filter = this.getUpdateFilter(bkRst, oSerTable);
			this.pGenAUpdateSQL(bkRst, oSerTable.TableName, asRetTmp, true, filter);
			this.runMaintainSQLs(asRetTmp);

			// 移动到新的节点下
			SysTreeData tNewData = new SysTreeData();
			tNewData.setCode(bkRst.bkGetString("code"));
			tNewData.setID(bkRst.bkGetInt("id"));
			tNewData.setParentID(bkRst.bkGetInt("parentid"));
			// Finds the target tleft and LEVEL under the new parent with the subtree already out
			// of the numbering.
			this.pGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID(config, tNewData, oSerTable);
			// The width is kept: for a new tleft of 20 and an old span of 5..10, the new tright is
			// 25.
			tNewData.setTRight(tNewData.getTLeft() + tData.getTRight() - tData.getTLeft());
			// Opens a gap of the subtree width at the new tleft and widens the ancestors that
			// cover it.
			this.pAddSQL(asRet, String.format("update %s set tleft=tleft+%s,tright=tright+%s where tleft>=%s",
					oSerTable.TableName, tData.getTRight() - tData.getTLeft() + 1,
					tData.getTRight() - tData.getTLeft() + 1, tNewData.getTLeft()));
			this.pAddSQL(asRet, String.format("update %s set tright=tright+%s where tleft<%s and tright>=%s",
					oSerTable.TableName, tData.getTRight() - tData.getTLeft() + 1, tNewData.getTLeft(),
					tNewData.getTLeft()));
			// Negative rows move into the gap by adding old width + new tleft (6 + 20 = 26): -6
			// becomes 20 and -1 becomes 25. Levels gain the new LEVEL - 1.
			this.pAddSQL(asRet, String.format(
					"update %s set tleft=tleft+%s,tright=tright+%s," + UtilSQL.SQLFormatName("LEVEL", this.getDBType()) + "="
							+ UtilSQL.SQLFormatName("LEVEL", this.getDBType()) + "+%s where tleft<0",
					oSerTable.TableName,
					tData.getTRight() + 1 - tData.getTLeft() + tNewData.getTLeft(),
					tData.getTRight() + 1 - tData.getTLeft() + tNewData.getTLeft(),
					tNewData.getLevel() - 1));

			// The rowset gets the final bounds, so genASQL's later UPDATE writes them instead of
			// the stale originals.
			bkRst.bkUpdateInt("tleft", tNewData.getTLeft());
			bkRst.bkUpdateInt("tright", tNewData.getTRight());
			bkRst.bkUpdateInt("level", tNewData.getLevel());
			bkRst.bkUpdateInt("parentid", tNewData.getParentID());
		}
	}

	private void genASQL(BKRowSet bkRst, BillMetaTablePropItem oSerTable, DBCommands asRet) throws Throwable {
		// Inserted rows get an INSERT and updated rows get an UPDATE filtered by the primary
		// field. Deleted or unchanged rows produce nothing.
		String tableName = oSerTable.TableName;
		if (bkRst.rowInserted()) {
			this.pGenAInsertSQL(bkRst, tableName, asRet);
		} else if (bkRst.rowUpdated()) {
			String filter = this.getUpdateFilter(bkRst, oSerTable);
			this.pGenAUpdateSQL(bkRst, tableName, asRet, Boolean.valueOf(false), filter);
		}
	}

	/**
	 * 生成插入维护单据树表信息的SQL
	 * 
	 * @param config
	 * @param tData
	 * @param oSerTable
	 * @param asRet
	 * @throws Throwable
	 */
	private void genMaintainSysTreeSQL_Insert_ByID(BillMetaLinkedTable config, SysTreeData tData,
			BillMetaTablePropItem oSerTable, BKRowSet bkRst, DBCommands asRet) throws Throwable {
		DebugUtil.debug(">genMaintainSysTreeSQL_Insert_ByID");
		// The new node is always a leaf, so it needs a gap of exactly two.
		this.pGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID(config, tData, oSerTable);
		tData.setTRight(tData.getTLeft() + 1); // 默认无孩子

		// Unlike the code path, both statements are appended. Rows with tleft at or beyond the new
		// tleft move right by 2, and ancestors covering it widen by 2; a leaf at 7 moves every row
		// from 7 onward.
		this.pAddSQL(asRet,
				String.format("update %s set tleft=tleft+2,tright=tright+2 where tleft>%s",
						oSerTable.TableName, tData.getTRight() - 2));
		this.pAddSQL(asRet,
				String.format("update %s set tright=tright+2 where tleft<%s and tright>=%s",
						oSerTable.TableName, tData.getTLeft(),
						tData.getTLeft()));
	}

	/**
	 * 生成维护树表数据改变去向的SQL语句
	 * 
	 * @param table
	 * @param bkRst
	 * @param oSerTable
	 * @throws Throwable
	 */
	public void genMaintainSQLs(BillMetaLinkedTable table, BKRowSet bkRst, BillMetaTablePropItem oSerTable)
			throws Throwable {
		// Set when any row is inserted or moved, so rights are refreshed once at the end instead
		// of once per row.
		boolean bRefreshUserRights = false;

		DBCommands asRet = new DBCommands(this.getDBM());
		asRet.setEnsureCapacity(false); // 关闭自动追加
		for (int m = 0; m < bkRst.bkSize(); m++) {
			// Rowset positions are 1-based.
			bkRst.bkAbsolute(m + 1);

			if (bkRst.rowInserted()) {
				DebugUtil.debug(">pGenMaintainSQLs.insert." + oSerTable.TableName);
				SysTreeData tData = new SysTreeData();
				tData.setID(bkRst.bkGetInt("ID"));
				tData.setCode(bkRst.bkGetString("Code"));
				// Without a ParentID column the tree is built from codes, and NodeType 1 marks a
				// group. Otherwise the ParentID picks the place.
				if (!table.getDicHasParentID()) {
					tData.setHasChild(bkRst.bkGetInt("NodeType") == 1);
					this.genMaintainSysTreeSQL_Insert_ByCode(table, tData, oSerTable, bkRst, asRet);
				} else {
					tData.setParentID(bkRst.bkGetInt("ParentID"));
					this.genMaintainSysTreeSQL_Insert_ByID(table, tData, oSerTable, bkRst, asRet);
				}

				// The computed tree values go into the row before genASQL, so the INSERT carries
				// them. The change log entry with value 2 follows.
				bkRst.bkUpdateInt("tleft", tData.getTLeft());
				bkRst.bkUpdateInt("tright", tData.getTRight());
				bkRst.bkUpdateInt("LEVEL", tData.getLevel());
				bkRst.bkUpdateInt("ParentID", tData.getParentID());

				bRefreshUserRights = true;

				// 维护按系统级树表数据改变的去向
				this.pMaintainItemTreeChanges(tData.getTLeft(), tData.getTRight(), oSerTable, 2/* 新增一条记录 */, bkRst);

				DebugUtil.debug(">dbm.genASQL");
				this.genASQL(bkRst, oSerTable, asRet);

				// The batch runs after each row, so later rows' position queries see this row's
				// shifts.
				this.runMaintainSQLs(asRet);
			} else if (bkRst.rowUpdated()) {
				DebugUtil.debug(">pGenMaintainSQLs.update." + oSerTable.TableName);
				Integer lOldTLeft = 0;
				Integer lOldTRight = 0;
				Integer lNewTLeft = 0;
				Integer lNewTRight = 0;

				// The bounds before any tree change are kept for the change-log span.
				lOldTLeft = bkRst.bkGetInt("tleft");
				lOldTRight = bkRst.bkGetInt("tright");

				if (table.getDicHasParentID() == false) {
					// The original NodeType may be null or a decimal string, so it is parsed
					// through Double, with blank counting as 0. A change of code or NodeType
					// triggers the code-based move.
					String orValue = StringUtil.getNnofStrValue(bkRst.bkGetOriginalValue("NodeType"));
					orValue = StringUtil.isBlankOrNull(orValue) ? "0" : orValue;
					int orNodeType = (int) Double.valueOf(orValue).doubleValue();
					if (!bkRst.bkGetString("Code").equalsIgnoreCase((String) bkRst.bkGetOriginalValue("Code"))
							|| (bkRst.bkGetInt("NodeType") != orNodeType)) {
						DebugUtil.debug(">dbm.pGenMaintainSQLs.genMaintainSysTreeSQL_Modify_ByCode");
						this.genMaintainSysTreeSQL_Modify_ByCode(table, oSerTable, bkRst, asRet);
						bRefreshUserRights = true;
					}
				} else {
					// In a parent-ID tree only a ParentID change moves the node.
					if ((bkRst.bkGetInt("ParentID") != VariantConvertor.toInt(bkRst.bkGetOriginalValue("ParentID")))) {
						DebugUtil.debug(">dbm.pGenMaintainSQLs.genMaintainSysTreeSQL_Modify_ByID");
						this.genMaintainSysTreeSQL_Modify_ByID(table, oSerTable, bkRst, asRet);
						bRefreshUserRights = true;
					}
				}

				DebugUtil.debug(">dbm.genASQL");
				this.genASQL(bkRst, oSerTable, asRet);

				this.runMaintainSQLs(asRet);
				// The row is reloaded after the batch runs, because the shifts may have changed
				// its bounds in the database.
				BKRowSet rstTmp = this.getResultSet("select tleft,tright,"
						+ UtilSQL.SQLFormatName("LEVEL", this.getDBType()) + ","
						+ "ParentID" + " from " + oSerTable.TableName
						+ " where " + "ID" + "=" + bkRst.bkGetInt("ID"));
				if (rstTmp.bkFirst()) {
					bkRst.bkUpdateInt("tleft", rstTmp.bkGetInt("tleft"));
					bkRst.bkUpdateInt("tright", rstTmp.bkGetInt("tright"));
					bkRst.bkUpdateInt("ParentID", rstTmp.bkGetInt("ParentID"));
					bkRst.bkUpdateInt("LEVEL", rstTmp.bkGetInt("LEVEL"));

					// The log spans both positions, for example old 5..10 and new 20..25 gives
					// 5..25, with change value 0.
					lNewTLeft = bkRst.bkGetInt("tleft");
					lNewTRight = bkRst.bkGetInt("tright");

					DebugUtil.debug(">dbm.pGenMaintainSQLs.maintainItemTreeChanges");
					// 维护按系统级树表数据改变的去向
					this.pMaintainItemTreeChanges((lOldTLeft < lNewTLeft) ? lOldTLeft : lNewTLeft,
							(lOldTRight < lNewTRight) ? lNewTRight : lOldTRight, oSerTable, 0/* 更新一条记录 */, bkRst);
				}
				rstTmp.close();
			} else if (bkRst.rowDeleted()) {
				// Deleted rows produce no SQL here.
				DebugUtil.debug(">pGenMaintainSQLs.delete." + oSerTable.TableName);
			}
		} // for

		// Runs only when a row was inserted or moved.
		if (bRefreshUserRights) {
			CDBRights.refreshUserRights(this.getContext(), table.Key);
		}
	}
}
