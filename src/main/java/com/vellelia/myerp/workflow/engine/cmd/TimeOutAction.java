/*
 * Timer action that accepts a timeout ID but ignores it and does nothing when fired.
 */
package com.vellelia.myerp.workflow.engine.cmd;

import com.vellelia.myerp.common.time.ITimerAction;

public class TimeOutAction implements ITimerAction {

	public TimeOutAction(String timeOutID) {
	}

	@Override
	public void doAction() {

	}

}
