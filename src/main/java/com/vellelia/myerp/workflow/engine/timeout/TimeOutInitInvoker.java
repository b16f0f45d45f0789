/*
 * On map-context initialisation, forces creation of the TimeOutManager singleton, so pending
 * timeouts are loaded and the hourly refresh starts.
 */
package com.vellelia.myerp.workflow.engine.timeout;

import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.contextlistener.IMapContextInitInvoker;

public class TimeOutInitInvoker implements IMapContextInitInvoker {
	
	public TimeOutInitInvoker() {
	}

	@Override
	public void doInvoker(IMapContext mapContext) throws Throwable {
		TimeOutManager.getInstance();
	}

}
