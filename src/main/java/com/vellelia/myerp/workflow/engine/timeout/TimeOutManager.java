/*
 * Keeps the timeout events due within a rolling one-hour window scheduled on a Timer. The
 * singleton is itself the hourly TimerTask on a second timer. Each run reloads WF_TimeOutEvent,
 * replaces the task timer and moves the window's end forward. A shared lock stops that reload and
 * addNewTimeOutAction from using the task timer or horizon at the same time.
 */
package com.vellelia.myerp.workflow.engine.timeout;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class TimeOutManager extends TimerTask {
	
	private static TimeOutManager	instance	= null;
	
	private ReentrantLock					lock			= null;
	
	private Timer									taskTimer		= null;
	private Timer									refreshTimer	= null;
	
	/**
	 * End of the loaded window in epoch ms. The first load adds one hour to 0, and the constructor
	 * then adds the current time, giving now + 1 h; each reload adds another hour.
	 */
	private long									horizon			= 0;

	public static synchronized TimeOutManager getInstance() throws Throwable {
		if (instance == null) {
			instance = new TimeOutManager();
		}
		
		return instance;
	}
	
	private TimeOutManager() throws Throwable {
		lock = new ReentrantLock();
		
		loadTimeOutTasks();
		
		refreshTimer = new Timer();
		refreshTimer.schedule(this, 1000 * 60 * 60, 1000 * 60 * 60);
		
		horizon += System.currentTimeMillis();
	}
	
	private void loadTimeOutTasks() throws Throwable {
		lock.lock();
		BKRowSet rs = null;
		try {
		
		long nowTime = System.currentTimeMillis();
		Timestamp nearTime = new Timestamp(nowTime + 1000 * 10);
		Timestamp horizonTime = new Timestamp(nowTime + 1000 * 60 * 60);
				
		ArrayList taskList = new ArrayList();

		MBillContext mContext = ContextHelper.getMidContext();
		rs = mContext.getDBM().getPrepareResultSet(
				"select InstanceID,eventID,WorkitemID,OutTime from WF_TimeOutEvent where OutTime<?",
				new Object[] { 
					horizonTime 
				});
		
		if (rs.bkSize() > 0) {
			rs.bkFirst();
			while (!rs.bkIsAfterLast()) {
				int insID = rs.bkGetInt(1);
				int eventID = rs.bkGetInt(2);
				int workitemID = rs.bkGetInt(3);
				Timestamp outTime = rs.bkGetTimestamp(4);
				long offset = 0;
				
				// Events that are already overdue or due within 10 s are all fired 10 s from now.
				if (outTime.before(nearTime)) {
					offset = 1000 * 10;
				} else {
					offset = outTime.getTime() - nowTime;
				}

				taskList.add(new TimeOutTask(offset, insID, workitemID, eventID));
				
				rs.bkNext();
			}
		}
		
		// Cancelling the old timer discards its pending tasks. Each event still in the table gets
		// a fresh TimeOutTask below, because a TimerTask cannot be scheduled twice.
		if (taskTimer != null) {
			taskTimer.cancel();
			taskTimer = null;
		}
		taskTimer = new Timer();
		
		for (Iterator itr = taskList.iterator(); itr.hasNext();) {
			TimeOutTask t = (TimeOutTask) itr.next();
			taskTimer.schedule(t, t.getDelay());
		}

		horizon += 1000 * 60 * 60;
		} finally {
			if (rs != null) {
				rs.close();
			}
			lock.unlock();
		}
	}
	
	public void addNewTimeOutAction(int insID, int eventID, int workitemID, long offset) {
		lock.lock();

		// Events beyond the horizon are not scheduled here; a later reload picks them up once they
		// fall inside its one-hour query window.
		if (System.currentTimeMillis() + offset < horizon) {
			TimeOutTask task = new TimeOutTask(offset, insID, workitemID, eventID);
			taskTimer.schedule(task, task.getDelay());
		}
		
		lock.unlock();
	}

	@Override
	public void run() {
		try {
			// Failures are logged rather than thrown, because an exception escaping run would stop
			// the refresh Timer's thread.
			loadTimeOutTasks();
		} catch (Throwable e) {
			DebugUtil.debug("超时任务载入失败！");
			e.printStackTrace();
		}
	}
}
