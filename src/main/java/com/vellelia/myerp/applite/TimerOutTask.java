/*
 * Timer action that checks the login session against the local global Env. While active, it
 * returns early unless the Env exists, its DB type is not -1 and its DSN is not blank; it then
 * runs a full session check and deactivates itself. Inactive ticks call the check with false
 * instead. Afterwards, if the session ID is -1, the main object is cleaned up and re-initialised.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.time.ITimerAction;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;

class TimerOutTask implements ITimerAction {
	int _taskID = -1;
	private boolean _beActive = false;
	public void setActive(boolean beActive)
	{
		this._beActive = beActive;
	}
	public TimerOutTask(int taskID) {
		this._taskID = taskID;
	}
	private MDIMainObject _mdiMainObject = null;
	public TimerOutTask(MDIMainObject mdiMainObject, int taskID) {
		this._mdiMainObject = mdiMainObject;
		this._taskID = taskID;
	}

	@Override
	public void doAction() {
		Env env = App.getLocalGlobalEnv();
		try {
			if (this._beActive) {
				if (env == null) {
					return;
				}
				if (env.getDBType() == -1) {
					return;
				}
				if (StringUtil.isBlankOrNull(env.getDSN())) {
					return;
				}
				BKMSysBase.SysLoginV8_CheckSession(env);
				
				this._beActive = false;
			}else{
				BKMSysBase.SysLoginV8_CheckSession(env, false);			
			}
		} catch (Throwable e) {
			DebugUtil.error(e);
			return;
		}finally{
			// The finally block also runs after the early returns and after a caught error.
			// _mdiMainObject is set only by the two-argument constructor.
			if(env != null && env.getSessionID() == -1){
				_mdiMainObject.cleanup();
				_mdiMainObject.init();
			}
		}
	}
	
}
