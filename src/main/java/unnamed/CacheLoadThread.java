package unnamed;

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
				this.waitingThread.resume();
			}
		}
	}
}
