/*
 * Base for the mobile workflow services. doJob wraps the bill context in a new
 * MWorkflowExecContext and passes this object, as a SynchronizedCallBack, to
 * ContainerManager.serviceEnter.
 */
package com.vellelia.myerp.workflow.mid.mobileservice;

import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.engine.action.SynchronizedCallBack;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public abstract class AbstractService implements SynchronizedCallBack {
	@Override
	public boolean checkState(int oldState) {
		// Accepts only an old state of 0; any other value gives false.
		if (oldState == 0) {
			return true;
		}
		return false;
	}

	public void doJob(IMapContext context) throws Throwable {
		// The cast requires the context to be an MBillContext.
		ContainerManager.getContainerManager().serviceEnter(this, new MWorkflowExecContext((MBillContext) context, true));
	}

	@Override
	public boolean needReloadAfterException() {
		return true;
	}

}
