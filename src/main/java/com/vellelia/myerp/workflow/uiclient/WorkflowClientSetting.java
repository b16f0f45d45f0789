/*
 * Holds two global UI switches as mutable statics, both on by default.
 */
package com.vellelia.myerp.workflow.uiclient;

public class WorkflowClientSetting {
	public static boolean allInOneMode = true;
	
	public static boolean embeddedTabNav = true;
}
