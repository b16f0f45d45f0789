/*
 * Parses three timeout participant kinds by comparing text, ignoring case, with each constant's
 * name(), so "random" yields Random.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum TimeOutParticpatorType {
	Appoint, Random, Formula;
	
	public static TimeOutParticpatorType parse(String value) throws Exception {
		if (value.equalsIgnoreCase(Appoint.name())) {
			return Appoint;
		} else if (value.equalsIgnoreCase(Random.name())) {
			return Random;
		} else if (value.equalsIgnoreCase(Formula.name())) {
			return Formula;
		}
		throw new Exception("Unknown field");
	}
}
