/*
 * Builds an HTML page of DDL statements for the tables that a bill's metadata maps to the
 * database. getMAPDLLSQL gathers physical table names from the linked tables of metadata tables,
 * and getDLLSQL runs a fresh DBMaintainer on each name. The DBMaintainer sends a no-row query to
 * see whether the table exists. For a table that exists it asks DBCreator.checkTableFields for an
 * ALTER clause that adds fields; for a missing table it collects create, primary-key and index
 * statements. Each TableDLLSQL holds one table's result and renders it as HTML fragments, which
 * getDLLSQL joins inside an html/body wrapper.
 */
package com.vellelia.myerp.mid.BillMidBiz;

import com.vellelia.myerp.billmeta.BillMetaCreateSql;
import com.vellelia.myerp.billmeta.BillMetaCreateSqlCollection;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaHook;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMItemDBProcess.CDBRights;
import com.vellelia.myerp.mid.BKMItemDBProcess.CForItemService;
import com.vellelia.myerp.mid.BKMRight.BKMRight;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidLib.MBillCommon;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillSequence;
import com.vellelia.myerp.mid.BillMidLib.MDataProcess;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.createindex.ModCreateIndex;
import com.vellelia.myerp.mid.createpk.CreatePrimaryKey;
import com.vellelia.myerp.presentation.plan.mid.MapPresentation;
import com.vellelia.myerp.workflow.mid.init.MapWorkflow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MGetDLLSQL {
	/**
	 * Collects target tables only from prop items marked ForUpdateDB, and only from metadata
	 * tables whose Key2ID is nonzero.
	 */
	public static String getMAPDLLSQL(MBillContext context) throws Throwable{
		BillMetaData oldMetaData = null;
		oldMetaData = context.getBillMetaData();
		BillMetaTableCollection metaTables = oldMetaData.MetaTables;
		int spcount = metaTables.Count();
		Map<String,TableDLLSQL> sqlMAP = new HashMap<String,TableDLLSQL>();
		
		for(BillMetaTable table : metaTables.values()){
			if(table.Key2ID == 0)continue;
			BillMetaLinkedTable linkTable = table.getLinkedTable();
			// The linked table's prop items are one-based, so j runs from 1 to GetTableCount
			// inclusive.
			for(int j = 1;j<=linkTable.GetTableCount();j++){
				BillMetaTablePropItem propItem =  linkTable.PropItems.Item(j);
				if(propItem.ForUpdateDB){
					String tableName = propItem.TableName.trim();
					// Names are trimmed and compared case-sensitively, so the first linked table
					// that lists a name owns its entry and later repeats are skipped.
					if(StringUtil.isBlankOrNull(tableName)||sqlMAP.containsKey(tableName))
						continue;
					// A name containing a dot, space, asterisk, equals sign, pipe or parenthesis
					// (for example "a.b" or "x y") is skipped and gets no DDL.
					Pattern patt = Pattern.compile("[. *=|()]", Pattern.CASE_INSENSITIVE);
					Matcher matcher = patt.matcher(tableName);
					if(matcher.find()){
						continue;
					}
					// TableDLLSQL is an inner class, so it needs an enclosing MGetDLLSQL instance
					// to be created.
					TableDLLSQL tableSQL = new MGetDLLSQL().new TableDLLSQL(linkTable, tableName);
					sqlMAP.put(tableName, tableSQL);
				}
			}
		}
			
		return getDLLSQL(context,sqlMAP);
		
	}
	
	/**
	 * The map is a HashMap, so the order of tables in the output is not fixed. Each table gets its
	 * own DBMaintainer, so correctCount starts at zero for every table.
	 */
	private static String getDLLSQL(MBillContext context,Map<String,TableDLLSQL> sqlMAP)throws Throwable {
		String ret = "";
		Iterator<TableDLLSQL>  iterator = sqlMAP.values().iterator();
		while(iterator.hasNext()){
			TableDLLSQL tableSQL = iterator.next();
			DBMaintainer dbm = new MGetDLLSQL().new DBMaintainer(context);
			dbm.tableErrHandle(tableSQL);
		    // A table contributes output only when the first slot of its statement array is
		    // non-null; later slots are not checked here.
		    if(tableSQL.hasSQL())
			ret +=tableSQL.getDLLSQL();
		}
		System.out.println("返回的ret长度 "+ret.length()+" "+new Date());
		return "<html><head></head><body>"+ret+"</body></html>";
	}
	
	/**
	 * Produces the DDL for a single table against the context's database and metadata.
	 * correctCount counts calls that produced nothing.
	 */
	private class DBMaintainer {
		private MBillContext context = null;
		private int correctCount = 0;
		
		DBMaintainer(MBillContext context) {
			this.context = context;
		}

		private MBillContext getContext() {
			return context;
		}

		private DBManager getDBM() throws Throwable {
			return context.getDBM();
		}

		private BKRowSet getResultSetNoBuildDB(String sql) throws Throwable{
			return getDBM().getResultSetNoBuildDB(sql);
		}

		private void getDBTableFields(RefParameter<String[]> asExistTbl, RefParameter<String[]> asFlds) throws Throwable{
			getDBM().getDBTableFields(asExistTbl, asFlds);
		}
		
		/**
		 * Scans the create-SQL collection from index zero and takes the first entry whose key
		 * matches the name, ignoring case. It adds that entry's SQL for the current database type
		 * and returns true.
		 */
		private boolean getCreateTableSQL_pCreateViewSQL(String asTblName, ArrayList<String> colTabs, ArrayList<String> colSqls) throws Throwable {
			DebugUtil.debug(">pCreateViewSQL.EBillTableType.ebttView:" + asTblName);
			BillMetaCreateSqlCollection coll = getContext().getBillMetaData().MetaCreateSqlCollection;
			for (int i = 0; i < coll.Count(); i++) {
				BillMetaCreateSql item = coll.Item(i);
	
				if (asTblName.equalsIgnoreCase(item.getKey())) {
					String sql = item.TableSQL(context.getEnumDBType());
					colTabs.add(asTblName);
					colSqls.add(sql);
	
					DebugUtil.debug(">pCreateViewSQL.asTblName=" + asTblName + ",sql=" + sql);
					return true;
				}
			}
	
			return false;
		}
	
		/**
		 * Runs only when the name equals the hook's detail table. It then queues the head table's
		 * create SQL before the detail table's, so the head table is created first.
		 */
		private boolean getCreateTableSQL_pCreateHookSQL(BillMetaHook oMetaHook, String asTblName, ArrayList<String> colTabs, ArrayList<String> colSqls) {
			if (asTblName.equalsIgnoreCase(oMetaHook.HookDetailTableName)) {
				colTabs.add(oMetaHook.HookHeadTableName);
				colSqls.add(oMetaHook.GenerateCreateHeadTableSQL(getContext().getEnumDBType(), 2));
				colTabs.add(oMetaHook.HookDetailTableName);
				colSqls.add(oMetaHook.GenerateCreateDetailTableSQL(getContext().getEnumDBType(), 2));
				return true;
			}
			return false;
		}
	
		/**
		 * Assumes the name exists in MetaCreateSqlCollection, which createEtcTable checks before
		 * calling. It always returns true.
		 */
		private boolean getCreateTableSQL_pCreateTableSQL(BillMetaData oMetaData, String asTblName, ArrayList<String> colTabs, ArrayList<String> colSqls) {
			BillMetaCreateSql oMetaCreateSql = oMetaData.MetaCreateSqlCollection.Item(asTblName);
			String strSql = oMetaCreateSql.TableSQL(getContext().getEnumDBType());
			if (getContext().getEnumDBType() == EnumDBType.edbtOracle) {
				// The replacements are case-sensitive: "varchar(20)" becomes "varchar2(20)", the
				// lookahead leaves "varchar2(20)" unchanged, and "INTEGER" is not touched.
				strSql = strSql.replaceAll("integer", "number");
				strSql = strSql.replaceAll("varchar(?!2)", "varchar2");
			}
			colTabs.add(asTblName);
			colSqls.add(strSql);
	
			return true;
		}
	
		/**
		 * Matches either the last table of the linked table or its balance-period table. When it
		 * matches, it queues the main table, then the period table if DBCreator returns SQL for
		 * it, then the balance default index, plus extra SQL for period-sum tables.
		 */
		private boolean getCreateTableSQL_pCreateBalSQL(BillMetaLinkedTable oTbl, String asTblName, ArrayList<String> colTabs, ArrayList<String> colSqls) throws Throwable {
			int tableCount = oTbl.GetTableCount();
			String tableName = oTbl.TableName(tableCount);
			if (!(asTblName.equalsIgnoreCase(tableName) || asTblName.equalsIgnoreCase(oTbl.getBalancePeriodTableName()))) {
				return false;
			}
			DebugUtil.debug(">EBillTableType.ebttBalance:" + tableName);
			colTabs.add(tableName);
			colSqls.add(DBCreator.CreateTableSQL(getDBM(), oTbl, tableCount));
	
			String periodTableSQL = DBCreator.CreatePeriodTableSQL(getContext().getDBM(), oTbl, tableCount);
			if (periodTableSQL != null) {
				colTabs.add(oTbl.getBalancePeriodTableName());
				colSqls.add(periodTableSQL);
			}
	
			colTabs.add(oTbl.getBalanceIndexTableName());
			colSqls.add(DBCreator.CreateBalanceDefaultIndex(getContext().getDBM(), oTbl));
	
			if (oTbl.TableType == EBillTableType.ebttPeriodSum) {
				DBCreator.createPeriodSumSqlEx(getContext(), tableName, colTabs, colSqls);
			}
	
			return true;
		}
	
		/**
		 * Walks the linked tables from one upward, comparing formula tables by their alias. On the
		 * first name match it adds the create SQL only if the name is not queued yet; if the name
		 * is already queued it stops and returns false.
		 */
		private boolean getCreateTableSQL_pCreateMainSQL(BillMetaLinkedTable oTbl, String asTblName, ArrayList<String> colTabs, ArrayList<String> colSqls) throws Throwable {
			DBManager dbm = getDBM();
			for (int i = 1; i <= oTbl.GetTableCount(); i++) {
				String tableName = oTbl.TableName(i);
				if (BillNormal.IsFormula(tableName)) {
					tableName = oTbl.getTablePropItem(i).TableNameAlias;
				}
	
				if (!asTblName.equalsIgnoreCase(tableName)) {
					continue;
				}
				DebugUtil.debug(">EBillTableType.ebttBill/ebttDetail/ebttSum/ebttOther:" + tableName);
	
				if (!colTabs.contains(tableName)) {
					colTabs.add(tableName);
					colSqls.add(DBCreator.CreateTableSQL(dbm, oTbl, i));
					return true;
				}
				else {
					break;
				}
			}
	
			return false;
		}
	
		/**
		 * bHasCreated is always false at the check, so the result depends only on whether the name
		 * exists in MetaCreateSqlCollection. The argument order differs from the callee's, which
		 * takes colTabs before colSqls.
		 */
		private boolean createEtcTable(BillMetaData oMetaData, String tblName, ArrayList<String> colSqls, ArrayList<String> colTabs) {
			boolean bHasCreated = false;
	
			if ((!bHasCreated) && oMetaData.MetaCreateSqlCollection.exists(tblName)) {
				bHasCreated = getCreateTableSQL_pCreateTableSQL(oMetaData, tblName, colTabs, colSqls);
	
				if (bHasCreated) {
					return true;
				}
			}
	
			return false;
		}

		/**
		 * For each table name, finds the metadata table that owns it. It passes that table's
		 * current database field list to checkTableFields and stores any nonblank ALTER clause and
		 * updated field list at the same index. If no name gets a clause, correctCount goes up and
		 * wraps to 0 once it passes 20; this method never throws on that count.
		 */
		private void pAppendFldSQL(RefParameter<String[]> asTblNames, RefParameter<String[]> asFlds, RefParameter<String[]> asSqls, ArrayList<String> asAddFldSqlEx) throws Throwable {
			
			DebugUtil.debug(">pAppendFldSQL.start");
			// --1.对比已有表配置，得到新增表和能够增量修改的表字段
			BillMetaData oMetaData = getContext().getBillMetaData();
	
			EBillTableType eTblType = null;
			boolean bHasAppended = false;
			for (int i = 0; i < asTblNames.refValue.length; i++) {
				String tableName = asTblNames.refValue[i];
	
				for (BillMetaTable metaTbl : oMetaData.MetaTables.values()) {
					if (!SPM.hasMetaTable(metaTbl, tableName)) {
						continue;
					}
	
					eTblType = metaTbl.TableType;
	
					RefParameter<String> asFld = new RefParameter<String>(asFlds.refValue[i]);
					// Only storage table types are compared; hooks, reports, views and virtual
					// details are skipped here.
					if (!(eTblType.equals(EBillTableType.ebttBill) || eTblType.equals(EBillTableType.ebttDetail) || eTblType.equals(EBillTableType.ebttSum) || eTblType.equals(EBillTableType.ebttOther) || eTblType.equals(EBillTableType.ebttBalance) || eTblType.equals(EBillTableType.ebttPeriodSum)
							|| eTblType.equals(EBillTableType.ebttDictionary) || eTblType.equals(EBillTableType.ebttMultiBill))) {
						continue;
					}
	
					// asFld starts as the field list read from the database, and checkTableFields
					// may replace it. Extra statements are appended to asAddFldSqlEx.
					String appendSQL = DBCreator.checkTableFields(getContext().getDBM(), metaTbl.getLinkedTable(), tableName, asFld, asAddFldSqlEx);
	
					if (!StringUtil.isBlankOrNull(appendSQL)) {
						asSqls.refValue[i] = appendSQL;
						asFlds.refValue[i] = asFld.refValue;
						bHasAppended = true;
						break;
					}
				}
			}
	
			if (!bHasAppended) {
				if (this.correctCount > 20) {
					this.correctCount = 0;
				}
				this.correctCount++;
			}
	
			DebugUtil.debug(">pAppendFldSQL.end.");
		}
	
		/**
		 * Names are matched against fixed system table names, ignoring case, and the first
		 * matching branch returns. Most branches call a module init and add only the name to
		 * colTabs, with no SQL in colSqls. SCM_AttachMent is handled here only when it is not
		 * already among the other tables; otherwise the later branches are tried.
		 */
		private boolean pCreateSystable(String tblName, ArrayList<String> colSqls, ArrayList<String> colTabs) throws Throwable {
			if ("SCM_AttachMent".equalsIgnoreCase(tblName)) {
				BillMetaData oMetaData = context.getBillMetaData();
				if (!oMetaData.MetaOtherTables.exists(tblName)) {
					MBillCommon.addAttachMentConfig(oMetaData);
					colTabs.add(tblName);
					return true;
				}
			}
			
			if ("SCM_DataProcessHistory".equalsIgnoreCase(tblName)) {
				MDataProcess.init(getContext());
				colTabs.add(tblName);
				return true;
			}
			
			if("SCM_DESCRIPTION".equalsIgnoreCase(tblName)){
				String sCreateSql="create table SCM_Description(ID integer, description varchar(400))";
		    	if (context.getEnumDBType() == EnumDBType.edbtMySQL) {
					// The engine clause is appended directly after the closing parenthesis, with
					// no space between them.
					sCreateSql = sCreateSql + "ENGINE=InnoDB";
				}
		    	colTabs.add(tblName);
				colSqls.add(sCreateSql);
				return true;
			}
	
			if ("S_AUTONUMBER".equalsIgnoreCase(tblName)) {
				SysAutoNumber.init(getContext());
				colTabs.add(tblName);
				return true;
			}
			
			if ("SCM_AUDITNOTES".equalsIgnoreCase(tblName)) {
				MAuditMng.init(getContext());
				colTabs.add(tblName);
				return true;
			}
			
			if ("SCM_DBRIGHTS".equalsIgnoreCase(tblName) || "SCM_DBRIGHTSEX".equalsIgnoreCase(tblName) || "SCM_DBRIGHTSCACHE".equalsIgnoreCase(tblName)) {
				CDBRights.init(getContext());
				colTabs.add(tblName);
				return true;
			}
	
			if ("SCM_METARIGHTS".equalsIgnoreCase(tblName) || "SCM_METARIGHTSEX".equalsIgnoreCase(tblName) || "GP_ROLEROLE".equalsIgnoreCase(tblName)) {
				BKMRight.init(getContext());
				colTabs.add(tblName);
				return true;
			}
	
			if ("SCM_ITEMMAINTAIN".equalsIgnoreCase(tblName) || "GP_ROLEROLE".equalsIgnoreCase(tblName)) {
				CForItemService.init(getContext());
				colTabs.add(tblName);
				return true;
			}
	
			if ("SCM_SEQUENCE".equalsIgnoreCase(tblName)) {
				MBillSequence.init(getContext());
				colTabs.add(tblName);
				return true;
			}
	
			if ("SCM_MESSAGEHEAD".equalsIgnoreCase(tblName) || "SCM_MESSAGEDTL".equalsIgnoreCase(tblName)) {
				MMessage.init(getContext());
				colTabs.add(tblName);
				return true;
			}
	
			if ("scm_logConfig".equalsIgnoreCase(tblName) || "SCM_LOGFILE".equalsIgnoreCase(tblName)) {
				MLogMng.init(getContext());
				colTabs.add(tblName);
				return true;
			}
			
	
			if (MapWorkflow.isWorkflowTable(tblName)) {
				MapWorkflow.init(getContext());
				colTabs.add(tblName);
				return true;
			}
	
			if (MapPresentation.isPresentationTable(tblName)) {
				MapPresentation.init(getContext());
				colTabs.add(tblName);
				return true;
			}
	
			return false;
		}
	
		/**
		 * For each name not yet queued, tries the system tables first, then the create-SQL
		 * collection, then the metadata tables, and stops at the first that produces something.
		 * Default index and primary-key SQL is requested only for names that reach the metadata
		 * scan.
		 */
		private boolean pCreateTableSQL(RefParameter<String[]> asTblNames, RefParameter<String[]> asSQLs,DBCommands aIndexSQLs,DBCommands aPKSQLs) throws Throwable {
			DebugUtil.debug(">pCreateTableSQL.start");
			
			BillMetaData oMetaData = getContext().getBillMetaData();
			ArrayList<String> colTabs = new ArrayList<String>();
			ArrayList<String> colSqls = new ArrayList<String>();
	
			boolean bHasCreateOne = false;
			for (int i = 0; i < asTblNames.refValue.length; i++) {
				String tableName = asTblNames.refValue[i];
	
				DebugUtil.debug(">> find config:" + tableName);
				if (colTabs.contains(tableName)) {
					continue;
				}
	
				boolean bHasCreated = false;
				// 处理特殊系统表
				bHasCreated = pCreateSystable(tableName, colSqls, colTabs);
				
				if (bHasCreated) {
					bHasCreateOne = true;
					continue;
				}
				
	
				bHasCreated = createEtcTable(oMetaData, tableName, colSqls, colTabs);
				if (bHasCreated) {
					bHasCreateOne = true;
					continue;
				}
	
				BillMetaLinkedTable linkTbl = null;
	
				for (BillMetaTable metaTbl : oMetaData.MetaTables.values()) {
					linkTbl = metaTbl.getLinkedTable();
					if (!SPM.hasMetaTable(metaTbl, asTblNames.refValue[i])) {
						// Skips a metadata table unless SPM matches it, or unless it is a balance
						// or period-sum table whose period table has the requested name.
						if (!(linkTbl.TableType == EBillTableType.ebttBalance || linkTbl.TableType == EBillTableType.ebttPeriodSum) || !linkTbl.getBalancePeriodTableName().equalsIgnoreCase(asTblNames.refValue[i])) {
							continue;
						}
					}
	
					// 系统单据
					if (linkTbl.TableType == EBillTableType.ebttBill || linkTbl.TableType == EBillTableType.ebttDetail || linkTbl.TableType == EBillTableType.ebttSum || linkTbl.TableType == EBillTableType.ebttOther) {
						bHasCreated = getCreateTableSQL_pCreateMainSQL(linkTbl, tableName, colTabs, colSqls);
	
						// 系统辅助数据字典表和业务表
					}
					else if (linkTbl.TableType == EBillTableType.ebttDictionary && !"DicModule".equalsIgnoreCase(linkTbl.Key)) {
						bHasCreated = getCreateTableSQL_pCreateMainSQL(linkTbl, tableName, colTabs, colSqls);
	
						// 系统集成表
					}
					else if (linkTbl.TableType == EBillTableType.ebttBalance || linkTbl.TableType == EBillTableType.ebttPeriodSum) {
						bHasCreated = getCreateTableSQL_pCreateBalSQL(linkTbl, tableName, colTabs, colSqls);
	
						// 处理关联表单据
					}
					else if (linkTbl.TableType == EBillTableType.ebttMultiBill) {
						bHasCreated = getCreateTableSQL_pCreateMainSQL(linkTbl, tableName, colTabs, colSqls);
	
						// 处理视图。辅助视图等
					}
					else if (linkTbl.TableType == EBillTableType.ebttHook) {
						bHasCreated = getCreateTableSQL_pCreateViewSQL(tableName, colTabs, colSqls);
	
						// 处理统计查询工具
					}
					else if (linkTbl.TableType == EBillTableType.ebttReport) {
						bHasCreated = getCreateTableSQL_pCreateViewSQL(tableName, colTabs, colSqls);
	
						// 处理虚拟明细
					}
					else if (linkTbl.TableType == EBillTableType.ebttDetailVirtual) {
						bHasCreated = getCreateTableSQL_pCreateViewSQL(tableName, colTabs, colSqls);
	
						// 处理视图
					}
					else if (linkTbl.TableType == EBillTableType.ebttDictionary) {
						bHasCreated = getCreateTableSQL_pCreateViewSQL(tableName, colTabs, colSqls);
	
						// 处理视图
					}
					else if (linkTbl.TableType == EBillTableType.ebttView) {
						bHasCreated = getCreateTableSQL_pCreateViewSQL(tableName, colTabs, colSqls);
	
					} else if (linkTbl.TableType == EBillTableType.ebttMultiDictionary) {
						bHasCreated = getCreateTableSQL_pCreateViewSQL(tableName, colTabs, colSqls);
					} else {
						// Any table type with no branch here stops the whole run with an
						// exception.
						throw new RuntimeException("Unknown EBillTableType=" + linkTbl.TableType);
					}
	
					if (bHasCreated) {
						bHasCreateOne = true;
						break;
					}
				}
				// linkTbl is the linked table the scan stopped on, or the last one scanned if
				// nothing matched, or null if MetaTables is empty.
				int dbType = context.getDBType();
				ModCreateIndex.getDefaultIndexSQL(linkTbl, tableName, dbType, aIndexSQLs);
				
				CreatePrimaryKey.getDefaultPKSQL(linkTbl, tableName, dbType, aPKSQLs);
			}
	
			// After more than 20 counted calls with nothing produced, the counter resets and a
			// BKError listing the requested names is thrown.
			if (!bHasCreateOne) {
				if (this.correctCount > 20) {
					this.correctCount = 0;
					String tableNames = StringUtil.join(asTblNames.refValue, ";");
					throw new BKError(12345, null, "!创建表过程中，发现表的配置不存在 #" + tableNames + "#");
				}
				this.correctCount++;
			}
	
			// Index statements are appended after all table statements, so they come after the
			// tables in the output.
			pCreateTableSQL_TakeIndexSQL(colTabs, colSqls);
	
			pCreateTableSQL_Convert(colTabs, colSqls, asTblNames, asSQLs);
			DebugUtil.debug(">pCreateTableSQL.end");
			return true;
		}
	
		/**
		 * Replaces both output arrays with the collected lists, or with empty arrays when nothing
		 * was queued.
		 */
		private void pCreateTableSQL_Convert(ArrayList<String> colTabs, ArrayList<String> colSqls, RefParameter<String[]> asTblName, RefParameter<String[]> asSQLs) {
			if (colTabs.size() == 0) {
				asTblName.refValue = new String[0];
				asSQLs.refValue = new String[0];
			}
			else {
				String[] sqls = colSqls.toArray(new String[0]);
				String[] tableNames = colTabs.toArray(new String[0]);
				asTblName.refValue = tableNames;
				asSQLs.refValue = sqls;
			}
		}
	
		/**
		 * The loop reads colTabs.size() on every pass, so index names added during the loop are
		 * also looked up for index SQL of their own. Names and statements are appended in pairs.
		 */
		private void pCreateTableSQL_TakeIndexSQL(ArrayList<String> colTabs, ArrayList<String> colSqls) throws Throwable {
			BillMetaData oOldMetaData = getContext().getBillMetaData();
			for (int l = 0; l < colTabs.size(); l++) {
				if (oOldMetaData.MetaCreateSqlCollection == null) {
					continue;
				}
	
				RefParameter<String[]> asIndexName = new RefParameter<String[]>(new String[0]);
				RefParameter<String[]> asSQLs = new RefParameter<String[]>(new String[0]);
	
				int lCount = oOldMetaData.MetaCreateSqlCollection.GetIndexSQL(colTabs.get(l), asIndexName, asSQLs);
	
				for (int i = 0; i < lCount; i++) {
					colTabs.add(asIndexName.refValue[i]);
					colSqls.add(asSQLs.refValue[i]);
				}
			}
		}
	
		/**
		 * The "where 1=2" query returns no rows, so it only checks that the table can be queried.
		 * Any Exception counts as the table being absent.
		 */
		private boolean pTableExist(TableDLLSQL tableSQL)throws Throwable {
			boolean bExist = true;
			String sql = "select * from " + tableSQL.tableName + " where 1=2";
			try {
				getResultSetNoBuildDB(sql);
			}
			catch (Exception e) {
				// 不存在
				bExist = false;
			}
			return bExist;
		}
		
		/**
		 * Wraps the table name in one-element arrays for the shared helpers. The existing-table
		 * branch leaves asSQLs[0] null unless an ALTER clause is found.
		 */
		public void tableErrHandle(TableDLLSQL tableSQL) throws Throwable {
			boolean bExist = pTableExist(tableSQL);
	
			String[] regTables = new String[] { tableSQL.tableName };
			RefParameter<String[]> asTable = new RefParameter<String[]>(regTables);
	
			RefParameter<String[]> asSQLs = null;
	
			if (bExist) {
				// 存在
				asSQLs = new RefParameter<String[]>(new String[1]);
				RefParameter<String[]> asFlds = new RefParameter<String[]>();
				ArrayList<String> asAddFldSqlEx = new ArrayList<String>();
				// Fills asFlds with the table's current database columns, which pAppendFldSQL then
				// compares against the metadata.
				getDBTableFields(asTable, asFlds);
				pAppendFldSQL(asTable, asFlds, asSQLs, asAddFldSqlEx);
				tableSQL.setAppendSQL(true,asSQLs,asAddFldSqlEx);
			}
			else {
				// 不存在
				asSQLs = new RefParameter<String[]>(new String[1]);
				DBCommands aIndexSQLs = new DBCommands(null);
				DBCommands aPKSQLs = new DBCommands(null);
				// pCreateTableSQL may replace asSQLs with a longer array, one entry per queued
				// name.
				pCreateTableSQL(asTable, asSQLs, aIndexSQLs, aPKSQLs);
				tableSQL.setAddSQL(true,asSQLs,aIndexSQLs,aPKSQLs);
			}
			
		}
	   
	
	}
	
	
	
	/**
	 * Holds one table's result: create mode sets isADD together with the create, primary-key and
	 * index statements, and append mode sets isAppend together with the ALTER clause and extra
	 * statements.
	 */
	private class TableDLLSQL{
		BillMetaLinkedTable linkTable = null;
		String tableName = null;
		 /**
		  * refValue holds a String[] and is cast on every read.
		  */
		 RefParameter asSQLs = null;
		DBCommands aIndexSQLs;
		DBCommands aPKSQLs;
		List asAddFldSqlEx;
		boolean isADD;
		boolean isAppend;
		
		TableDLLSQL(BillMetaLinkedTable linkTable,String tableName ){
			this.linkTable = linkTable;
			this.tableName = tableName;
		}
		
		TableDLLSQL(String tableName){
			this.tableName = tableName;
		}
		
		/**
		 * Two instances are equal when their table names are equal; the argument is cast without a
		 * type check.
		 */
		@Override
		public boolean equals(Object obj){
			TableDLLSQL o = (TableDLLSQL)obj;
			return Objects.equals(tableName, o.tableName);
		}
		
		void setAddSQL(boolean isADD,
				 RefParameter asSQLs,
				 DBCommands aIndexSQLs,DBCommands aPKSQLs){
			this.isADD = isADD;
			this.asSQLs = asSQLs;
			this.aIndexSQLs = aIndexSQLs;
			this.aPKSQLs = aPKSQLs;
		}
		
		/**
		 * Requires that the setter has been called, because asSQLs is dereferenced without a null
		 * check.
		 */
		boolean hasSQL(){
			return asSQLs.refValue!=null&&((String[])asSQLs.refValue).length>0&&((String[])asSQLs.refValue)[0]!=null;
		}
		
		/**
		 * Ends every statement, producing text such as "X;</BR><BR>".
		 */
		private static final String sSplitStr = ";</BR><BR>";
		/**
		 * In create mode it emits the nonblank create statements, then the primary keys, then the
		 * indexes. In append mode it emits "ALTER TABLE name clause" followed by the extra
		 * statements. For example, table T with clause "add c int" renders as "<BR>ALTER TABLE T
		 * add c int;</BR><BR></BR>".
		 */
		String getDLLSQL(){
			String ret = "";
			String sSQL = "";
			if (isADD) {
				if (asSQLs.refValue != null) {
					int length = ((String[]) asSQLs.refValue).length;
					for (int i = 0; i < length; i++) {
						sSQL = ((String[]) asSQLs.refValue)[i];
						if (StringUtil.isBlankOrNull(sSQL)) {
							continue;
						}
						ret = ret + sSQL + sSplitStr;
					}
				}
				int count = 0;
				count = this.aPKSQLs.size();
				for (int i = 0; i < count; i++) {
					sSQL = this.aPKSQLs.get(i);
					ret = ret + sSQL + sSplitStr;
				}
				for (int i = 0; i < this.aIndexSQLs.size(); i++) {
					sSQL = this.aIndexSQLs.get(i);
					ret = ret + sSQL + sSplitStr;
				}
			} else if (isAppend){
				sSQL = ((String[]) asSQLs.refValue)[0];
				if (!StringUtil.isBlankOrNull(sSQL)) {
					ret = "ALTER TABLE " + tableName +" "+ sSQL + sSplitStr;
				}
				
				for (int i = 0; i < this.asAddFldSqlEx.size(); i++) {
					sSQL = (String) this.asAddFldSqlEx.get(i);
					ret = ret + sSQL + sSplitStr;
				}
			}
			
			return "<BR>" +ret + "</BR>";
		}
		
		/**
		 * Stores the arrays by reference. tableErrHandle passes true for isAppend here and true
		 * for isADD in setAddSQL.
		 */
		void setAppendSQL(boolean isAppend,
				 RefParameter asSQLs,
				 List asAddFldSqlEx){
			this.isAppend = isAppend;
			this.asSQLs = asSQLs ;
			this.asAddFldSqlEx = asAddFldSqlEx;
		}
		
		@Override
		public String toString(){
			return tableName + " "+asSQLs;
		}
	}
}
