/*
 * Launches the upgrade tool. Login takes server and service from the applet parameters, printing
 * each value, or from shared-bundle defaults when they can't be read. It then opens frmUpgrade
 * with App's global env, but only if that env has a non-blank DSN.
 */
package com.vellelia.myerp.tools.UpgradeFromB9;

import com.vellelia.myerp.applite.MDIMain;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;

import java.awt.Frame;

import javax.swing.JApplet;

public class UpgradeApplet extends JApplet {
	
	
	public Boolean AppLogin(){
		// Clears any installed security manager before the login starts.
		System.setSecurityManager(null);
		MDIMain myerp = new MDIMain();
		// Run from main there is no applet stub: server and service come from the shared bundle,
		// as frmUpgrade.AppLogin takes them.
		try {
			String val = this.getParameter("SERVER");

			System.out.println(val);
			
			if (!StringUtil.isBlankOrNull(val)) {
				 myerp.setAPP_SERVER(val);
			}
			val = this.getParameter("SERVICE");
			System.out.println(val);
			if (!StringUtil.isBlankOrNull(val)) {
				 myerp.setAPP_SERVICE(val);
			}
		} catch (Throwable ex) {
			myerp.setAPP_SERVER(SharedBundle.getAppServer("localhost:8089"));
			myerp.setAPP_SERVICE(SharedBundle.getAppService("yigo"));
		}
		myerp.init();
		myerp.start();
		// Unlike the GL tool, App.init is not called here, so this reads whatever App holds after
		// start.
		if(App.getInstance() != null 
			&& App.getGlobalEnv() != null
			&& !StringUtil.isBlankOrNull(App.getGlobalEnv().getDSN())
		  )
		{		
			return true;
		} 
		
		return false;
	}
	
	public void init(){
		if(AppLogin()){
			frmUpgrade frm = new frmUpgrade(App.getGlobalEnv(),new Frame());
			frm.setVisible(true);
		}
	}

	public static void main(String[] args) {
		UpgradeApplet up = new UpgradeApplet();
		up.init();
	}
}
