/*
 * Static entry points for cost work driven from a bill viewer. The three account-closure methods
 * each build a fresh frmAccountClosure on the viewer and call one of its handlers. Cost and undo
 * cost are split into an Init step and a Run step. Init reads the current period from mdlCommon,
 * gathers connection and operator details from the viewer's Env and adds the version to the
 * command string before calling UIEntry. Run then calls UIEntry with only the viewer. No state is
 * kept between calls, since every method creates its own objects, and each returns true unless an
 * exception escapes.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.ui.VelleliaERACost.Period;
import com.vellelia.myerp.ui.VelleliaERACost.UIEntry;

/**
 * 成本核算
 */
public class CCost {
	public static Boolean InitAccountClosure(BillViewer oUIDoc) throws Throwable {
	    // Only Form_Load is called on a new form here; nothing keeps this form, so later calls
	    // start from new instances.
	    frmAccountClosure oForm = new frmAccountClosure(oUIDoc);
	    oForm.Form_Load();
	    
	    return true;
	}
	
	public static Boolean SetAccountClosureByCorpAw(BillViewer oUIDoc) throws Throwable{
	    frmAccountClosure oForm = new frmAccountClosure(oUIDoc);
	    oForm.cmbCorpAw_Click(App.getEnv(oUIDoc));
	    
	    return true;
	}
	
	public static Boolean RunAccountClosure(BillViewer oUIDoc) throws Throwable{
	    frmAccountClosure oForm = new frmAccountClosure(oUIDoc);
	    oForm.cmdAccountClosure_Click(App.getEnv(oUIDoc));
	    
	    return true;
	}
	
	public static Boolean InitCost(BillViewer oUIDoc, String sCmdString) throws Throwable {
	    String CommandString = getCommandStringByVersion(sCmdString);
	    // The period lookup runs before the try block, so its failures propagate unwrapped instead
	    // of becoming BKError.
	    Period period = mdlCommon.getCurrentPeriod(App.getEnv(oUIDoc));
	    int iCurrentPeriodId = period.getCurrentPeriodId();
	    // Both stay 0 unless the period reports a positive ID, so 0 or negative neighbours reach
	    // InitCost as 0.
	    int iNextPeriodId = 0, iPerivousPeriodId = 0;
	    try
	    {
	        UIEntry oUIEntry = new UIEntry();
	        Env oEnv = App.getEnv(oUIDoc);
	        if (period.getNextPeriodId() > 0) {
	        	iNextPeriodId = period.getNextPeriodId();
	        }
	        if (period.getPreivousPeriodId() > 0) {
	        	iPerivousPeriodId = period.getPreivousPeriodId();
	        }
	        
	        oUIEntry.InitCost(oUIDoc, oEnv.getServer(), oEnv.getDBType(), oEnv.getDSN(), oEnv.getCorpID(), oEnv.getOperatorID(), iCurrentPeriodId, iNextPeriodId, iPerivousPeriodId, CommandString);
	        return true;
	    }catch(Throwable t){
	    	// Any failure in the block is rethrown as BKError carrying the original message text
	    	// after the prefix.
	    	throw new BKError( "成本核算出现异常: " + t.getMessage());
	    }
	}
	
	/**
	 * Appends the version only to a bare Cost or UndoCost command. For example, "Cost" becomes
	 * "Cost|" plus the version when GetVersion is non-empty, while "Cost|2" and "Report" come back
	 * unchanged. The trim affects only the check; the string returned keeps its original spacing.
	 */
	private static String getCommandStringByVersion(String sCmdString){
		 // 检查是否设置了版本控制，若设置了版本控制，那么获取版本数字
		 String[] aCmdString = StringUtil.split(sCmdString, "|");
		 String CommandString = aCmdString[0].trim();
		 if ((CommandString.equalsIgnoreCase("Cost") || CommandString.equalsIgnoreCase("UndoCost")) && aCmdString.length < 2) {
			 String sVersion = mdlCommon.GetVersion();
			 // An empty version leaves the command without a trailing separator.
			 if (sVersion.length() > 0) {
				 sCmdString = sCmdString + "|" + sVersion;
			 }
		 }
		 return sCmdString;
	}
	
	public static Boolean RunCost(BillViewer oUIDoc) throws Throwable {
	    // A new UIEntry is used, so nothing held by the instance that InitCost used is reused
	    // here.
	    UIEntry oUIEntry = new UIEntry();
	    oUIEntry.Cost(oUIDoc);
	
	    return true;
	    }
	
	public static Boolean InitUnCost(BillViewer oUIDoc, String sCmdString) throws Throwable {
	    String CommandString = getCommandStringByVersion(sCmdString);
	    Period period = mdlCommon.getCurrentPeriod(App.getEnv(oUIDoc));
	    int iCurrentPeriodId = period.getCurrentPeriodId();
	    // Stays 0 unless the period reports a positive previous ID; no next period is passed for
	    // undo.
	    int iPreivousPeriodId = 0;
	    try
	    {
	        UIEntry oUIEntry = new UIEntry();
	        
	        Env oEnv = App.getEnv(oUIDoc);
	        
	        if (period.getPreivousPeriodId() > 0) {
	        	iPreivousPeriodId = period.getPreivousPeriodId();
	        }
	        
	        oUIEntry.InitUndoCost(oUIDoc, oEnv.getServer(), oEnv.getDBType(), oEnv.getDSN(), oEnv.getCorpID(), oEnv.getOperatorID(), iCurrentPeriodId, iPreivousPeriodId, CommandString);
	
	        return true;
	    }catch(Throwable t){
	    	throw new BKError( "成本核算出现异常: " + t.getMessage());
	    }
	}
	
	public static Boolean RunUnCost(BillViewer oUIDoc) throws Throwable {
	    // As with RunCost, a fresh UIEntry receives only the viewer.
	    UIEntry oUIEntry = new UIEntry();
	    oUIEntry.UndoCost(oUIDoc);
	
	    return true;
	}
}
