/*
 * Timer action that, when run, removes the entry stored under its key from the client's
 * destroyTasks map and removes the timer task whose id that entry holds; when there is no entry it
 * does nothing.
 */
package unnamed;

import com.vellelia.myerp.common.time.ITimerAction;
import com.vellelia.myerp.common.time.TimerMgr;
import com.vellelia.myerp.mid.web.billui.WebClient;

public final class WebClientTimerAction implements ITimerAction {
	private String key;
	private WebClient client;

	public WebClientTimerAction(WebClient client, String key) {
		this.client = client;
		this.key = key;
	}

	@Override
	public final void doAction() {
		WebClient currentClient = this.client;
		if (currentClient.destroyTasks.containsKey(this.key)) {
			WebClient owner;
			// The stored value must be an Integer task id. Because the entry is removed here, a
			// repeated run finds nothing to do.
			int taskId = (Integer) (owner = this.client).destroyTasks.remove(this.key);
			TimerMgr.INSTANCE.removeTimerTask(taskId);
		}

	}
}
