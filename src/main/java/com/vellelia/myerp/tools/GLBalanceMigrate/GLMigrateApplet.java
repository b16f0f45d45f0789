/*
 * Starts the GL balance migration tool. It logs in with server and service taken from the applet
 * parameters, or from shared-bundle defaults when they can't be read, and registers the main
 * object with App. It opens the modal frmMain dialog only when App then holds a global env with a
 * non-blank DSN; main just builds the applet and calls init.
 */
package com.vellelia.myerp.tools.GLBalanceMigrate;

import com.vellelia.myerp.applite.MDIMain;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;

import java.awt.Frame;

import javax.swing.JApplet;

public class GLMigrateApplet extends JApplet {
	
	public static void main(String[] args) {
		GLMigrateApplet f = new GLMigrateApplet();
		f.init();
	}
	
	public void init(){
		if(AppLogin()){
			frmMain frm = new frmMain(new Frame());
			frm.setVisible(true);
		}
	}
	
	public Boolean AppLogin(){
		MDIMain myerp = new MDIMain();
		// Run from main there is no applet stub: server and service come from the shared bundle,
		// as frmMain.AppLogin takes them.
		try {
			String  val = this.getParameter("SERVER");
			// A blank or missing parameter skips the setter, so MDIMain keeps its own value.
			if (!StringUtil.isBlankOrNull(val)) {
				 myerp.setAPP_SERVER(val);
			}
			val = this.getParameter("SERVICE");
			if (!StringUtil.isBlankOrNull(val)) {
				 myerp.setAPP_SERVICE(val);
			}
		} catch (Throwable ex) {
			myerp.setAPP_SERVER(SharedBundle.getAppServer("localhost:8089"));
			myerp.setAPP_SERVICE(SharedBundle.getAppService("yigo"));
		}
		myerp.init();
		myerp.start();
		// App must be initialised here before the check below, since that check reads App's
		// instance and global env.
		App.init(myerp.mdiMainObj,true);
		if(App.getInstance() != null 
			&& App.getGlobalEnv() != null
			&& !StringUtil.isBlankOrNull(App.getGlobalEnv().getDSN())
		  )
		{		
			return true;
		} 
		
		return false;
	}
}
