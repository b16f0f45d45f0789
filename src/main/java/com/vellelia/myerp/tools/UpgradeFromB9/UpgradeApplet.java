package com.vellelia.myerp.tools.UpgradeFromB9;

import com.vellelia.myerp.applite.MDIMain;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;

import java.awt.Frame;

import javax.swing.JApplet;

public class UpgradeApplet extends JApplet {
	
	
	/**
	 * Blank SERVER or SERVICE parameters keep the client's own settings. Success needs a global
	 * environment with a non-blank DSN.
	 */
	public Boolean AppLogin(){
		System.setSecurityManager(null);
		MDIMain myerp = new MDIMain();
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
		myerp.init();
		myerp.start();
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
			// The global environment is handed over only after login confirmed it is set.
			frmUpgrade frm = new frmUpgrade(App.getGlobalEnv(),new Frame());
			frm.setVisible(true);
		}
	}

	public static void main(String[] args) {
		UpgradeApplet up = new UpgradeApplet();
		up.init();
	}
}
