/*
 * Timer task that reconfigures Log4j from the owner thread's logUtil each time it runs.
 */
package unnamed;

import com.vellelia.myerp.mid.log4j.Log4jUtil;

import java.util.TimerTask;

final class Log4jFlushTask extends TimerTask {
	private DailyLogRotateThread owner;

	Log4jFlushTask(DailyLogRotateThread thread) {
		owner = thread;
	}

	public final void run() {
		Log4jUtil.reconfigure(owner.logUtil);
	}
}
