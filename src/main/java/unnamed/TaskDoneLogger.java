/*
 * Runnable that logs a debug message with the task count given at construction; the cloud map is
 * not kept.
 */
package unnamed;

import com.vellelia.myerp.billui.cloud.CloudMap;
import com.vellelia.myerp.common.DebugUtil;

public final class TaskDoneLogger implements Runnable{

	private int taskCount;
	
	public TaskDoneLogger(CloudMap cloudMap, int taskCount) {
		this.taskCount = taskCount;
	}

	//Runnable
	public final void run() {
		DebugUtil.debug("分布式下推所有任务完成:" + this.taskCount);
	}
	
}
