/*
 * Carries an instance state code alongside the error message, so a catcher can read it through
 * getState.
 */
package com.vellelia.myerp.workflow.engine;

import com.vellelia.myerp.exception.BKError;

public class InstanceStateError extends BKError {

	private static final long serialVersionUID = 1L;

	private int state = -1;

	public InstanceStateError(int state, String msg) {
		super(msg);
		this.state = state;
	}

	public int getState() {
		return this.state;
	}

}
