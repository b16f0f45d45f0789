/*
 * Parses four source kinds by comparing text, ignoring case, with each constant's name().
 */
package com.vellelia.myerp.workflow.model.enums;

public enum SourceType {
	GlobalBill, NodeBill, System, Custom;
	
	public static SourceType parse(String value) throws Exception {
		if (value.equalsIgnoreCase(GlobalBill.name())) {
			return GlobalBill;
		} else if (value.equalsIgnoreCase(NodeBill.name())) {
			return NodeBill;
		} else if (value.equalsIgnoreCase(System.name())) {
			// System resolves to the enum constant, not java.lang.System, because a field in scope
			// takes precedence over a type name.
			return System;
		} else if (value.equalsIgnoreCase(Custom.name())) {
			return Custom;
		}
		throw new Exception("Unknown field");
	}
}
