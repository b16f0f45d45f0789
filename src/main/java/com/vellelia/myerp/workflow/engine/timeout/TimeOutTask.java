/*
 * A timer task for one timeout event, carrying the instance, work item and event IDs plus its
 * delay. When it fires, it builds its own workflow context. It runs an UpdateTimeOutTask that
 * wraps itself through the container manager, then completes the database work.
 */
package com.vellelia.myerp.workflow.engine.timeout;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.workflow.engine.action.UpdateTimeOutTask;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.engine.container.InstanceManager;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.util.TimerTask;

public class TimeOutTask extends TimerTask {
	private long	delay			= 0;
	private	int		instanceID = -1;
	private int		eventID = -1;
	private int		workitemID = -1;

	public TimeOutTask(long delay, int insID, int workItemID, int eventID) {
		this.instanceID = insID;
		this.workitemID	= workItemID;
		this.delay			= delay;
		this.eventID		= eventID;
	}

	@Override
	public void run() {
		MWorkflowExecContext wfcontext = null;
		
		try {
			wfcontext = new MWorkflowExecContext(ContextHelper.getMidContext(), true);
		} catch (Throwable e) {
			DebugUtil.debug(e);
			e.printStackTrace();
			// Without a context nothing can run; the event stays in WF_TimeOutEvent and the
			// manager's next reload schedules it again.
			return;
		}
		
		DebugUtil.debug("中间层上下文构造完成！");
		
		UpdateTimeOutTask uto = new UpdateTimeOutTask(this);

		try {
			InstanceManager containerManager = ContainerManager.getContainerManager();
			containerManager.serviceEnter(uto, wfcontext);
		} catch (Throwable e) {
			try {
				// A failure marks the database work as failed before setComplete below; a failure
				// of setFail itself is only printed.
				wfcontext.getDBM().setFail();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			
		}

		try {
			DebugUtil.debug("数据库Commit！");
			// setComplete is reached on both the success and failure paths; only a failure to
			// build the context returns early.
			wfcontext.getDBM().setComplete();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return;
	}
	
	public void setDelay(long delay) {
		this.delay = delay;
	}
	
	public long getDelay() {
		return delay;
	}

	/**
	 * @return 返回 instanceID。
	 */
	public int getInstanceID() {
		return instanceID;
	}

	/**
	 * @return 返回 workitemID。
	 */
	public int getWorkitemID() {
		return workitemID;
	}

	/**
	 * @return 返回 eventID。
	 */
	public int getEventID() {
		return eventID;
	}
}
