/*
 * Runs the SQL behind query-style expression functions and turns the result into one value. In
 * doQuery's positional array, [0] is the column to read, [1] to [3] are SQL pieces, [4] is the
 * join-all flag, [5] the separator and [6] an optional data source. The row-set methods switch the
 * environment's data source for a single query and restore it afterwards. The value methods read
 * the column from the first row or join it over all rows.
 */
package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

/**
 * 执行类似@QueryGetValue之类的函数的辅助类
 * 
 *
 */
public class QueryFunctionHelper {

	// @QueryGetValue("(x),(y)","(z),(a)","and (b)","(c)",true,",","dsn")
	public static BKRowSet doQueryRowSet(Env env, Object[] Paras) throws Throwable {
		// With fewer than two parameters there is no SQL text; null is returned, and doQuery then
		// gives "".
		if (Paras.length < 2)
			return null;

		// The SQL is Paras[1], then Paras[2] and Paras[3], each joined with one space; for example
		// "select x from t" and "where y=1" give "select x from t where y=1".
		String sSql = (String) Paras[1];
		if (Paras.length > 2)
			sSql = sSql + " " + (String) Paras[2];
		if (Paras.length > 3)
			sSql = sSql + " " + (String) Paras[3];

		String sDsn = "";
		if (Paras.length > 6)
			sDsn = (String) Paras[6];

		// The caller's data source is saved so that the finally block restores it even when the
		// query throws.
		String sOldDsn = env.getDSNWithNoPrefix();

		BKRowSet rst = null;
		try {
			// bCheckDsn stays true only when no data source is given, and it is passed on to the
			// query call.
			boolean bCheckDsn = true;
			if (!StringUtil.isBlankOrNull(sDsn)) {
				env.setDSN(sDsn);
				bCheckDsn = false;
			}

			rst = BillMidLib.MBillContext_DBQuery(sSql, null, null, bCheckDsn, env);
		} finally {
			env.setDSN(sOldDsn);
		}

		return rst;
	}

	/**
	 * Runs sql unchanged on the environment's current data source, with bCheckDsn true.
	 */
	public static BKRowSet doQueryRowSet(Env env, String sql) {
		BKRowSet rst = null;
		rst = BillMidLib.MBillContext_DBQuery(sql, null, null, true, env);

		return rst;
	}

	public static Object doQuery(Env env, Object[] Paras) throws Throwable {
		BKRowSet rst = doQueryRowSet(env, Paras);
		Boolean bGetAllData = false;
		if (Paras.length > 4)
			bGetAllData = VariantConvertor.toBoolean(Paras[4]);

		String sSepSign = ";";
		if (Paras.length > 5)
			sSepSign = (String) Paras[5];

		Object ret = "";

		// With rows and no join flag, the first row's value is returned, or "" if it is null; with
		// no rows the result is "".
		if (rst != null && rst.bkSize() > 0) {
			rst.bkFirst();
			ret = rst.bkGetObject((String) Paras[0]);
			if (bGetAllData) {
				ret = "";
				rst.bkBeforeFirst();
				while (rst.bkNext()) {
					ret = ret + sSepSign + rst.bkGetObject((String) Paras[0]);
				}

				if (ret.toString().length() > 0)
					return ret.toString().substring(sSepSign.length());
				else
					return ret;
			}

			if (ret == null)
				ret = "";
			return ret;
		}
		return "";
	}

	/**
	 * Unlike doQueryRowSet, this passes the whole parameter array to MBillContext_DBQueryPre
	 * instead of a joined SQL string; a blank [6] counts as no data source.
	 */
	private static BKRowSet doQueryRowSetPre(Env env, Object[] paras) throws Throwable {
		if (paras.length < 2) {
			return null;
		}
		
		String sDsn = "";
		if (paras.length > 6 && (!StringUtil.isBlankOrNull(paras[6]))) {
			sDsn = (String) paras[6];
		}
		
		String sOldDsn = env.getDSNWithNoPrefix();
		BKRowSet rst = null;
		try {
			boolean bCheckDsn = true;
			if (!StringUtil.isBlankOrNull(sDsn)) {
				env.setDSN(sDsn);
				bCheckDsn = false;
			}
			
			rst = BillMidLib.MBillContext_DBQueryPre(paras, null, null, bCheckDsn, env);
		} finally {
			env.setDSN(sOldDsn);
		}
		
		return rst;
	}
	
	/**
	 * Works like doQuery, except that [0] may be a comma list of which only the first column is
	 * read, blank [4] and [5] keep their defaults, and the first row is read only when rows are
	 * not joined.
	 */
	public static Object doQueryPre(Env env, Object [] paras) throws Throwable{
		BKRowSet rst = doQueryRowSetPre(env, paras);
		
		Boolean bGetAllData = false;
		if (paras.length > 4 && (!StringUtil.isBlankOrNull(paras[4]))) {
			bGetAllData = VariantConvertor.toBoolean(paras[4]);
		}
		
		String sSepSign = ";";
		if (paras.length > 5 && (!StringUtil.isBlankOrNull(paras[5]))) {
			sSepSign = (String) paras[5];
		}
		
		String[] columns = StringUtil.split((String) paras[0], ",");
		Object ret = "";
		if (rst != null && rst.bkSize() > 0) {
			if (bGetAllData) {
				ret = "";
				rst.bkBeforeFirst();
				while (rst.bkNext()) {
					ret = ret + sSepSign + rst.bkGetObject(columns[0]);
				}
				
				if (ret.toString().length() > 0) {
					return ret.toString().substring(sSepSign.length());
				}
			} else {
				rst.bkFirst();
				ret = rst.bkGetObject(columns[0]);
			}
			
			if (ret == null) {
				ret = "";
			}
			
			return ret;
        }
		
        return "";
	}
	
	public static BKRowSet doDBSQLPre(Env env, Object [] expParas) throws Throwable{
		// Builds the array doQueryRowSetPre expects. The SQL goes to slot 1, slots 0 and 2 to 6
		// stay null so no data source switch happens, and expParas[1] onward go from slot 7; three
		// expParas give nine slots, with expParas[2] at slot 8.
		Object [] paras = new Object[7 + expParas.length - 1];
        paras[0] = null;
        paras[1] = expParas[0];
        paras[2] = null;
        paras[3] = null;
        paras[4] = null;
        paras[5] = null;
        paras[6] = null;
        for (int i = 1; i < expParas.length; i++) {
            paras[7 + i - 1] = expParas[i];
        }
	    return doQueryRowSetPre(env, paras);
	}
	
	/**
	 * paras[0] is a row set as returned by doDBSQLPre. [1] is a comma list of columns, of which
	 * only the first is read; with none, the row set's first column is read. [2] is the return-all
	 * flag and [3] is the separator. An empty row set gives "".
	 */
	public static Object doDBSQLPreGetValue(Env env, Object [] paras) throws Throwable{
		if (paras[0] == null) {
            if (paras[0] instanceof BKRowSet)
                return "";
            else
                return paras[0];
        }
    	BKRowSet rst = (BKRowSet) paras[0];
        
        String[] columns = null;
        if (paras.length > 1 && !StringUtil.isBlankOrNull(paras[1])) {
            columns =  StringUtil.split(VarUtil.toString(paras[1]), ",");
        } else {
            columns = new String[] { rst.getColumnName(1) };
        }
        
        Boolean bGetAllData = false;
		if (paras.length > 2 && (!StringUtil.isBlankOrNull(paras[2]))) {
			bGetAllData = VarUtil.toBoolean(paras[2]);
		}
        
        String sSepSign = ";";
		if (paras.length > 3 && (!StringUtil.isBlankOrNull(paras[3]))) {
			sSepSign = VarUtil.toString(paras[3]);
		}
		
		Object result = "";
        if (rst != null && rst.bkSize() > 0) {
            
            if (bGetAllData) {
            	result = "";
				rst.bkBeforeFirst();
				while (rst.bkNext()) {
					result = result + sSepSign + rst.bkGetObject(columns[0]);
				}
				
				if (result.toString().length() > 0) {
					return result.toString().substring(sSepSign.length());
				}
            } else {
            	rst.bkFirst();
                result = rst.bkGetObject(columns[0]);
            }
            
            // A null value in the first row becomes "".
            if (result == null)
                result = "";
        }
		return result;
	}
}
