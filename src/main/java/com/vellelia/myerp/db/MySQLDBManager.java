package com.vellelia.myerp.db;

import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.SysTreeData;
import com.vellelia.myerp.common.intf.IDBTransaction;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillMigrateFields;

import java.sql.SQLException;
import java.sql.Timestamp;

public class MySQLDBManager extends GeneralDBManager {

	public MySQLDBManager(IDBTransaction paramITransaction) {
		super(paramITransaction);
	}

	@Override
	public boolean isNotExistTableOrFieldOrView(SQLException paramSQLException) {
		String str = paramSQLException.getSQLState();
		int i = paramSQLException.getErrorCode();
		DebugUtil.debug(">sqlstate=" + str + ",sqlerrorcode=" + i);
		// 表、列或视图不存在时返回 true
		if ((str != null) && (str.equals("42S02"))) {
			return true;
		} else if (i == 1146) {
			return true;
		} else if ((i == -204) || (i == -206) || (i == -575) || (i == 1054)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getValidateTablesSQL(String[] paramStrings) {
		String str = "";
		int i = 0;
		while (i < paramStrings.length) {
			if (i != 0) {
				str = str + " or ";
			}
			str += "table_name = '" + paramStrings[i].toLowerCase() + "' ";
			i++;
		}
		try {
			if (str.length() > 0) {
				str = "and (" + str + ")";
			}
			String strDB = DBUtil.getSchemaName(getConnection());
			return "SELECT table_name FROM information_schema.tables where TABLE_SCHEMA = '" + strDB + "' " + str;
		} catch (Throwable localThrowable) {
			throw BKException.dealEx(localThrowable);
		}
	}

	@Override
	public String getValidateTablesSQL(String paramString) {
		String str1 = StringUtil.replaceAll(paramString, ",", "','");

		String str2 = "";
		try {
			str2 = DBUtil.getSchemaName(getConnection());
		} catch (Throwable localThrowable) {
			DebugUtil.error(localThrowable);
		}
		return "SELECT table_name FROM information_schema.tables WHERE table_name IN ('" + str1.toLowerCase()
				+ "') and TABLE_SCHEMA = '" + str2 + "'";
	}

	@Override
	public int getDBType() {
		return 3;
	}

	@Override
	public EnumDBType getEnumDBType() {
		return EnumDBType.edbtMySQL;
	}

	@Override
	public String SQLFormatName(String paramString) {
		return "`" + paramString + "`";
	}

	@Override
	public String SQLFormatVarchar(String paramString) {
		return paramString;
	}

	@Override
	public String SQLDateTimeFormStr(String paramString) {
		return "'" + paramString + "'";
	}

	@Override
	public String SQLCurrentTimeStamp(boolean paramBoolean) {
		if (paramBoolean) {
			return "DATE_FORMAT(NOW(), '%Y-%m-%d %T.000000')";
		}
		return "NOW()";
	}

	@Override
	public Timestamp SQLCurrentTimeStamp() {
		return (Timestamp) getSqlCurrentTimeStamp("select NOW()");
	}

	@Override
	public String SQLDateFormStr(String paramString) {
		return "'" + paramString + "'";
	}

	@Override
	public String SQLCurrentDate(boolean paramBoolean) {
		if (paramBoolean) {
			return "DATE_FORMAT(NOW(), '%Y-%m-%d')";
		}
		return "NOW()";
	}

	@Override
	public String DBCurrentTimeStamp() throws SQLException {
		try {
			String now = null;
			BKRowSet rowSet = getResultSet("SELECT " + this.SQLCurrentTimeStamp(false));
			if (rowSet.bkFirst()) {
				now = rowSet.bkGetString(1);
			}
			rowSet.close();
			return now;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public boolean pLockTable(BillMetaTablePropItem paramBillMetaTablePropItem) {
		this.executeUpdate("update " + paramBillMetaTablePropItem.getTableName() + " set ID=-1 where ID=-1");
		return true;
	}

	@Override
	public String getGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID_SQL(BillMetaTablePropItem paramBillMetaTablePropItem,
			SysTreeData paramSysTreeData) {
		return String.format("select tright,`LEVEL` from %s where parentid=%s and code<'%s' order by code desc limit 1",
				new Object[] { paramBillMetaTablePropItem.getTableName(), Integer.valueOf(paramSysTreeData.getParentID()),
						paramSysTreeData.getCode() });
	}

	@Override
	public String getMaintainItemTreeChangs_Remove_SQL(String paramString, int paramInt) {
		int i = paramInt - 100;
		return "select id from (select id from scm_itemmaintain where itemkey='" + paramString + "' order by id) temp limit " + i;
	}

	@Override
	public String SQLLengthFunc(String paramString) {
		return "char_length(" + paramString + ")";
	}

	@Override
	public String SQLISNull(String paramString1, String paramString2) {
		return "COALESCE(" + paramString1 + "," + paramString2 + ")";
	}

	@Override
	public String getAllTablesSQL() {
		String str = "";
		try {
			str = DBUtil.getSchemaName(getConnection());
		} catch (Throwable localThrowable) {
			DebugUtil.error(localThrowable);
		}
		return "SELECT table_name FROM information_schema.tables WHERE TABLE_SCHEMA = '" + str + "'";
	}

	@Override
	public String getAllViewsSQL() {
		String str = "";
		try {
			str = DBUtil.getSchemaName(getConnection());
		} catch (Throwable localThrowable) {
			DebugUtil.error(localThrowable);
		}
		return "SELECT table_name FROM information_schema.views WHERE TABLE_SCHEMA = '" + str + "'";
	}

	@Override
	public String getForUpdateSQL(String paramString) {
		return paramString + " for update";
	}

	@Override
	public String MBillMigrate_pRollData_SQL0(MBillMigrateFields paramMBillMigrateFields) {
		return "select  " + paramMBillMigrateFields.balGrpFlds() + "," + StringUtil.pSprintfEx(paramMBillMigrateFields.balDataFlds(), "%a_e")
				+ " from " + paramMBillMigrateFields.getTargetTable() + " where " + paramMBillMigrateFields.Period.Target
				+ "=<PDATE1>" + '€' + "select  " + paramMBillMigrateFields.balGrpFlds() + ","
				+ StringUtil.pSprintfEx(paramMBillMigrateFields.balDataFlds(), "%a_c") + " from "
				+ paramMBillMigrateFields.getTargetTable() + " where " + paramMBillMigrateFields.Period.Target + "=<PDATE2><INT>";
	}

	@Override
	public String MBillMigrate_pRollData_SQL2(MBillMigrateFields paramMBillMigrateFields) {
		return "insert into " + paramMBillMigrateFields.getTargetTable() + " (" + paramMBillMigrateFields.Period.Target
				+ "," + paramMBillMigrateFields.balGrpFlds() + "," + paramMBillMigrateFields.balTgtDataFlds() + ") (select <PDATE2>" + ","
				+ paramMBillMigrateFields.balGrpFlds() + "," + paramMBillMigrateFields.balTgtDataFldsData0() + " from "
				+ paramMBillMigrateFields.getTargetTable() + " where " + paramMBillMigrateFields.Period.Target + "=<PDATE1> and ("
				+ paramMBillMigrateFields.balGrpFlds() + ") in (select " + paramMBillMigrateFields.balGrpFlds() + " from "
				+ paramMBillMigrateFields.getTargetTable() + " where " + paramMBillMigrateFields.Period.Target + "=<PDATE1> and ("
				+ paramMBillMigrateFields.balGrpFlds() + ") not in (select " + paramMBillMigrateFields.balGrpFlds() + " from "
				+ paramMBillMigrateFields.getTargetTable() + " where " + paramMBillMigrateFields.Period.Target + "=<PDATE2>))<INT>)";
	}

	@Override
	public boolean isSQLSupportExcept() {
		return false;
	}

	@Override
	public boolean isSQLSupportUpdateFromSameTable() {
		return false;
	}

	@Override
	public int executeUpdate(String paramString) {
		try {
			try {
				paramString = paramString.replaceAll("\\\\", "\\\\\\\\");
				return transaction.executeUpdate(paramString);
			} catch (SQLException localSQLException) {
				if (localSQLException.getSQLState() != null) {
					if (isNotExistTableOrFieldOrView(localSQLException)) {
						if (!tableErrHandle(paramString))
							throw BKException.dealBKEx("SQL语句执行错误:" + paramString, localSQLException);
						try {
							return transaction.executeUpdate(paramString);
						} catch (Throwable localThrowable) {
							throw BKException.dealBKEx("SQL语句执行错误:" + paramString, localThrowable);
						}
					}
				} else if (localSQLException.getMessage().indexOf("No data found") != -1) {
					DebugUtil.error(">No data found, SQL=" + paramString);
					return 0;
				}
				throw BKException.dealBKEx("SQL语句执行错误:" + paramString, localSQLException);
			}
		} catch (Throwable localThrowable) {
			throw sneakyThrow(localThrowable);
		}
	}

	@Override
	public String adaptRange(String paramString, int paramInt1, int paramInt2) {
		return adaptRange(paramString, paramInt1, paramInt2, "");
	}

	@Override
	public String adaptRange(String paramString1, int paramInt1, int paramInt2, String paramString2) {
		if (!StringUtil.isBlankOrNull(paramString2)) {
			paramString1 = paramString1 + " order by " + paramString2;
		}
		StringBuffer localStringBuffer = new StringBuffer(paramString1.length() + 20);
		localStringBuffer.append(paramString1).append(" limit " + paramInt1 + ", " + (paramInt2 - paramInt1));
		return localStringBuffer.toString();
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
		sql[0] = String.format(
				"Delete From S_ModuleLogin where SessionID in "
						+ "(Select SessionID From S_Login WHERE LastActiveTime< " + "DATE_SUB(NOW(), INTERVAL %d minute) )",
				paramInt);

		sql[1] = String.format(
				"Delete From s_login where SessionID in (select sessionID from (Select SessionID From S_Login WHERE LastActiveTime< "
						+ "DATE_SUB(NOW(), INTERVAL %d minute) ) a )",
				paramInt);
		sql[2] = String.format(
				"select sessionID from (Select SessionID From S_Login WHERE LastActiveTime< " + "DATE_SUB(NOW(), INTERVAL %d minute) ) a",
				paramInt);
		return sql;
	}

	// 不经包装地重新抛出任意异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
