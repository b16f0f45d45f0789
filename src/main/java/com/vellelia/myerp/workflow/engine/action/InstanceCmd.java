/*
 * Base for instance commands: it keeps the target instance ID, lets a callback run only while the
 * instance is PROCESSING, and asks for a reload after an exception. Subclasses override these
 * defaults.
 */
package com.vellelia.myerp.workflow.engine.action;

import com.vellelia.myerp.workflow.common.InstanceState;

public abstract class InstanceCmd implements SynchronizedCallBack {

	/**
	 * The -1 is only the initializer; the constructor overwrites it.
	 */
	private int instanceID = -1;

	
	public InstanceCmd(int instanceID) {
		this.instanceID = instanceID;
	}

	@Override
	public boolean checkState(int instanceState) {
		if (instanceState == InstanceState.PROCESSING) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean needReloadAfterException() {
		return true;
	}

	@Override
	public int getInstanceID() {
		return instanceID;
	}


}
