/*
 * Runs an IThreadWork either at once on the caller's thread or later on the AWT event thread. Only
 * the queued path wraps failures through BKException.dealEx.
 */
package com.vellelia.myerp.billui.multithread;

import com.vellelia.myerp.exception.BKException;

import java.awt.EventQueue;

public class BillFormUIUpdater implements Runnable {

	private IThreadWork work = null;

	public BillFormUIUpdater(IThreadWork work) {
		this.work = work;
	}

	public void update(boolean invokeLator) throws Throwable {

		if (invokeLator) {
			EventQueue.invokeLater(this);
		} else {
			// The direct path calls doJob without a null check, so work must be set.
			work.doJob();
		}
	}

	@Override
	public void run() {
		if (work != null) {
			try {
				work.doJob();
			} catch (Throwable e) {
				throw BKException.dealEx(e);
			}
		}
	}
}
