package com.vellelia.myerp.db;

import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.SysTreeData;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IDBTransaction;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillMigrateFields;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

import oracle.sql.TIMESTAMPTZ;

import org.apache.commons.dbcp.DelegatingConnection;

public class OracleDBManager extends GeneralDBManager {

	public OracleDBManager(IDBTransaction paramITransaction) {
		super(paramITransaction);
	}

	@Override
	public String getValidateTablesSQL(String[] paramStrings) {
		int i = 0;
		String str = "";
		for (i = 0; i < paramStrings.length; i++) {
			if (i != 0) {
				str = str + " or ";
			}
			str = str + " UPPER(TABLE_NAME)='" + paramStrings[i] + "' ";
		}
		if (i > 0) {
			str = " AND (" + str + ")";
		}
		return "SELECT TABLE_NAME FROM USER_ALL_TABLES WHERE 1=1 " + str;
	}

	@Override
	public String getValidateTablesSQL(String paramString) {
		String str = StringUtil.replaceAll(paramString, ",", "','");
		return "SELECT TABLE_NAME FROM USER_ALL_TABLES WHERE 1=1 AND TABLE_NAME IN ('" + str.toUpperCase() + "')";
	}

	@Override
	public int getDBType() {
		return 1;
	}

	@Override
	public EnumDBType getEnumDBType() {
		return EnumDBType.edbtOracle;
	}

	@Override
	public String SQLFormatName(String paramString) {
		return "\"" + paramString.toUpperCase() + "\"";
	}

	@Override
	public String SQLDateTimeFormStr(String paramString) {
		if ((paramString != null) && (!paramString.equalsIgnoreCase("null"))) {
			return "to_timestamp('" + paramString + "','YYYY-MM-DD HH24:MI:SSxFF')";
		}
		return null;
	}

	@Override
	public String SQLDateFormStr(String paramString) {
		if ((paramString != null) && (!paramString.equalsIgnoreCase("null"))) {
			return "to_date('" + paramString + "','YYYY-MM-DD')";
		}
		return null;
	}

	/**
	 * 获取清除过期会话的SQL
	 * 
	 * @param paramInt 会话超时的分钟数
	 * @return 清除语句与查询过期会话的语句
	 */
	@Override
	public String[] getClearDeadSession(int paramInt) {
		String[] sql = new String[3];

		sql[0] = String.format("Delete From  S_ModuleLogin where SessionID in "
				+ "(Select SessionID From S_Login WHERE LastActiveTime < " + "(SYSDATE - (%d/1440)) )", paramInt);
		sql[1] = String.format("Delete From  s_login where SessionID in (Select SessionID From S_Login WHERE LastActiveTime < "
				+ "(SYSDATE - (%d/1440)) )", paramInt);
		sql[2] = String.format("Select SessionID From S_Login WHERE LastActiveTime < " + "(SYSDATE - (%d/1440))", paramInt);

		return sql;
	}

	@Override
	public String SQLCurrentTimeStamp(boolean paramBoolean) {
		if (paramBoolean) {
			return "to_timestamp(SYSTIMESTAMP, 'YYYY-MM-DD HH24:MI:SSxFF')";
		}
		return "SYSTIMESTAMP";
	}

	@Override
	public Timestamp SQLCurrentTimeStamp() {
		Object obj = this.getSqlCurrentTimeStamp("select SYSTIMESTAMP from DUAL");
		TIMESTAMPTZ tst = (TIMESTAMPTZ) obj;
		Timestamp ts = null;
		try {
			ts = TIMESTAMPTZ.toTimestamp(this.getConnection(), tst.getBytes());
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
		return ts;
	}

	@Override
	public String SQLCurrentDate(boolean paramBoolean) {
		if (paramBoolean) {
			return "to_date(SYSDATE, 'YYYY-MM-DD')";
		}
		return "SYSDATE";
	}

	@Override
	public String SQLFormatVarchar(String paramString) {
		return paramString;
	}

	@Override
	public String DBCurrentTimeStamp() {
		try {
			String now = null;
			BKRowSet rowSet = this.getResultSet("SELECT " + this.SQLCurrentTimeStamp(false) + " NOW FROM DUAL");
			if (rowSet.bkFirst()) {
				Object obj = rowSet.bkGetObject(1);
				if (obj instanceof TIMESTAMPTZ) {
					Connection readCon = getConnection();
					// 连接池包装的连接需取出底层连接
					if (readCon instanceof DelegatingConnection) {
						now = ((TIMESTAMPTZ) obj).timestampValue(((DelegatingConnection) readCon).getDelegate()).toString();
					} else {
						now = ((TIMESTAMPTZ) obj).timestampValue(readCon).toString();
					}
				} else {
					now = rowSet.bkGetString(1);
				}
			}
			rowSet.close();
			return now;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public boolean pLockTable(BillMetaTablePropItem paramBillMetaTablePropItem) {
		try {
			this.executeUpdate("update " + paramBillMetaTablePropItem.getTableName() + " set ID=-1 where ID=-1");
			return true;
		} catch (Throwable localThrowable) {
			throw sneakyThrow(localThrowable);
		}
	}

	@Override
	public String getGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID_SQL(BillMetaTablePropItem paramBillMetaTablePropItem,
			SysTreeData paramSysTreeData) {
		return String.format(
				"select tright,\"LEVEL\" from (select tright,\"LEVEL\" from %s where parentid=%s and code<'%s' order by code desc ) where rownum=1",
				new Object[] { paramBillMetaTablePropItem.getTableName(), Integer.valueOf(paramSysTreeData.getParentID()),
						paramSysTreeData.getCode() });
	}

	@Override
	public String getMaintainItemTreeChangs_Remove_SQL(String paramString, int paramInt) {
		int i = paramInt - 100;
		return "select id from (select id from scm_itemmaintain where itemkey='" + paramString + "' order by id) where rownum<=" + i;
	}

	@Override
	public boolean isNotExistTableOrFieldOrView(SQLException paramSQLException) {
		String str = paramSQLException.getSQLState();
		int i = paramSQLException.getErrorCode();
		DebugUtil.debug(">sqlstate=" + str + ",sqlerrorcode=" + i);
		if ("42000".equals(str) && ((i == 942) || (i == 904) || (i == 918))) {
			/*
			 * 942 表或视图不存在
			 * 904 列名无效
			 * 918 列定义含糊
			 */
			return true;
		}
		if ("65000".equals(str) && (i == 6550)) {
			// 6550 PL/SQL 编译或执行错误
			return true;
		}
		return false;
	}

	@Override
	public String getAllTablesSQL() {
		return "Select table_name from user_tables";
	}

	@Override
	public String getAllViewsSQL() {
		return "Select view_name from user_views";
	}

	@Override
	public String SQLLeftFunc(String paramString1, String paramString2) {
		return "substr(" + paramString1 + ",1," + paramString2 + ")";
	}

	@Override
	public String SQLISNull(String paramString1, String paramString2) {
		return "NVL(" + paramString1 + "," + paramString2 + ")";
	}

	@Override
	protected final String buildUpdateSQL(BKRowSet rowSet, String tableName, String[] pKeys, String pkColumn,
			String versionColumn) {
		try {
			assert (!rowSet.bkIsAfterLast() || !rowSet.bkIsBeforeFirst());
			assert (rowSet.rowUpdated());
			String where = "", set = "";
			String pKey = (";" + StringUtil.join(pKeys, ";") + ";").toUpperCase();
			boolean isPKField = false, pKeyCond = false;
			for (int i = 0; i < rowSet.getMetaData().getColumnCount(); i++) {
				String strFldName = rowSet.getMetaData().getColumnName(i + 1);
				// 主键字段取原值生成where子句
				if (pkColumn != null && pkColumn.equalsIgnoreCase(strFldName)) {
					where = where + " and " + strFldName + "=" + getFldDataPart(rowSet, i + 1, true);
					isPKField = true;
					pKeyCond = true;
				}
				// 版本字段取原值生成where子句，并在set子句中加1
				boolean isVersionField = false;
				if (versionColumn != null && versionColumn.equalsIgnoreCase(strFldName)) {
					where = where + " and " + strFldName + "=" + getFldDataPart(rowSet, i + 1, true);
					isVersionField = true;
				}
				if (pKey.contains(";" + strFldName.toUpperCase() + ";")) {
					if (!pKeyCond) {
						where = where + " and " + strFldName + "=" + getFldDataPart(rowSet, i + 1, true);
					}
				} else {
					if (!isPKField && (rowSet.columnUpdated(i + 1) || isVersionField)) {
						set = set + "," + strFldName + "="
								+ (isVersionField ? strFldName + "+1" : getFldDataPart(rowSet, i + 1, false));
					}
					isPKField = false;
				}
			}
			String strFldName;
			strFldName = where.substring(4);
			if (set.length() <= 0)
				return null;
			set = set.substring(1);
			String deptStruc = "update " + tableName + " set " + set + " where " + strFldName;
			return deptStruc;
		} catch (Throwable localThrowable) {
			throw sneakyThrow(localThrowable);
		}
	}

	@Override
	public String genSQLInsertFromTable(String paramString1, String paramString2, String paramString3,
			String[] paramArrayOfString1, String paramString4, String paramString5, String paramString6,
			String[] paramArrayOfString2, boolean paramBoolean) {
		String str1 = StringUtil.join(paramArrayOfString2, ",");
		String str2 = "";
		int i = paramArrayOfString2.length;
		for (int j = 0; j < i; j++) {
			str2 = StringUtil.join(str2, "s." + paramArrayOfString2[j] + "=t." + paramArrayOfString1[j], " and ");
		}
		String str3 = "insert into " + paramString1 + "(" + paramString2 + ") (" + "select " + paramString5 + " from "
				+ paramString4 + "  s where " + paramString6 + " and not EXISTS (" + "select 1 from " + paramString1
				+ "  t where " + paramString3 + " and " + str2 + ")";
		if (paramBoolean) {
			// SQL语句中，group by后列一定要在select的列中出现
			str3 = str3 + " group by " + str1;
		}
		str3 = str3 + ")";
		return str3;
	}

	@Override
	public String MBillMigrate_pRollData_SQL2(MBillMigrateFields paramMBillMigrateFields) {
		String[] arrayOfString1;
		int i;
		String str1 = "";
		arrayOfString1 = StringUtil.split(paramMBillMigrateFields.balGrpFlds(), ",");

		for (i = 0; i < arrayOfString1.length; i++) {
			str1 += " And b." + arrayOfString1[i] + "=" + paramMBillMigrateFields.getTargetTable() + "." + arrayOfString1[i];
		}
		if (str1.length() > 0) {
			str1 = StringUtil.mid(str1, 5);
		}
		return "insert into " + paramMBillMigrateFields.getTargetTable() + " (" + paramMBillMigrateFields.Period.Target
				+ "," + paramMBillMigrateFields.balGrpFlds() + "," + paramMBillMigrateFields.balTgtDataFlds() + ") (select <PDATE2>"
				+ "," + paramMBillMigrateFields.balGrpFlds() + "," + paramMBillMigrateFields.balTgtDataFldsData0() + " from "
				+ paramMBillMigrateFields.getTargetTable() + " where " + paramMBillMigrateFields.Period.Target
				+ "=<PDATE1> and Not Exists(Select * from " + paramMBillMigrateFields.getTargetTable() + " b Where "
				+ paramMBillMigrateFields.Period.Target + "=<PDATE2> And " + str1 + ")<INT>)";
	}

	@Override
	public String getForUpdateSQL(String paramString) {
		return paramString + " for update";
	}

	@Override
	public String adaptRange(String paramString, int paramInt1, int paramInt2) {
		return adaptRange(paramString, paramInt1, paramInt2, "");
	}

	@Override
	public String adaptRange(String paramString1, int paramInt1, int paramInt2, String paramString2) {
		if (paramString1.indexOf(" rownum ") >= 0) {
			return paramString1;
		}
		if (!StringUtil.isBlankOrNull(paramString2)) {
			paramString1 = paramString1 + " order by " + paramString2;
		}
		StringBuffer localStringBuffer = new StringBuffer();
		localStringBuffer.append("select * from (");
		localStringBuffer.append("select datas_.*, rownum rownum_ from (");
		localStringBuffer.append(paramString1);
		localStringBuffer.append(") datas_ where rownum <= " + paramInt2);
		localStringBuffer.append(") where rownum_ > " + paramInt1);
		return localStringBuffer.toString();
	}

	@Override
	public boolean isSQLSupportExcept() {
		return false;
	}

	@Override
	public Object transObject(int paramInt, Object paramObject) {
		try {
			Object localObject;
			switch (paramInt) {
				case 2005:
					if (StringUtil.isBlankOrNull(paramObject)) {
						localObject = "";
					} else if ((paramObject instanceof Clob)) {
						Clob localClob = (Clob) paramObject;
						localObject = localClob.getSubString(1L, (int) localClob.length());
					} else {
						localObject = VariantConvertor.toString(paramObject);
					}
					break;
				default:
					localObject = paramObject;
			}
			return localObject;
		} catch (Throwable localThrowable) {
			throw sneakyThrow(localThrowable);
		}
	}

	@Override
	public String getFldDataPartClause(BKRowSet paramBKRowSet, String paramString1, String paramString2, Boolean paramBoolean)
			throws SQLException {
		if (paramBoolean == null) {
			paramBoolean = false;
		}
		Object localObject = paramBoolean ? paramBKRowSet.bkGetOriginalValue(paramString1) : paramBKRowSet.bkGetObject(paramString1);

		int i = paramBKRowSet.findColumn(paramString1);
		int j = paramBKRowSet.getMetaData().getColumnType(i);

		String str = getFldDataPart(paramBKRowSet.getMetaData().getScale(i), j, localObject);
		if (str.equalsIgnoreCase("''")) {
			return SQLFormatName(paramString2) + " is null ";
		}
		return SQLFormatName(paramString2) + "=" + str;
	}

	@Override
	protected final String formatValue(Object paramObject) {
		if (paramObject == null) {
			return "null";
		}
		String str = VariantConvertor.toString(paramObject);
		if ((str.length() == 0) && (!StringUtil.isBlankOrNull(paramObject))) {
			return "" + paramObject;
		}
		if ((paramObject instanceof Date)) {
			return "to_date('" + DateUtil.format((Date) paramObject, "yyyy-MM-dd") + "','YYYY-MM-DD')";
		}
		if (((paramObject instanceof Time)) || ((paramObject instanceof Timestamp))) {
			return "to_timestamp('" + str + "','YYYY-MM-DD HH24:MI:SSxFF')";
		}
		if ((paramObject instanceof String)) {
			return "'" + str.replace("'", "''") + "'";
		}
		return str;
	}

	// 不经包装地重新抛出任意异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
