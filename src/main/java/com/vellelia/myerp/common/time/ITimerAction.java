package com.vellelia.myerp.common.time;

/**
 * Work that TimerMgr runs when a scheduled period has elapsed.
 */
public interface ITimerAction {

	void doAction() throws Throwable;
}
