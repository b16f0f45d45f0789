/*
 * Builds a new bill context on the default data source on every call; TimeOutManager and
 * TimeOutTask use it on their timer threads.
 */
package com.vellelia.myerp.workflow.engine.timeout;

import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class ContextHelper {

	public ContextHelper() {
	}

	public static MBillContext getMidContext() {
		

		Env	env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
		env.setEnvValue("ENFORCE_NO_INDEX", "true");
		
		// When the environment has no server, the global server and service are set from
		// SharedBundle through static Env setters.
		if (StringUtil.isBlankOrStrNull(env.getServer())) {
			Env.setGServer(SharedBundle.getAppServer());
			Env.setGService(SharedBundle.getAppService());
		}
		
		MBillContext midContext = new MBillContext(env);
		
		return midContext;
	}

}
