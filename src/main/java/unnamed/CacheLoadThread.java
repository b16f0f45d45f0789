package unnamed;

import java.util.concurrent.locks.LockSupport;

/**
 * Thread that runs one bill task (load) for a session. When the task ends it is marked finished
 * and the thread waiting for it (the session's request thread or a parent task) is resumed.
 */
abstract class CacheLoadThread extends Thread {
	final NodeRecord context;
	final String caption;
	final String cacheKey;
	CacheLoadThread parentTask;
	Thread waitingThread;
	volatile boolean finished = false;

	CacheLoadThread(NodeRecord context, String caption, String cacheKey) {
		this.context = context;
		this.caption = caption;
		this.cacheKey = cacheKey;
		this.setDaemon(true);
	}

	abstract void load();

	@Override
	public final void run() {
		try {
			this.load();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			this.finished = true;
			if (this.waitingThread != null) {
				// A waiting request thread may also be suspended by a task in handleUiOption, so
				// it is resumed as well as unparked.
				this.waitingThread.resume();
				LockSupport.unpark(this.waitingThread);
			}
		}
	}
}
