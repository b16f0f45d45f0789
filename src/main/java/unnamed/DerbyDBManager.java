/*
 * Gives the general database manager its Derby-specific answers: the type code and enum,
 * field-name formatting, recognition of two missing-object errors, catalog queries on
 * sys.systables, and a substr form of LEFT. No member keeps state; the constructor only passes the
 * transaction to the superclass.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.intf.IDBTransaction;
import com.vellelia.myerp.db.GeneralDBManager;

import java.sql.SQLException;

public final class DerbyDBManager extends GeneralDBManager {

	/**
	 * 构造函数
	 * 
	 */
	public DerbyDBManager(IDBTransaction idbt) {
		super(idbt);
	}

	/**
	 * 返回数据库类型编号
	 * 
	 */
	public final int getDBType() {
		// Fixed numeric code that goes with edbtDerby returned below.
		return 4;
	}

	/**
	 * 获取枚举格式的数据库类型
	 * 
	 * @return 枚举格式的数据库类型
	 */
	public final EnumDBType getEnumDBType() {
		return EnumDBType.edbtDerby;
	}

	/**
	 * 格式化数据库中的字段名
	 * 
	 * @param fieldName
	 *            字段名
	 * @return 格式化后的字段名
	 */
	@Override
	public final String SQLFormatName(String fieldName) {
		// The check ignores case: "no" and "key" in any case get a trailing underscore, e.g. "Key"
		// becomes "Key_"; all other names use the superclass formatting.
		if (fieldName.equalsIgnoreCase("no") || fieldName.equalsIgnoreCase("key")) {
			return fieldName + "_";
		} else {
			return super.SQLFormatName(fieldName);
		}
	}

	/**
	 * 返回异常是否为表、视图或字段不存在的异常
	 * 
	 * @param ex
	 *            数据库异常
	 * @return 是否为该类异常
	 */
	public final boolean isNotExistTableOrFieldOrView(SQLException ex) {
		String sqlState = ex.getSQLState();
		int errorCode = ex.getErrorCode();
		DebugUtil.debug(">sqlstate=" + sqlState + ",sqlerrorcode=" + errorCode);

		// Both accepted cases need errorCode 20000 together with one of two SQL states; a null
		// state, or any other pair, gives false.
		if (sqlState != null && sqlState.equals("42X05") && errorCode == 20000) {
			return true;
		}

		if (sqlState != null && sqlState.equals("42X04") && errorCode == 20000) {
			return true;
		}

		return false;
	}

	/**
	 * 获取判断指定的表名们是否存在的SQL语句
	 * 
	 * @param tnames
	 *            如<b>new String[]{"MB_BillInstance","MB_TableLockTimestamp"}</b>
	 * @return 获取判断指定的表名们是否存在的SQL语句
	 */
	public final String getValidateTablesSQL(String[] tnames) {
		// 格式化表名
		String buffer = null;
		// Names are uppercased, quoted and comma-joined, e.g. {"a","b"} gives 'A','B' inside the
		// in-list.
		for (int i = 0; i < tnames.length; i++) {
			if (i == 0) {
				buffer = "'" + tnames[i].toUpperCase() + "'";
			} else {
				buffer += ",'" + tnames[i].toUpperCase() + "'";
			}
		}

		// 编辑SQL语句
		String sql = "select tablename from sys.systables where (tabletype = 'T' or tabletype = 'V')"
				+ " and tablename in (" + buffer + ")";

		return sql;
	}

	/**
	 * 获取获取所有表的SQL语句
	 * 
	 * @return 获取所有表的SQL语句
	 */
	public final String getAllTablesSQL() {
		// Only base tables ('T'); the validation query above accepts views ('V') as well.
		String sql = "select tablename from sys.systables where tabletype = 'T'";
		return sql;
	}

	/**
	 * 获取所有VIEW的SQL语句
	 * 
	 * @return 获取所有VIEW的SQL
	 */
	public final String getAllViewsSQL() {
		String sql = "select tablename from sys.systables where tabletype = 'V'";
		return sql;
	}

	/**
	 * 格式化数据库中的LEFT函数
	 * 
	 * @param srcExpr
	 *            源表达式
	 * @param destExpr
	 *            截取长度
	 * @return 对应的substr表达式
	 */
	public final String SQLLeftFunc(String srcExpr, String destExpr) {
		// substr counts from 1, so LEFT(x, n) becomes substr(x,1,n).
		return "substr(" + srcExpr + ",1," + destExpr + ")";
	}

	/**
	 * 转换对象的数据类型，此处原样返回
	 * 
	 * @param dataType
	 *            数据类型
	 * @param value
	 *            值
	 * @return 原值
	 */
	public final Object transObject(int dataType, Object value) {
		// Returns the value unchanged whatever dataType is.
		return value;
	}
}
