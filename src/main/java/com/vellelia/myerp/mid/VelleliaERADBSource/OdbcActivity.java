/*
 * Runs each SQL update through the DBManager in array order and rethrows the first failure.
 */
package com.vellelia.myerp.mid.VelleliaERADBSource;

import com.vellelia.myerp.db.DBManager;

public class OdbcActivity {
	public  static void Execute( DBManager oDBManager,String[] sqls) throws Throwable{
		try {
			// Statements before a failing one have already run when the error is rethrown.
			for (String sql:sqls) {
				oDBManager.executeUpdate(sql);
			}
		} catch (Throwable t) {
			throw t;
		}
	}
}
