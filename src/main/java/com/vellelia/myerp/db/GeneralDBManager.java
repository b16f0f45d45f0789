/*
 * Generates DB2-dialect SQL text: catalog lookups against SYSCAT.TABLES, scalar function wrappers,
 * tree and item-maintenance queries, and the insert and update statements used for period
 * roll-over and balance migration. Most methods only concatenate strings. getSqlCurrentTimeStamp,
 * DBCurrentTimeStamp and pLockTable run statements through the inherited getResultSet and
 * executeUpdate. The isSQLSupport flags choose the statement shape in genSQLInsertFromTable and
 * genSQLUpdateFormTable, so a subclass can change that SQL by overriding them. Several quoted
 * values pass through escapeLiteral, and JDBC exceptions are passed on unchanged by rethrow.
 */
package com.vellelia.myerp.db;

import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.SysTreeData;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IDBTransaction;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillMigrateFields;

import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/*
 * 数据库管理模块，提供了各种关键字与函数用于生成通用的SQL
 */
public class GeneralDBManager extends DBManager {
  public GeneralDBManager(IDBTransaction transaction) {
    super(transaction);
  }

  public int getDBType() {
	return 0;
  }

  public EnumDBType getEnumDBType() {
	// Reports DB2, matching the SYSCAT catalog, with ur and fetch first syntax used below.
	return EnumDBType.edbtDB2;
  }

  // 生成查询数据库中表是否存在的SQL
  public String getValidateTablesSQL(String[] tblnames) {
    String res = "";
    int i;
    // Each name is uppercased, has its quotes doubled and is joined with or, so {"a","b"} adds AND
    // ( UPPER(TABNAME)='A'  or  UPPER(TABNAME)='B' ). An empty array leaves i at 0, so no filter
    // is added and every table and view is listed.
    for (i = 0; i < tblnames.length; i++) {
      if (i != 0) {
        res += " or ";
      }
      res += " UPPER(TABNAME)='" + escapeLiteral(tblnames[i].toUpperCase()) + "' ";
    }
    if (i > 0) {
      res = " AND (" + res + ")";
    }
    // with ur reads the catalog at uncommitted-read isolation, so the query does not wait for
    // locks held by other transactions.
    return "SELECT TABNAME FROM SYSCAT.TABLES WHERE (TYPE='T' OR TYPE='V')" + res + " with ur";
  }

  public String getValidateTablesSQL(String tblnames) {
    // Names are split on commas without trimming, so "a, b" looks up ' B' with its leading space.
    return getValidateTablesSQL(tblnames.split(","));
  }

  // 生成查询数据库下所有表的SQL
  public String getAllTablesSQL() {
    return "SELECT TABNAME FROM SYSCAT.TABLES WHERE TYPE='T' with ur";
  }

  // 生成查询数据库下所有视图的SQL
  public String getAllViewsSQL() {
    return "SELECT TABNAME FROM SYSCAT.TABLES WHERE TYPE='V' with ur";
  }

  // 生成查询字符串长度的函数
  public String SQLLengthFunc(String fname) {
    return "length(" + fname + ")";
  }

  // 生成左截取字符串的函数
  public String SQLLeftFunc(String fname, String pos) {
    return "left(" + fname + "," + pos + ")";
  }

  // 生成当某个字段为空时，用另一个默认值来替换的函数
  public String SQLISNull(String fname, String defvalue) {
    return "ISNULL(" + fname + "," + defvalue + ")";
  }

  // 生成数据库格式的字段名称
  public String SQLFormatName(String fname) {
    return fname;
  }

  // 对日期时间型数据进行格式化，一般用于生成查询条件
  public String SQLDateTimeFormStr(String fname) {
    return "'" + fname + "'";
  }

  // 生成一个取当前日期时间的函数
  public String SQLCurrentTimeStamp(boolean isvc) {
    if (isvc) {
      // true wraps the value in VARCHAR, so the column comes back as text instead of a timestamp.
      return "VARCHAR(CURRENT TIMESTAMP)";
    } else {
      return "CURRENT TIMESTAMP";
    }
  }

  public Object getSqlCurrentTimeStamp(String str) {
    // Reads column 1 of the first row and closes the row set in finally, whether or not the read
    // succeeds. Any failure is thrown as the result of BKException.dealEx.
    BKRowSet rowSet = null;
    try {
      rowSet = this.getResultSet(str);
      rowSet.bkFirst();
      return rowSet.bkGetObject(1);
    } catch (Throwable e) {
      throw BKException.dealEx(e);
    } finally {
      CloseUtil.close(rowSet);
    }
  }

  public Timestamp SQLCurrentTimeStamp() {
    return (Timestamp) getSqlCurrentTimeStamp("select CURRENT TIMESTAMP");
  }

  // 将日期字符串格式化为SQL中的日期常量
  public String SQLDateFormStr(String fname) {
    return "'" + fname + "'";
  }

  // 生成一个取当前日期的函数
  public String SQLCurrentDate(boolean isvc) {
    if (isvc) {
      return "VARCHAR(CURRENT DATE)";
    } else {
      return "CURRENT DATE";
    }
  }

  // 格式化字符串
  public String SQLFormatVarchar(String fname) {
    return fname;
  }

  public String DBCurrentTimeStamp() throws SQLException {
    try {
      // VALUES evaluates the expression without a table; res stays null when no row comes back.
      String sqlString1 = "VALUES(" + SQLCurrentTimeStamp(false) + ")";
      BKRowSet rs = getResultSet(sqlString1);
      String res = null;
      if (rs.bkFirst()) {
        res = rs.bkGetString(1);
      }
      rs.close();
      return res;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }
  
	public boolean pLockTable(BillMetaTablePropItem aTable) {
		
		try {
			// The table name is inserted unquoted, and the exclusive lock lasts for the enclosing
			// transaction. The method either returns true or throws.
			String sql = "LOCK TABLE " + aTable.TableName + " IN EXCLUSIVE MODE";
			this.executeUpdate(sql);
		} catch (Throwable e) {
			throw rethrow(e);
		}
		return true;
	}
	

	public String getGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID_SQL(BillMetaTablePropItem aTable, SysTreeData po) {
		// Picks the sibling under the same parentid whose code sorts just below po's code
		// (descending order, first row) and returns its tright and level. parentid goes in
		// unquoted; the code is quoted and escaped.
		return String.format("select tright,level from %s where parentid=%s and code<'%s' order by code desc fetch first row only", aTable.getTableName(), po.getParentID(), escapeLiteral(po.getCode()));
	}
	
	
	public String getMaintainItemTreeChangs_Remove_SQL(String aItemKey, int aHigh) {
		// Returns the ids for the item key in ascending order, limited to aHigh - 100 rows; for
		// example, aHigh 150 gives the first 50 ids.
		return "select id from scm_itemmaintain where itemkey='" + escapeLiteral(aItemKey) +"'order by id fetch first "+ (aHigh - 100 )  +" rows only";
	}
	
	
	/**
	 * 生成结转用的update语句：以期间<PDATE1>的数据按分组字段更新期间<PDATE2>的数据。
	 * @param p 迁移字段定义
	 * @return update语句
	 */
	public String MBillMigrate_pRollData_SQL0(MBillMigrateFields p) {
		// 结转原期末，转为期初数据更新

		return "update " + p.getTargetTable() + " t1 set (" + 
		       StringUtil.pSprintfEx(p.balDataFlds(), "%a_c") + ")=(select " +  
		       StringUtil.pSprintfEx(p.balDataFlds(), "%a_e") + " from " + 
		       p.getTargetTable()+ " where " + p.Period.Target + "=<PDATE1> and " + 
		       StringUtil.pSprintfEx(p.balGrpFlds(), "t1.%a=%a", " and ") + ") where " + 
		       p.Period.Target + "=<PDATE2><INT>";
		

	}
	

	/*
	 * 对<PDATE1>中存在而<PDATE2>中尚没有的分组，插入<PDATE2>的数据
	 */
	public String MBillMigrate_pRollData_SQL2(MBillMigrateFields p) {

		// Takes the groups present at <PDATE1> minus those already at <PDATE2> (via except) and
		// copies each matching <PDATE1> row as a <PDATE2> row with balTgtDataFldsData0 values. The
		// <PDATE1>, <PDATE2> and <INT> markers stay literally in the returned text.
		return "insert into " + p.getTargetTable() + " (" + p.Period.Target + "," + p.balGrpFlds() + ","
				+ p.balTgtDataFlds() + ") (select <PDATE2>" + "," + p.balGrpFlds() + "," + p.balTgtDataFldsData0()
				+ " from " + p.getTargetTable() + " where " + p.Period.Target + "=<PDATE1> and (" + p.balGrpFlds()
				+ ") in (select " + p.balGrpFlds() + " from " + p.getTargetTable() + " where " + p.Period.Target
				+ "=<PDATE1> except " + "(select " + p.balGrpFlds() + " from " + p.getTargetTable() + " where "
				+ p.Period.Target + "=<PDATE2>))<INT>)";

	}
	
	// 生成insert语句：把来源表中目标表尚不存在的分组数据插入目标表
	public String genSQLInsertFromTable(String fromTable, String pFields, String pCond, String[] pFlds, 
	        String icTable, String pSrcFld, String iCond, String[] iInFlds, boolean pGrouped) {
		
		// pFlds and iInFlds become row-value lists compared by in, so they need the same count and
		// order.
		String pFldsGrp = StringUtil.join(pFlds, ",");
		String iInFldsGrp = StringUtil.join(iInFlds, ",");
		String rslt = null;
		
		// With except support, the target's existing groups are subtracted inside the in-subquery;
		// otherwise the same filter becomes a separate not in.
		if (isSQLSupportExcept()) {
			rslt = "insert into " + fromTable + "(" + pFields + ") (select " + pSrcFld + " from " + icTable
					+ " src1 where " + iCond + " and (" + iInFldsGrp + ") in (select " + iInFldsGrp + " from "
					+ icTable + " src2 where " + iCond + " except (select " + pFldsGrp + " from " + fromTable + " where "
					+ pCond + "))";
		} else {
			rslt = "insert into " + fromTable + "(" + pFields + ") (select " + pSrcFld + " from " + icTable
					+ " src1 where " + iCond + " and (" + iInFldsGrp + ") in (select " + iInFldsGrp + " from "
					+ icTable + " src2 where " + iCond + ") and (" + iInFldsGrp + ") not in (select " + pFldsGrp
					+ " from " + fromTable + " tgt1 where " + pCond + ")";
		}

		// group by lists only iInFlds, so pSrcFld must then be made of those fields or aggregates;
		// it goes in before the closing parenthesis.
		if (pGrouped) {
			rslt += " group by " + iInFldsGrp;
		}
		rslt += ")";
		return rslt;
	}
	
	/**
	 * 获取一个用于更新字段的UPDATE块SQL
	 * 
	 * @param pTab  表名
	 * @param pFld  字段名
	 * @param pCond 表条件
	 * @param pFlds 表字段
	 * @param icTab 来源表名
	 * @param pSrcFld 源字段
	 * @param iCond 来源表条件
	 * @param iInFlds 来源表字段
	 * @param pGrouped true:减去来源值 false:加上来源值
	 * @return update块SQL
	 */
	public String genSQLUpdateFormTable(String pTab, String pFld, String pCond, String[] pFlds, String icTab, String pSrcFld, String iCond, String[] iInFlds, boolean pGrouped) {
		String r, tFld1, tFld2, sFld;
		// Taken only when the names match ignoring case and the same-table flag is false; here
		// that flag returns true. Fields pair by index, so pFlds {a,b} with iInFlds {x,y} gives
		// t.a=s.x and t.b=s.y, and iInFlds needs at least as many entries.
		if (pTab.equalsIgnoreCase(icTab) && (!isSQLSupportUpdateFromSameTable())) {
			int i;

			r = null;
			for (i = 0; i < pFlds.length; i++) {
				tFld1 = "t." + pFlds[i];
				sFld = "s." + iInFlds[i];
				r = StringUtil.join(r, tFld1 + "=" + sFld, " and ");
			}
			// pGrouped true subtracts s.pSrcFld from t's pFld; false adds it.
			r = "update " + pTab + " t, " + icTab + " s set t." + pFld + "=t." + pFld + (pGrouped ? "-" : "+") + "s."+ pSrcFld  + " where " + iCond + " and " + r + " and " + pCond;
			return r;
		} else {
			int i;
			
			r = null;
			for (i = 0; i < pFlds.length; i++) {
				tFld1 = "t." + pFlds[i];
				sFld = "s." + iInFlds[i];
				r = StringUtil.join(r, tFld1 + "=" + sFld, " and ");
			}
			// The outer in-filter limits the update to target rows that have a source group, so
			// rows without a match keep their value instead of taking pFld plus null.
			r = "update " + pTab + " t set " + pFld + "=" + pFld + (pGrouped ? "-" : "+") + "(select " + pSrcFld  + " from " + icTab + " s where " + iCond + " and " + r + ") where " + pCond + " and (" + StringUtil.join(pFlds, ",") + ") in (select " + StringUtil.join(iInFlds, ",")  + " from " + icTab + " s where " + iCond + ")";
			return r;
		}
	}

	public boolean isSQLSupportGroupIn() {
		return true;
	}
	

	/**
	 * Read by genSQLInsertFromTable to choose between except and not in.
	 */
	public boolean isSQLSupportExcept() {
		return true;
	}
	

	/**
	 * Read by genSQLUpdateFormTable; true keeps the subquery form even when source and target are
	 * the same table.
	 */
	public boolean isSQLSupportUpdateFromSameTable() {
		return true;
	}
	
	public String MBillMigrate_pGenBalance_SQL1(MBillMigrateFields p, String pQry, RefParameter pBeninFlds,
			RefParameter pBeninFldsGrp, RefParameter pBeninFldsGrp1, String pSrcPrivateCond) {
		// Returns target rows whose group fields and period appear in the source query. The where
		// on the source is added only when pSrcPrivateCond is non-blank.
		return "select " + pBeninFldsGrp1 + "," + p.Period.Target + "," + (String) pBeninFlds.refValue + " from "
				+ p.getTargetTable() + " where (" + pBeninFldsGrp1 + "," + p.Period.Target + ") in (select "
				+ pBeninFldsGrp + "," + p.Period.Target + " from " + p.getSourceTable(getEnumDBType(), pQry)
				+ (StringUtil.isBlankOrNull(pSrcPrivateCond) ? "" : (" where " + pSrcPrivateCond)) + ")";
	}

	public String[] getClearDeadSession(int aValidRange) {
		return null;
	}
	
	public Object transObject(int sqlType, Object obj) {
		try {
			switch (sqlType) {
			// A blank CLOB becomes an empty string and a String passes through. A Clob is read
			// whole with 1-based getSubString, its length narrowed to int. Other types return obj
			// unchanged.
			case java.sql.Types.CLOB:
				if (StringUtil.isBlankOrNull(obj)) {
					return "";
				} else {
					if (obj instanceof String) {
						return (String) obj;
					}
					else{
						Clob cobj = (Clob) obj;
						return cobj.getSubString(1, (int)cobj.length());  
					}
				}

			default:
				return obj;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	@Override
	protected String formatValue(Object aObj) {
		String v0, v;

		// null becomes the unquoted SQL keyword null.
		if (aObj == null) {
			return "null";
		}

		v0 = VariantConvertor.toString(aObj);
		// Quoting applies when the converted text is non-empty or the object counts as blank;
		// otherwise the object's own string form is used raw. Only String values are escaped, so
		// O'Neil becomes 'O''Neil'.
		if ((v0.length() != 0) || StringUtil.isBlankOrNull(aObj)) {
			if (aObj instanceof Date) {
				v = "'" + v0 + "'";
			} else if (aObj instanceof java.sql.Time) { // for DB2.
				v = "'" + v0 + "'";
			} else if (aObj instanceof java.sql.Timestamp) {
				v = "'" + v0 + "'";
			} else if (aObj instanceof java.lang.String) {
				v = "'" + escapeLiteral(v0) + "'";
			} else {
				v = v0;
			}
		} else {
			v = "" + aObj;
		}

		return v;
	}

	// 将值转换为SQL字符串常量的内容，单引号双写
	private static String escapeLiteral(Object value) {
		// it's becomes it''s, and a null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	// 原样抛出异常，不受受检异常声明的限制
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable leaves as is, checked or
		// not. The return type lets callers write throw rethrow(e) with no return after it.
		throw (T) thrown;
	}
}
