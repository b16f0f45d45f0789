/*
 * Unchecked exception with an optional message, declared by the MapEntityManager save methods.
 */
package com.vellelia.myerp.mid.datasvr;

public class VersionConflictException extends RuntimeException {
	public VersionConflictException() {
	}

	public VersionConflictException(String message) {
		super(message);
	}
}
