/*
 * An applet entry point that logs in to the application and opens the finance output dialog. init
 * reads the local global environment and calls AppLogin. AppLogin configures, initialises and
 * starts an MDIMain and keeps its mdiMainObj as the viewer manager. If the login check fails, init
 * stops. Otherwise it builds a bill viewer, loads the corp's periods with a current index, and
 * shows frmOutput with both ends of the range set to that index.
 */
package com.vellelia.myerp.tools.FinanceInterface;

import com.vellelia.myerp.applite.MDIMain;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;

import java.awt.Frame;

import javax.swing.JApplet;

public class FinanceApplet extends JApplet {

	private static final long serialVersionUID = 1L;
	public static void main(String[] args){
		FinanceApplet f=new FinanceApplet ();
		f.init();
	}

	private IBillViewerMgr _viewerMgr = null;
	public Boolean AppLogin(Env env)
	{
		MDIMain myerp = new MDIMain();
		// Run from main there is no applet stub: server and service come from the shared bundle,
		// as frmOutput.AppLogin takes them.
		try {
			String val = getParameter("SERVER");
			if (!StringUtil.isBlankOrNull(val)) {
				myerp.setAPP_SERVER(val);
			}
			val = getParameter("SERVICE");
			if (!StringUtil.isBlankOrNull(val)) {
				myerp.setAPP_SERVICE(val);
			}
		} catch (Throwable ex) {
			myerp.setAPP_SERVER(SharedBundle.getAppServer("localhost:8089"));
			myerp.setAPP_SERVICE(SharedBundle.getAppService("yigo"));
		}
		myerp.init();
		
		// Stored in the field so that init can pass the same manager to the bill viewer and to
		// frmOutput.
		_viewerMgr = myerp.mdiMainObj;
		myerp.start();
		
		// Login counts as failed when there is no application instance, env is null or its DSN
		// without prefix is blank. init then opens nothing.
		if (App.getInstance() == null || env == null || StringUtil.isBlankOrNull(env.getDSNWithNoPrefix())) {
			return false;
		} 
		
		return true;		
	}
	
	@Override
	public void init()
	{
		 Env env = App.getLocalGlobalEnv();
		 if (!AppLogin(env)) {
			 return;
		 }
		 int lCorpID = env.getCorpID();
		
		 
		 BillViewer ui = modOutput.getBillViewer(env, _viewerMgr);
		 // GetAllPeriods receives this holder, and its refValue is then used as the start index
		 // for both the from and to periods.
		 RefParameter<Integer> lCurrentPIDIndex = new RefParameter<Integer>();
		try {
			String[] aPeriodID = modFunction.GetAllPeriods(ui, lCorpID, lCurrentPIDIndex);
			 frmOutput frm = new frmOutput(new Frame(), env, _viewerMgr);
			 frm.SetFromPeriod(aPeriodID, lCurrentPIDIndex.refValue);
			 frm.SetToPeriod(aPeriodID, lCurrentPIDIndex.refValue);
			 frm.setVisible(true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		 
	}
}
