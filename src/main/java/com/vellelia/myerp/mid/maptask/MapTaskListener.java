/*
 * Starts the job scheduler when the map context is initialised, by passing that context to the
 * shared MapTimerTask.
 */
package com.vellelia.myerp.mid.maptask;

import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.contextlistener.IMapContextInitInvoker;

/**
 * Map任务侦听器
 */
public class MapTaskListener implements IMapContextInitInvoker {
	@Override
	public void doInvoker(IMapContext context) throws Throwable {
		//启动定时器
		MapTimerTask m = MapTimerTask.getInstance();
        m.runTask(context);
	}	
}
