/*
 * Test helper that drives the mid tier against a database. It creates bill documents, fills header
 * and detail values, runs load, save and delete, re-migrates and rolls period sums, drops the
 * tables in the metadata and compares query output with expected text. One Env is created lazily
 * and shared. Each database action opens its own MBillContext, runs, calls setComplete and closes
 * it. The constructor registers a BillMetaMgrImpl bound to this object with BillMetaUtil.
 */
package com.vellelia.myerp.mid.test;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.midproxy.DevEnv;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillMigrate;
import com.vellelia.myerp.mid.BillMidLib.MBillMigratePeriodSum;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;

import unnamed.BillMetaMgrImpl;
import unnamed.GenNewIdImpl;

public class UtilTest4Mid {
	
	private Env env;

	public UtilTest4Mid() {
		BillMetaUtil.register(new BillMetaMgrImpl(this));
	}

	/**
	 * Built once on first use; later calls and every context share it.
	 */
	private Env getEnv() {
		if (env == null) {
			env = new DevEnv();
			env.setDSN("DSN=erp");
			env.setDBType(EnumDBType.edbtMySQL_V);
			env.setEnvValue("DBUserName", "root");
			env.setEnvValue("DBPassword", "<db-password>");
		}
		return env;
	}

	private MBillContext createContext() {
		return new MBillContext(getEnv());
	}

	public BillDocument getNewBillDocument(BillMetaLinkedTable linkedTable) throws Throwable {
		// The ID generator is global to BillDocument and is installed only if none is set yet, so
		// an existing one is kept.
		if (BillDocument.getGenNewID() == null) {
			BillDocument.setGenNewID(new GenNewIdImpl(this));
		}
		BillDocument doc = new BillDocument(this.getEnv(), linkedTable);
		doc.reset();
		return doc;
	}

	public void setValue(BillDocument doc, String fieldKeys, Object[] values) throws Throwable {

		// Values pair with the space-separated keys by position, so values needs at least as many
		// entries.
		String[] fields = fieldKeys.split(" ");
		int i = 0;
		for (String fieldKey : fields) {
			doc.SetFieldValueByKey(fieldKey, values[i]);
			i++;
		}
	}

	public void setDtlValue(BillDocument doc, int tableIndex, String fieldKeys, Object[][] values) throws Throwable {
		String[] fields = fieldKeys.split(" ");
		doc.setTableIndex(tableIndex);
		// Each outer row adds a new detail row, then sets values[i][j] for fields[j]; keys "iqty
		// nprice" with {{1, 2.5}, {3, 4}} add two rows.
		for (int i = 0, n = values.length; i < n; i++) {
			doc.addNewDtl(-1);
			for (int j = 0, k = fields.length; j < k; j++) {
				doc.SetFieldValueByKey(fields[j], values[i][j]);
			}
		}
	}

	public void setDtlValue(BillDocument doc, int tableIndex, int index, String fieldKey, Object value) throws Throwable {

		BKRowSet rst = doc.getRst(tableIndex);
		rst.bkBeforeFirst();
		// index counts from 1: 2 moves the cursor to the second row, and 0 leaves it before the
		// first.
		while (index-- > 0) {
			rst.bkNext();
		}
		doc.SetFieldValueByKey(fieldKey, value);
	}

	public void loadBillDoc(BillDocument doc) throws Throwable {
		MBillContext context = this.createContext();
		// setComplete and close are reached only when the operation returns normally.
		MBillOperation.MidSubOperationWC(context, doc, "loadObject", true);
		context.setComplete();
		context.close();
	}

	public void saveBillDoc(BillDocument doc) throws Throwable {
		MBillContext context = this.createContext();
		MBillOperation.MidSubOperationWC(context, doc, "saveObject", true);
		context.setComplete();
		context.close();
	}

	public void deleteBillDoc(BillDocument doc) throws Throwable {
		MBillContext context = this.createContext();
		MBillOperation.MidSubOperationWC(context, doc, "deleteObject", true);
		context.setComplete();
		context.close();
	}

	public void reMigrate(BillMetaLinkedTable linkedTable) throws Throwable {
		MBillContext context = this.createContext();
		MBillMigrate migrate = new MBillMigrate();
		// The returned statements run in order on the same context before it completes.
		String[] sqlList = migrate.ReMigrate(context, linkedTable.Key);
		for (String sql : sqlList) {
			context.executeSQL(sql);
		}
		context.setComplete();
		context.close();
	}

	public void rollData(BillMetaLinkedTable linkedTable, String billDateFieldKey, int year, int period)
			throws Throwable {
		MBillContext context = this.createContext();
		HashMapKeyIgnoreCase<Object> paraEnv = new HashMapKeyIgnoreCase<>();
		// The year is stored under the bill-date field key in a map whose keys ignore case; the
		// period goes as a separate argument.
		paraEnv.put(billDateFieldKey, year);
		MBillMigratePeriodSum.rollData(context, linkedTable, paraEnv, period);
		context.setComplete();
		context.close();
	}

	// 删除所有业务数据表和单据管理表
	public void dropTable() throws Throwable {

		MBillContext ctx = this.createContext();
		// 清除表
		BillMetaTableCollection metaTableCollection = BillMetaData.getInstanceNoCheck().MetaTables;
		// Bill tables drop each physical table from 1 to the table count. Period-sum tables drop
		// their table and the same name plus _P. Other types are skipped.
		for (BillMetaTable metaTable : metaTableCollection.values()) {
			BillMetaLinkedTable linkedTable = metaTable.getLinkedTable();
			if (linkedTable.TableType == EBillTableType.ebttBill) {
				int tc = linkedTable.GetTableCount();
				for (int i = 1; i <= tc; i++) {
					String tableName = linkedTable.getTableName(i);
					ctx.getDBM().executeUpdate("drop table " + tableName, true);
				}
			} else if (linkedTable.TableType == EBillTableType.ebttPeriodSum) {
				ctx.getDBM().executeUpdate("drop table " + linkedTable.getTableName(), true);
				ctx.getDBM().executeUpdate("drop table " + linkedTable.getTableName() + "_P", true);
			}
		}
		ctx.setComplete();
		ctx.close();
	}

	public boolean compareDBResult(String sql, String expect) throws Throwable {
		MBillContext ctx = this.createContext();
		BKRowSet rst = ctx.executeSQL(sql);
		ctx.setComplete();
		ctx.close();
		// Line breaks are removed and the match ignores case, so expect is written as one line.
		String result = rst.toString().replaceAll("\n", "").replaceAll("\r", "");
		boolean ret = result.equalsIgnoreCase(expect);
		if (!ret) {
			// On a mismatch both strings are logged, actual first.
			DebugUtil.error(result);
			DebugUtil.error(expect);
		}
		return ret;
	}

	public String getDBResult(String sql) throws Throwable {
		MBillContext ctx = this.createContext();
		BKRowSet rst = ctx.executeSQL(sql);
		ctx.setComplete();
		ctx.close();
		// Prints a ready assertTrue line for compareDBResult, with each double quote in the result
		// escaped as \". The method returns the raw result text, not this line.
		String ret = "assertTrue(UtilTest4Mid.compareDBResult(" + "\"" + sql + "\"" + ",";
		ret += "\"" + rst.toString().replaceAll("\"", "\\\\\"") + "\"";
		ret += "));";
		System.out.println(ret);
		return rst.toString();
	}

	public void executeSQL(String sql) throws Throwable {
		MBillContext ctx = this.createContext();
		ctx.executeSQL(sql);
		ctx.setComplete();
		ctx.close();
	}

}
