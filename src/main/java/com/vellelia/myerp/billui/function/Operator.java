/*
 * Loads the active operators of one server and DSN into a rowset once (ID above 0, STATUS 0 or 1),
 * then answers code and ID lookups by filtering that rowset. Instances come only from getInstance.
 * Each lookup replaces the rowset filter, and getComboBoxString clears it before reading.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.DSNList;

/**
 * 读取指定数据源中有效的操作员列表,并提供代码与ID之间的查找。
 */

class Operator 
{
/**
 * Holds the ID and CODE columns of the query.
 */
private BKRowSet curOpts;


	private Operator()
	{
	}	
	
	/**
	 * Synchronized on env because its DSN, server and DB type are switched for the query. All three
	 * are restored in finally, except when the old DSN is "--LoginDSN".
	 */
	static Operator getInstance(String server , String dsn , Env env) throws Throwable
	{
		synchronized(env)
		{
			String oldDSN = env.getDSNWithNoPrefix();
			String oldServer = env.getServer();
			int oldDBType = env.getDBType();
			try 
			{
				env.setDSN(dsn);				
				env.setServer(server);
				// The database type is looked up for the target DSN on the target server.
				env.setDBType(DSNList.getInstance(server).getDBType(dsn));
				String sSQL = "SELECT ID,CODE FROM GP_Operator WHERE ID>0 and STATUS IN (0, 1)";
				Operator instance = new Operator();
				instance.curOpts = BKMSysBase.SysLoginV8_Query(sSQL, env);				
				return instance;
			}
			finally
			{ 
				if (0 != oldDSN.compareToIgnoreCase("--LoginDSN"))
				{
					env.setDSN(oldDSN);
					env.setServer(oldServer);
					env.setDBType(oldDBType);
				}
			}
		}		
	}
	
	String getComboBoxString() throws Throwable
	{
		String result = "";		
		curOpts.setFilter(null);
		curOpts.bkBeforeFirst();		
		while (curOpts.bkNext()){
			// Example: rows CODE "A"/ID 1 and "B"/ID 2 build ";A,1;B,2", which is trimmed to
			// "A,1;B,2". This is the same pair format that showStdUpdateVarDialog splits.
			result = result + ";" + curOpts.bkGetString("Code") + "," + curOpts.bkGetInt("ID");
		}		
		if (result.length() > 0){
			result = result.substring(1);
		}
		
		return result;
	}
	
	int getIdByCode(String code) throws Throwable
	{
		// The code is uppercased and single quotes are doubled, so "o'b" becomes "Code='O''B'".
		// Returns -1 when nothing matches.
		curOpts.setFilter("Code='" + code.toUpperCase().replace("'", "''") + "'");
		if (curOpts.bkSize() == 0) {
		    return -1;
		}else{
		    return curOpts.bkGetInt("ID");
		}
	}
	
	String getCodeById(int id) throws Throwable
	{
	    // Returns an empty string when no operator has this ID.
	    curOpts.setFilter("ID=" + id);
        if (curOpts.bkSize() == 0) {
            return "";
        }else{
            return curOpts.bkGetString("Code");
        }
	}
}
