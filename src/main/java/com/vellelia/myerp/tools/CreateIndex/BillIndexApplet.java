package com.vellelia.myerp.tools.CreateIndex;

import com.vellelia.myerp.applite.MDIMain;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;

import javax.swing.JApplet;

public class BillIndexApplet extends JApplet {
	private static final long serialVersionUID = 1L;
    /**
     * 启动MDIMain
     * @param env 全局参数
     * @return 通过与服务器连接是否正常，判断applet启动是否成功。
     */
    public Boolean AppLogin(Env env) {
    	MDIMain myerp = new MDIMain();
    	// The SERVER and SERVICE applet parameters override the MDIMain settings only when they
    	// are not blank.
    	// Run from main there is no applet stub: server and service come from the shared bundle,
    	// as frmMain.AppLogin takes them.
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
    	myerp.start();
    	// Success needs an App instance and a non-blank DSN in env, the local env that the login
    	// fills.
    	if (App.getInstance() != null
    		&& env != null
    		&& !StringUtil.isBlankOrNull(env.getDSNWithNoPrefix())) {
    		return true;	
    	}
    	else {
    		return false;
    	}
	}
	
    public void init() {
        Env env = App.getLocalGlobalEnv();
        // 启动MDI
        if (AppLogin(env)) 
        {
        	// The form opens only after a successful login check.
        	BillIndexForm frm = new BillIndexForm(env);
            frm.setVisible(true);
        }
    }
    
    public static void main(String[] args) {
    	BillIndexApplet billIndex = new BillIndexApplet();
    	billIndex.init();
    }
}
