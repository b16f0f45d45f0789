/*
 * Integer codes for the lifecycle states of a work item, plus a guard that rejects some state
 * changes.
 */
package com.vellelia.myerp.workflow.common;

import com.vellelia.myerp.exception.BKError;

public class WorkItemState {

	public static final int NEW = 0;

	public static final int ACCEPTED = 1;

	public static final int FINISHED = 2;

	public static final int DISABLE = 3;

	public static final int SUSPEND = 4;

	public static final int OUT_OF_USE = 5;

	/**
	 * The same-state check runs first, so FINISHED to FINISHED gets the refresh message rather
	 * than the completed one. Otherwise a change passes only when the old state is NEW, ACCEPTED
	 * or OUT_OF_USE.
	 */
	public static void stateCheck(int oldState, int newState) {
		if (newState == oldState) {
			throw new BKError("此工作项状态已更新！请刷新。");
		}

		if (oldState == DISABLE) {
			throw new BKError("此工作项已失效！请刷新。");
		}

		if (oldState == FINISHED) {
			throw new BKError("此工作项已经被完成！请刷新。");
		}

		if (oldState == SUSPEND) {
			throw new BKError("此工作项已经被挂起！请刷新。");
		}
	}
}
