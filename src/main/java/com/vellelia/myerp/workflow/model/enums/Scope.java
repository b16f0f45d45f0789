/*
 * Lists seven participant scope kinds, such as Role, Department or Expression, and parses their
 * names, ignoring case.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum Scope {
	Operator, Role, Employee, Department, Dictionary, Expression, Custom;
	
	public static Scope parse(String value) throws Exception {
		if (value.equalsIgnoreCase("Operator")) {
			return Operator;
		} else if (value.equalsIgnoreCase("Role")) {
			return Role;
		} else if (value.equalsIgnoreCase("Employee")) {
			return Employee;
		} else if (value.equalsIgnoreCase("Department")) {
			return Department;
		} else if(value.equalsIgnoreCase("Dictionary")) {
			return Dictionary ;
		}else if(value.equalsIgnoreCase("Expression")) {
			return Expression ;
		} else if (value.equalsIgnoreCase("Custom")) {
			// Any text other than the seven listed names throws a checked Exception; a null value
			// throws NullPointerException before any comparison.
			return Custom;
		}else
			throw new Exception("Unknown field");
	}
}
