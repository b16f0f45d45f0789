/*
 * Loads the active rows of GP_FORMULARULE once into a static array and an upper-cased
 * code-to-index map, then answers rule lookups by code from that cache. Every lookup first calls
 * the synchronized loader, which queries only while the map is still null.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.util.HashMap;

public class mdlFieldTriggers  {

	private static HashMap<String,Integer> oColFieldTriggers = null;
	private static TypeFieldTriggers[] ArraytFieldTriggers = null;
	
	public static String GetFieldTriggersByCode(Env env,String Code) throws Throwable {
		GetAllFieldTriggers(env);
		try
		{
			// An unknown code unboxes a null index and throws, as does a null Code. The catch
			// turns both, and an empty table, into an empty string.
			int lIndex = oColFieldTriggers.get(Code.toUpperCase());
			return ArraytFieldTriggers[lIndex].getRule();
		}
		catch (Throwable e)
		{
			return "";
		}
	}
	
	private static synchronized void GetAllFieldTriggers(Env env) throws Throwable {
		if (oColFieldTriggers == null) {
			HashMap<String,Integer> oColLoading = new HashMap<String,Integer>();
			ArraytFieldTriggers = null;
			
			String sSQL = "";
			EnumDBType dbType = env.getEnumDBType();
			switch (dbType.get()) {
			case EnumDBType.edbtDB2_V:
			case EnumDBType.edbtMySQL_V:
				sSQL = "SELECT ID,Code,Name,ForeignName,Rule FROM GP_FORMULARULE WHERE STATUS=1";
				break;
			case EnumDBType.edbtSQLServer_V:
			case EnumDBType.edbtSybase_V:
				// Rule is bracketed here because RULE is a reserved word in SQL Server and Sybase.
				sSQL = "SELECT ID,Code,Name,ForeignName,[Rule] FROM GP_FORMULARULE WHERE STATUS=1";
				break;
			default:
				throw new RuntimeException("目前不支持该数据库类型");
			}
			
			BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
			if (oRst.bkSize() > 0) {
				ArraytFieldTriggers = new TypeFieldTriggers[oRst.bkSize()];
				for (int i = 0; i < oRst.bkSize(); i++) {
					TypeFieldTriggers tTypeFieldTriggers = new TypeFieldTriggers();
					tTypeFieldTriggers.setID(oRst.bkGetInt(1));
					tTypeFieldTriggers.setCode(oRst.bkGetString(2));
					tTypeFieldTriggers.setName(oRst.bkGetString(3));
					tTypeFieldTriggers.setForeignName(oRst.bkGetString(4));
					tTypeFieldTriggers.setRule(oRst.bkGetString(5));
					ArraytFieldTriggers[i] = tTypeFieldTriggers;
					// A duplicate code keeps the index of its later row.
					oColLoading.put(tTypeFieldTriggers.getCode().toUpperCase(), i);
					oRst.bkNext();
				}
			}
			// The map is published only after the whole load, so a query that throws leaves it
			// null and the next call loads again.
			oColFieldTriggers = oColLoading;
		}
	}
}
