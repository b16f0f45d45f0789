/*
 * Exposes the scheduler to formula evaluation as five named functions, matched case-insensitively,
 * each forwarding to a static method of MidTaskManage. eval runs the license check first, wraps
 * any failure in a RuntimeException and returns null for a name it does not recognise. getNames
 * supplies the lower-cased names the functions are registered under.
 */
package com.vellelia.myerp.mid.Scheduled;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunction;

import unnamed.LicenseChecker;

public class MidTaskFormula implements IMidFunction{

	@Override
	public Object eval(MBillContext ctx, String sname, Object[] params) {
		// Runs before any name is matched, so even an unrecognised name goes through the check.
		LicenseChecker.checkByHash(ctx);
		try{
			if(sname.equalsIgnoreCase("ScheduledTaskIsStarted"))  // whether the scheduler is running
				{ 
					return MidTaskManage.isStarted(); 
				}
			else if (sname.equalsIgnoreCase("ScheduledTaskLoadOneTask"))
				{    // load a task
					// params[0] is the BillID of an scm_ScheduledTask row; a call with no
					// parameters fails with an index exception, which the catch below rethrows
					// wrapped.
					int iTaskBillID = VariantConvertor.toInt(params[0]);
					MidTaskManage.loadOneTask(ctx, iTaskBillID);
					return true;
				}
			else if (sname.equalsIgnoreCase("ScheduledTaskUnLoadOneTask"))
				{
					int iTaskBillID = VariantConvertor.toInt(params[0]);
					MidTaskManage.unloadOneTask(ctx, iTaskBillID);
					return true;
				}
            else if (sname.equalsIgnoreCase("StartScheduledTask"))
                {  // start task scheduling
                	MidTaskManage.start();
                	return true;
                }
            else if (sname.equalsIgnoreCase("StopScheduledTask"))
                {  // stop task scheduling
                	MidTaskManage.stop();
                	return true;
                }
		}catch(Throwable e)
		{
			throw new RuntimeException(e);
		}
		return null;
	}

	@Override
	public String[] getNames() {
		String kFunctionNames = "|ScheduledTaskIsStarted|ScheduledTaskLoadOneTask|ScheduledTaskUnLoadOneTask|StartScheduledTask|StopScheduledTask|";
		// The names are lower-cased here while eval compares with equalsIgnoreCase, so callers may
		// use any case.
		return StringUtil.splitHasNVL(kFunctionNames.toLowerCase(), "|", false);
	}
	
}
