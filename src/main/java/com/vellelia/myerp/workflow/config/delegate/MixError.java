/*
 * BKError subclass, carrying only a message, that marks a conflict between combined
 * configurations.
 */
package com.vellelia.myerp.workflow.config.delegate;

import com.vellelia.myerp.exception.BKError;

public class MixError extends BKError {

	private static final long serialVersionUID = 1L;

	public MixError(String message) {
		super(message);
	}

}
