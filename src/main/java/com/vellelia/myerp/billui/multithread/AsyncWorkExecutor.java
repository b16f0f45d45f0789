/*
 * Runs an IThreadWork's doJob on a new thread started by start(). Any Throwable is passed through
 * BKException.dealEx and rethrown on that thread.
 */
package com.vellelia.myerp.billui.multithread;

import com.vellelia.myerp.exception.BKException;

/**
 * 执行任务需要延迟或者不影响当前操作时需要使用的多线程类
 */
public class AsyncWorkExecutor implements Runnable {
	private IThreadWork work = null;
	public AsyncWorkExecutor(IThreadWork work) {
		this.work = work;
	}
	
	public void start() {
		Thread t = new Thread(this);
		t.start();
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
