/*
 * Ties the scheduler's lifetime to map-context creation and destruction, only for contexts whose
 * bill metadata contains a ScheduledTask table.
 */
package com.vellelia.myerp.mid.Scheduled;

import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.contextlistener.IMapContextDestroyInvoker;
import com.vellelia.myerp.mid.contextlistener.IMapContextInitInvoker;

public class MidTaskInvoker implements IMapContextDestroyInvoker, IMapContextInitInvoker {
	
	@Override
	public void doInvoker(IMapContext ctx) throws Throwable {
		if (ctx.getBillMetaData().MetaTables.exists("ScheduledTask")) {
			MidTaskManage.start();
		}
	}
	
	@Override
	public void doDestroy(IMapContext ctx) throws Throwable {
		if (ctx.getBillMetaData().MetaTables.exists("ScheduledTask")) {
			MidTaskManage.stop();
			// reset after stop clears the loaded tasks and the initialized flag, so the next
			// doInvoker start reloads tasks from the database.
			MidTaskManage.reset();
		}
	}
	
}
