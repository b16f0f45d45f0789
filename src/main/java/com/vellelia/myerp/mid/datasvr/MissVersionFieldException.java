/*
 * Unchecked exception with an optional message, declared by the MapEntityManager save methods.
 */
package com.vellelia.myerp.mid.datasvr;

public class MissVersionFieldException extends RuntimeException {
	public MissVersionFieldException() {
	}

	public MissVersionFieldException(String message) {
		super(message);
	}
}
