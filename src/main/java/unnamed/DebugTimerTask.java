/*
 * A timer task that, each time it runs, asks the listener's owner to refresh threads
 * asynchronously for the one DebugThread it was given.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThread;

import java.util.TimerTask;

final class DebugTimerTask extends TimerTask {
	private TraceRefreshListener owner = null;

	private DebugThread thread = null;

	public DebugTimerTask(TraceRefreshListener owner, DebugThread thread) {
		super();
		this.owner = owner;
		this.thread = thread;
	}

	@Override
	public void run() {
		owner.owner.refreshThreadsAsync(thread);
	}
}
