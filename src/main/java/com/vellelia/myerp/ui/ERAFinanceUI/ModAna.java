/*
 * Builds analysis-dimension lists and looks up per-account analysis settings. getAna returns a
 * semicolon-separated string: six fixed entries, then one "Code Name,ID" entry for each in-use
 * statistical group in a fixed ID list. getSDAna loads era_accountana once into a shared static
 * row set. AnaSD_Name and AnaSD_Filter lock that row set, filter it by account ID and Ana index,
 * and return the first match's column or null.
 */
package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

public class ModAna {
	
	public static String getAna(Env env) throws Throwable
	{
		String sAnaComm = "001 往来,1;002 项目,2;003 物料,3;004 仓库,4;005 部门,5;006 人员,6";

		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select ID,Code,Name,ForeignName from CP_StatisticalGroup  Where IsUse=1 and ID IN(10001,10002,10003,10004,10005,10101,10102,10103,10104,10105,10501,10502,10503,10504,10505,10506,10507,10508,10509,10510)",env); 

		rst.bkBeforeFirst();
		while (rst.bkNext()) {
			sAnaComm += (";" + rst.bkGetString("Code") + " "
									+ rst.bkGetString("Name") + "," + rst
									.bkGetInt("ID"));
		}		
		
		return sAnaComm;
	}

	/**
	 * Loaded on the first getSDAna call and never reloaded, so later table changes are not seen.
	 */
	private static BKRowSet rstSDAna = null;
	
	public static BKRowSet getSDAna(Env env){
		if(rstSDAna == null){
				synchronized(env){			
					if(rstSDAna == null){
						rstSDAna = BillMidLib.MBillContext_DBQuery("Select ID,Ana,AnaName,AnaFilter from era_accountana",env);
					}
				}
		} 
		return rstSDAna;
	}
	

	
	public static String AnaSD_Name(int lAccID,int index,Env env) throws Throwable
	{
		BKRowSet rst = getSDAna(env);
		synchronized(rst){
 		rst.setFilter("ID=" + lAccID + " and Ana=" + index);
		if(rstSDAna.bkSize() > 0){
			rstSDAna.bkFirst();
			return rstSDAna.bkGetString("AnaName");
		}
		else
			return null;
		}
	}
	
	public static String AnaSD_Filter(int lAccID,int index,Env env) throws Throwable
	{
		BKRowSet rst = getSDAna(env);
		synchronized(rst){
		rst.setFilter("ID=" + lAccID + " and Ana=" + index);
		if(rstSDAna.bkSize() > 0){
			rstSDAna.bkFirst();
			return rstSDAna.bkGetString("AnaFilter");
		}else
			return null;
		}
	}
}
