/*
 * Static names of the employee, department and operator entities, and of the fields that link
 * operator to employee, employee to department, and department to its head.
 */
package com.vellelia.myerp.workflow.common;

public class WorkflowOrganization {

	public static String EMPLOYEE_KEY = "Employee";

	public static String ORIGANIZATION_KEY = "Department";

	public static String OPERATOR_KEY = "caozuoyuan";

	// 操作员关联员工的字段
	public static String EMPLOYEE_FIELD_IN_OPERATOR = "Employee";

	// 部门分配到员工的字段
	public static String ORIGANIZATION_FIELD_IN_EMPLOYEE = "DepartmentID";

	// 部门分配给部门负责人的字段
	public static String LEADER_FIELD_IN_ORIGANIZATION = "Charge";

}
