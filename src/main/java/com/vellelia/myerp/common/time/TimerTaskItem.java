package com.vellelia.myerp.common.time;

/**
 * A task scheduled in TimerMgr: its ID, its period in milliseconds, the time left until it is
 * due, the action, whether it repeats, and whether it has run since it was last resumed.
 */
class TimerTaskItem {

	int timerID;

	int period;

	private int elapsedTime;

	ITimerAction action;

	private boolean autoRepeat;

	private boolean dispatched = false;

	TimerTaskItem(int timerID, int period, ITimerAction action, boolean autoRepeat) {
		this.timerID = timerID;
		this.period = period;
		this.elapsedTime = period;
		this.action = action;
		this.autoRepeat = autoRepeat;
	}

	/**
	 * Counts the time left down by one tick.
	 */
	void decreasePeriod(int millis) {
		this.elapsedTime -= millis;
	}

	/**
	 * Time left until the task is due, in milliseconds.
	 */
	int getElapsedTime() {
		return this.elapsedTime;
	}

	/**
	 * Starts a full period again.
	 */
	void reset() {
		this.elapsedTime = this.period;
	}

	boolean isAutoRepeat() {
		return this.autoRepeat;
	}

	boolean isDispatch() {
		return this.dispatched;
	}

	void setDispatched(boolean dispatched) {
		this.dispatched = dispatched;
	}
}
