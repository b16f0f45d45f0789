/*
 * Reads the existing indexes of one database table, lets callers request single- or multi-column
 * indexes, and emits CREATE INDEX statements for the requested ones that no current index already
 * covers. setTableName must come first: it fills five parallel vectors, one slot per index, from
 * the catalog query that fits the connection's database type. The addToolExpertIndex overloads
 * then mark matching slots or append new slots under generated names that are checked against
 * every index name in the schema. commit walks the slots, runs the DDL for appended ones, and
 * returns the statements as text.
 */
package com.vellelia.myerp.tools.CreateIndex;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidLib;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CIndexes {
	private String msTableName;
	private int mDBType;
	/**
	 * Number of slots the five parallel vectors are read up to; for the Oracle and MySQL queries
	 * it starts as the row count (one row per index column), so trailing slots may stay null.
	 */
	private int mlCount;
	private Vector<String> masIndexName = new Vector<String>();
	private Vector<String> masIndexColumns = new Vector<String>();
	private Vector<Boolean> mabUnique = new Vector<Boolean>();
	/**
	 * True for slots a caller has requested through addToolExpertIndex.
	 */
	private Vector<Boolean> mabToolExpert = new Vector<Boolean>();
	/**
	 * True only for slots appended by addToolExpertIndex; commit creates just these.
	 */
	private Vector<Boolean> mabToolAdd = new Vector<Boolean>();
	/**
	 * Case-insensitive set of all index names, loaded on first lookup by pIsIndexNameExist and
	 * extended with each generated name.
	 */
	HashMapKeyIgnoreCase<String> allIndexName = null;
	private Env env;
	
	public CIndexes(Env env) {
		this.env = env;
	}

	/**
	 * Catalog errors are printed, not thrown, so a failed load leaves the table with no known
	 * indexes.
	 */
	public void setTableName(String sTableName) {
		msTableName = sTableName;
		
		try {
			pLoadIndexes(env);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void pLoadIndexes(Env env) throws Throwable {
		if (StringUtil.isBlankOrNull(msTableName)) return;
		
		BKRowSet rst;
		String sSQL = "";
		mDBType = env.getDBType();
		switch(mDBType) {
			case 0: { // DB2
				// DB2 returns one row per index with every column packed into COLNAMES.
				sSQL = "select IndName, COLNAMES, UNIQUERULE from syscat.indexes where DEFINER <> 'SYSIBM' and tabname = '" +
					   msTableName.toUpperCase() + "'";
				break;
			}
			case 1: { // Oracle
				// Oracle, SQL Server and MySQL return one row per index column, merged per index
				// below.
				sSQL = "select b.INDEX_NAME ,a.COLUMN_NAME , b.UNIQUENESS from user_ind_columns a,user_indexes b where a.INDEX_NAME = b.INDEX_NAME and b.TABLE_OWNER<>'SYS' and b.TABLE_NAME = '" +
					   msTableName.toUpperCase() + "'";
				break;
			}
			case 2:
			case 5:{ // SQL Server
				sSQL = "select name, col_name(b.id, b.colid), status & 2 from dbo.sysindexes a, dbo.sysindexkeys b where a.id = b.id and a.id = Object_ID('" + msTableName +
					   "') and a.indid = b.indid";
				break;
			}
			case 3:{ // MySQL
				sSQL = "SELECT INDEX_NAME,COLUMN_NAME,NON_UNIQUE FROM INFORMATION_SCHEMA.STATISTICS WHERE table_name = '" + msTableName + "' and table_schema = '" + this.getMysqlDSNSchema(env) + "'";
				break;
			}
			default:{
			
			}
		}
		rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		mlCount = rst.bkSize();
		if (mlCount == 0) return;
		// SQL Server rows are per column, so the slot count is replaced by the number of indexes,
		// not counting rows with indid 0.
		if (mDBType == 2 || mDBType == 5) {
			BKRowSet t = BillMidLib.MBillContext_DBQuery("select count(*) as count from dbo.sysindexes where id = Object_ID('" +	msTableName
				+ "') and indid <> 0", env);
			t.bkFirst();
			mlCount = t.bkGetInt(1);
		}
		masIndexName.setSize(mlCount);
		masIndexColumns.setSize(mlCount);
		mabUnique.setSize(mlCount);
		mabToolExpert.setSize(mlCount);
		mabToolAdd.setSize(mlCount);

		rst.bkFirst();
		int n = 0;
		switch (mDBType) {
			case 0: {
				while (!rst.bkIsAfterLast()) {
					masIndexName.set(n, rst.bkGetString(1));
					mabToolExpert.set(n, false);
					mabToolAdd.set(n, false);
					// COLNAMES such as "+A+B" loses its leading sign and becomes "A,B"; any
					// UNIQUERULE other than "D" counts as unique.
					masIndexColumns.set(n, StringUtil.replaceAll(rst.bkGetString(2).substring(1), "+", ","));
					mabUnique.set(n, !rst.bkGetString(3).equalsIgnoreCase("D"));
					n++;
					rst.bkNext();
				}
				break;
			}
			case 1:{
				n = -1;
				// n is the slot of the current index; a row opens a new slot only when its name
				// differs from the previous row's, so only consecutive rows of one index are
				// joined. Rows for index X on A and then B give the slot "A,B".
				while (!rst.bkIsAfterLast()) {
					boolean bNewIndex = n == -1;
					if (n != -1) {
						bNewIndex = !masIndexName.get(n).equalsIgnoreCase(rst.bkGetString(1));
					}

					if (bNewIndex) {
						n++;
						masIndexName.set(n, rst.bkGetString(1));
						mabToolExpert.set(n, false);
						mabToolAdd.set(n, false);
						mabUnique.set(n, rst.bkGetString(3).equalsIgnoreCase("UNIQUE"));
					}

					String column = "";
					if (n < masIndexColumns.size()) {
						if (!StringUtil.isBlankOrNull(masIndexColumns.get(n))) {
							column = masIndexColumns.get(n);
						}
					}
					if (n < masIndexColumns.size()) {
						masIndexColumns.set(n, column + (column.length() > 0 ? "," : "") + rst.bkGetString(2));
					} else {
						masIndexColumns.add(n, column + (column.length() > 0 ? "," : "") + rst.bkGetString(2));
					}
					rst.bkNext();
				}
				break;
			}
			case 2:
			case 5:{
				n = -1;
				while (!rst.bkIsAfterLast()) {
					boolean bNewIndex = n == -1;
					if (n != -1) {
						bNewIndex = !masIndexName.get(n).equalsIgnoreCase(rst.bkGetString(1));
					}

					if (bNewIndex) {
						n++;
						masIndexName.set(n, rst.bkGetString(1));
						mabToolExpert.set(n, false);
						mabToolAdd.set(n, false);
						// status & 2 yields 2 when that flag bit is set, which is read as unique.
						mabUnique.set(n, rst.bkGetInt(3) == 2);
					}

					String column = "";
					if (n < masIndexColumns.size()) {
						if (!StringUtil.isBlankOrNull(masIndexColumns.get(n))) {
							column = masIndexColumns.get(n);
						}
					}
					if (n < masIndexColumns.size()) {
						masIndexColumns.set(n, column + (column.length() > 0 ? "," : "") + rst.bkGetString(2));
					} else {
						masIndexColumns.add(n, column + (column.length() > 0 ? "," : "") + rst.bkGetString(2));
					}
					rst.bkNext();
				}
				break;
			}
			case 3:{
				n = -1;
				while (!rst.bkIsAfterLast()) {
					boolean bNewIndex = n == -1;
					if (n != -1) {
						bNewIndex = !masIndexName.get(n).equalsIgnoreCase(rst.bkGetString(1));
					}

					if (bNewIndex) {
						n++;
						masIndexName.set(n, rst.bkGetString(1));
						mabToolExpert.set(n, false);
						mabToolAdd.set(n, false);
						// NON_UNIQUE of 0 means the index is unique.
						mabUnique.set(n, rst.bkGetInt(3) == 0);
					}

					String column = "";
					if (n < masIndexColumns.size()) {
						if (!StringUtil.isBlankOrNull(masIndexColumns.get(n))) {
							column = masIndexColumns.get(n);
						}
					}
					if (n < masIndexColumns.size()) {
						masIndexColumns.set(n, column + (column.length() > 0 ? "," : "") + rst.bkGetString(2));
					} else {
						masIndexColumns.add(n, column + (column.length() > 0 ? "," : "") + rst.bkGetString(2));
					}
					rst.bkNext();
				}
				break;
			}
			default:{
				
			}
			}
		rst.close();
	}

	public void addToolExpertIndex(BillMetaField metaField, boolean bUnique) {
		if (metaField == null) return;

		String fieldColumnName =metaField.DBColumnName;
		addToolExpertIndex(fieldColumnName, fieldColumnName, bUnique);
	}

	public void addToolExpertIndex(String sColumnName, boolean bUnique) {
		addToolExpertIndex(sColumnName, sColumnName, bUnique);
	}

	/**
	 * Spaces are removed from sColumnName for matching only; sColumnSQL is what goes into the DDL.
	 * An exact match with the same uniqueness marks that index as requested and adds nothing.
	 */
	public void addToolExpertIndex(String sColumnSQL, String sColumnName, boolean bUnique) {
		sColumnName = sColumnName.replace(" ", "");
		for (int i = 0; i < mlCount; i++) {
			if (masIndexColumns.get(i) != null && mabUnique.get(i) != null) {
				if (masIndexColumns.get(i).equalsIgnoreCase(sColumnName) && mabUnique.get(i).booleanValue() == bUnique) {
					mabToolExpert.set(i, true);
					return;
				}
			}
			// Prefix match: requesting "A" against existing "A,B" compares "A," with "A," and
			// counts as covered, unless a unique index is wanted.
			if (StringUtil.left(masIndexColumns.get(i) + ",", sColumnName.length() + 1).equalsIgnoreCase(sColumnName + ",")) {
				if (bUnique == false) {
					return;
				}
			}
		}
		// No covering index was found, so one slot is appended to every vector to keep them in
		// step.
		mlCount++;
		masIndexName.setSize(mlCount);
		masIndexColumns.setSize(mlCount);
		mabUnique.setSize(mlCount);
		mabToolExpert.setSize(mlCount);
		mabToolAdd.setSize(mlCount);

		try {
			masIndexName.set(mlCount - 1, pGetIndexName(env));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		masIndexColumns.set(mlCount - 1, sColumnSQL);
		mabUnique.set(mlCount - 1, bUnique);
		mabToolExpert.set(mlCount - 1, true);
		mabToolAdd.set(mlCount - 1, true);
	}

	/**
	 * The name base is up to seven upper-cased characters taken after an underscore at an early
	 * fixed position of the table name, or from its start when there is none. Clashes try "EAP_" +
	 * base + 0 + "_IDX", then 1, and so on.
	 */
	private String pGetIndexName(Env env) throws Throwable {
		String sBase;
		if (StringUtil.mid(msTableName, 3, 1).equalsIgnoreCase("_")) {
			sBase = StringUtil.mid(msTableName, 4, 7).toUpperCase();
		} else if (StringUtil.mid(msTableName, 2, 1).equalsIgnoreCase("_")) {
			sBase = StringUtil.mid(msTableName, 3, 7).toUpperCase();
		} else {
			sBase = StringUtil.left(msTableName, 7).toUpperCase();
		}

		String sIndexName = "EAP_" + sBase + "_IDX";
		int i = 0;
		while (pIsIndexNameExist(sIndexName)) {
			sIndexName = "EAP_" + sBase + i + "_IDX";
			i++;
		}
		// The name is recorded so that a later call on this instance picks a different one; the
		// loop above has always loaded allIndexName by this point.
		allIndexName.put(sIndexName, sIndexName);
		return sIndexName;
	}

	private boolean pIsIndexNameExist(String sIndexName) throws Throwable {
		// Names assigned on this table are checked before the schema-wide cache.
		if (masIndexName.contains(sIndexName)) return true;
		// The schema-wide list is queried once per instance; on MySQL it is limited to the current
		// schema.
		if(allIndexName==null){
			BKRowSet rst;
			 String sSQL = "";
			switch(mDBType) {
				case 0:{
					sSQL = "select IndName from syscat.indexes";
					break;
				}
				case 1:{
					sSQL = "select INDEX_NAME from user_indexes";
					break;
				}
				case 2:
				case 5:{
					sSQL = "select name from dbo.sysindexes";
					break;
				}
				case 3:{
					sSQL = "select INDEX_NAME from INFORMATION_SCHEMA.STATISTICS where table_schema = '" + this.getMysqlDSNSchema(env) + "'";
					break;
				}
				default:{
				
				}
			}
			rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
			allIndexName = new HashMapKeyIgnoreCase<String>();
			for (BKBookmark bkmk : rst.getAllBookmark()) {
				String indexName= VarUtil.toString(rst.bkGetObject(bkmk, 1));
				allIndexName.put(indexName,indexName);
			}
		}
		return allIndexName.containsKey(sIndexName);
	}

	/**
	 * A name counts as tool-made when it is at least nine characters and has the "EAP_" prefix and
	 * "_IDX" suffix.
	 */
	private boolean pIsToolCreate(int i) {
		if ((masIndexName.get(i) == null) || (masIndexName.get(i).length() == 0)
				|| (masIndexName.get(i).length() < 9))
			return false;
		boolean b = StringUtil.left(masIndexName.get(i), 4).equalsIgnoreCase("EAP_")
				&& StringUtil.right(masIndexName.get(i), 4).equalsIgnoreCase("_IDX");
		return b;
	}

	public String commit() {
		String sSQL;
		StringBuilder log = new StringBuilder(256);
		for (int i = 0; i < mlCount; i++) {

			// Appended slots always pass this test, because addToolExpertIndex marks them as
			// requested as well as added.
			if ((pIsToolCreate(i) == false || mabToolExpert.get(i).booleanValue() == true)) {
				if (mabToolAdd.get(i) != null && mabToolAdd.get(i).booleanValue() == true) {
					sSQL = "create " + (mabUnique.get(i).booleanValue() ? "unique " : "") + "index " + masIndexName.get(i)
							+ " on " + msTableName + "(" + masIndexColumns.get(i) + ")";
					// The statement is logged even when it fails; a failure only sets ErrorInfo
					// and result.
					pExecuteDDL(sSQL);
					log.append(sSQL).append("\n");
					// Once any DDL has failed, result stays -999, and ErrorInfo, holding the
					// latest failure, is appended to a local text file.
					if(result==-999){
						FileWriter fw;
						try {
							fw = new FileWriter("C:\\index.txt",true);
							PrintWriter pw=new PrintWriter(fw);
							pw.println(ErrorInfo);
							pw.close();
							fw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
					
				}
			}
		}
		return log.toString();
	}

	/**
	 * Failures are stored in ErrorInfo and result instead of being thrown, so commit carries on
	 * with the next index.
	 */
	private void pExecuteDDL(String sDDLSQL) {
		if (!StringUtil.isBlankOrNull(sDDLSQL)) {
			try {
				BillMidLib.MBillContext_DBQuery(sDDLSQL, true, true, env);
			} catch (Throwable e) {
				ErrorInfo=sDDLSQL+"\n"+e.getMessage();
				result=-999;
			}
		}
	}
	private String ErrorInfo="";
	private int result=0;
	private Map<String, String> mysqlDSN2Schema = null;
	/**
	 * Schema names are looked up once per DSN and then served from the map.
	 */
	public String getMysqlDSNSchema(Env env) throws Throwable {
		String dsn = env.getDSN();
		if (this.mysqlDSN2Schema == null) {
			this.mysqlDSN2Schema = new HashMap<String, String>();
		}
		if (!this.mysqlDSN2Schema.containsKey(dsn)) {
			String schema = BKMSysBase.SysDBQuery_GetMysqlDSNSchema(env);
			this.mysqlDSN2Schema.put(dsn, schema);
		}
		return this.mysqlDSN2Schema.get(dsn);
	}
}
