/*
 * Error type that carries only a message, built on BKError.
 */
package com.vellelia.myerp.workflow.engine.container;

import com.vellelia.myerp.exception.BKError;

public class LoadError extends BKError {

	private static final long serialVersionUID = 1L;

	public LoadError(String msg) {
		super(msg);
	}
}
