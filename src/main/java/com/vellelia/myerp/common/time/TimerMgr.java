/*
 * Runs ITimerAction callbacks at whole multiples of MIN_PERIOD from a single java.util.Timer.
 * addTimerTask rounds the interval down, stores a TimerTaskItem under a new ID and starts the
 * timer if none is running. removeTimerTask cancels the timer once the map is empty. On each tick,
 * TimerCheckTask decrements every item under _lock and collects the due ones, then calls their
 * actions after releasing the lock.
 */
package com.vellelia.myerp.common.time;

import com.vellelia.myerp.common.DebugUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/*
 * 定时调度器
 * 
 * 1. 各个调度单元的添加，需要传入时间间隔，即每间隔多少执行一次。
 * 1. 每次调度器被激活后，会遍历调度列表，减去最小时间粒度，对到期的任务执行。
 * 2. 调度器只有在有调度任务进入时才开始运行，当最后一个任务从调度列表清除后，关闭定时器。
 * 3. 调度任务可设置是否循环调度，如不循环调度，则调度任务只执行一次，直到被恢复。
 * 
 */
public class TimerMgr {

	protected TimerMgr() {
		super();
	}

	private Timer _timer = null;

	private HashMap<Integer, TimerTaskItem> _taskQueue = new HashMap<Integer, TimerTaskItem>();

	public HashMap<Integer, TimerTaskItem> getTaskQueue() {
		return _taskQueue;
	}

	public static int MIN_PERIOD = 2000;// 最小时间粒度

	private static int timerIDSeed = 0;// 全局计时器ID种子

	class TimerCheckTask extends TimerTask {
		private TimerMgr _timerMgr = null;

		public TimerCheckTask(TimerMgr timerMgr) {
			super();
			_timerMgr = timerMgr;
		}

		private LinkedList<TimerTaskItem> arrReadyAction = new LinkedList<TimerTaskItem>();

		@Override
		public void run() {
			// 消减时间阶段
			try {
				arrReadyAction.clear();

				// 不能放到循环体内
				_timerMgr.enterCriticalSection();
				HashMap<Integer, TimerTaskItem> taskQueue = _timerMgr
						.getTaskQueue();

				Iterator<TimerTaskItem> itItem = taskQueue.values().iterator();
				TimerTaskItem taskItem = null;

				while (itItem.hasNext()) {
					taskItem = itItem.next();

					taskItem.decreasePeriod(MIN_PERIOD);

					if (taskItem.getElapsedTime() <= 0) {
						// 添加到可行动列表
						arrReadyAction.add(taskItem);
						taskItem.reset();// 重置内部计时器
					}
				}

				_timerMgr.leaveCriticalSection();

				// 执行阶段
				Iterator<TimerTaskItem> itAction = arrReadyAction.iterator();

				// Actions run after the lock is released, so a slow doAction does not block add or
				// remove calls from other threads.
				while (itAction.hasNext()) {
					taskItem = itAction.next();

					// A repeating item runs every time it is due; a one-shot item runs only while
					// its dispatched flag is false.
					if (taskItem.isAutoRepeat() || taskItem.isDispatch() == false) {
						taskItem.action.doAction();

						// 标定为已执行过
						taskItem.setDispatched(true);
					}
				}
			} catch (Throwable ex) {
				// Catching here keeps the timer alive, because an exception escaping run would
				// cancel the java.util.Timer; the rest of this tick's actions are skipped.
				DebugUtil.error(ex);
			}
		}
	}

	// 添加调度任务
	public int addTimerTask(int seconds, ITimerAction action, boolean autoRepeat) {
		enterCriticalSection();
		// IDs start at 1 and are used up even when the request is then rejected with -1.
		int timerID = ++timerIDSeed;
		leaveCriticalSection();

		int millseconds = seconds * 1000;

		if (millseconds < MIN_PERIOD) {
			return -1;// 不满足最小周期，返回错误
		}

		// For example, 7 s gives 7000 ms, 7000/2000 = 3, so the period is 6000; 1 s gives 1000 ms
		// and returns -1 above.
		int revisedPeriod = (millseconds / (MIN_PERIOD)) * (MIN_PERIOD);

		TimerTaskItem taskItme = new TimerTaskItem(timerID, revisedPeriod,
				action, autoRepeat);

		// 加入临界区
		enterCriticalSection();
		_taskQueue.put(timerID, taskItme);

		// 如果timer尚未激活，则激活
		if (_timer == null) {// 激活
			// A cancelled java.util.Timer cannot be scheduled again, so removeTimerTask nulls it
			// and a fresh one is made here; the first tick comes MIN_PERIOD ms later.
			_timer = new Timer();
			_timer.schedule(new TimerCheckTask(this), MIN_PERIOD, MIN_PERIOD);
		}

		leaveCriticalSection();

		return timerID;
	}

	public void resumeTimerTask(int timerID) {
		enterCriticalSection();

		TimerTaskItem taskItem = _taskQueue.get(timerID);
		if (taskItem != null) {
			taskItem.reset();
			// Unlike resetTimerTask, this also clears the dispatched flag so that a one-shot item
			// can fire once more.
			taskItem.setDispatched(false);
		}

		leaveCriticalSection();
	}

	// 移除调度任务
	public void removeTimerTask(int timerID) {
		enterCriticalSection();
		_taskQueue.remove(timerID);

		if (_taskQueue.isEmpty() && _timer != null) {
			_timer.cancel();
			_timer = null;
		}

		leaveCriticalSection();
	}

	// 重置
	public void resetTimerTask(int timerID) {
		enterCriticalSection();
		TimerTaskItem taskItem = _taskQueue.get(timerID);

		if (taskItem != null) {
			taskItem.reset();
		}
		leaveCriticalSection();
	}

	// 进入临界区
	private void enterCriticalSection() {
		_lock.lock();
	}

	// 离开临界区
	public void leaveCriticalSection() {
		_lock.unlock();
	}

	private ReentrantLock _lock = new ReentrantLock();

	// 单例
	public static TimerMgr INSTANCE = new TimerMgr();
}
