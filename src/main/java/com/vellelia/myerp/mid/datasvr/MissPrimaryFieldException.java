/*
 * Unchecked exception with an optional message, declared by the MapEntityManager save methods.
 */
package com.vellelia.myerp.mid.datasvr;

public class MissPrimaryFieldException extends RuntimeException {
	public MissPrimaryFieldException() {
	}

	public MissPrimaryFieldException(String message) {
		super(message);
	}
}
