/*
 * A BKError that carries, besides its message, the exception type, the workflow instance and the
 * node ID it concerns. All three are set once in the constructor and exposed through getters.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.model.enums.ExceptionType;

public class WFInstanceException extends BKError {
	
	private static final long serialVersionUID = 1L;
	private WFInstance instance = null;
	/**
	 * Stays -1 only if the constructor is given -1.
	 */
	private int nodeID = -1;
	private ExceptionType type = null;

	public WFInstanceException(ExceptionType type, WFInstance instance, int nodeID, String strMsg) {
		super(strMsg);
		this.instance = instance;
		this.nodeID = nodeID;
		this.type = type;
	}

	public int getNodeID() {
		return nodeID;
	}

	public ExceptionType getType() {
		return type;
	}

	public WFInstance getInstance() {
		return instance;
	}
}
