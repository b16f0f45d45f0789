/*
 * Logs in to the application through MDIMain and, once the login has produced a global environment
 * with a DSN, opens the frmSetting dialog with the MDI viewer manager. AppLogin has to run before
 * the dialog is built because it sets _viewerMgr and the App environment that init reads.
 */
package com.vellelia.myerp.tools.UpgradeFromOpen9K;

import com.vellelia.myerp.applite.MDIMain;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;

import java.awt.Frame;

import javax.swing.JApplet;

public class FromOpen9KApplet extends JApplet {
	private static final long serialVersionUID = 1L;
	private IBillViewerMgr _viewerMgr = null;
	
	
	public Boolean AppLogin()
	{
    	MDIMain myerp = new MDIMain();
    	{
    		// Run from main there is no applet stub: server and service come from the shared
    		// bundle, as frmSetting's login takes them.
    		try {
    			String val = getParameter("SERVER");
    			// A blank or missing parameter keeps whatever server MDIMain already had.
    			if (!StringUtil.isBlankOrNull(val))
    			{
    				myerp.setAPP_SERVER(val);
    			}
    			val = getParameter("SERVICE");
    			if (!StringUtil.isBlankOrNull(val))
    			{
    				myerp.setAPP_SERVICE(val);
    			}
    		} catch (Throwable ex) {
    			myerp.setAPP_SERVER(SharedBundle.getAppServer("localhost:8089"));
    			myerp.setAPP_SERVICE(SharedBundle.getAppService("yigo"));
    		}
    		myerp.init();
    		_viewerMgr = myerp.mdiMainObj;
    		myerp.start();
    	}
        // Login counts as successful only when the App instance, its global env and a nonblank DSN
        // all exist.
        if (App.getInstance()==null
        	||App.getGlobalEnv()==null
        	|| StringUtil.isBlankOrNull(App.getGlobalEnv().getDSN()) )
        {
        	return false;
        }
        else
        {
        	return true;
        }
	}
	 	
	@Override
	public void init() 
	{
		if (AppLogin())
        {
			int lCorpID=App.getGlobalEnv().getCorpID();
	    	System.out.print("CorpID:" + lCorpID);
			frmSetting frm = new frmSetting(new Frame(),_viewerMgr);
			frm.setVisible(true);
        }
	}
	
	/**
	 * Runs the applet code outside a browser; with no stub, AppLogin falls back to the bundle's
	 * server and service.
	 */
	public static void main(String[] args) {
		FromOpen9KApplet up=new FromOpen9KApplet();
		up.init();
	}
}
