/*
 * Fixed names for property groups, from UI and control to work-item and implementation; multi-word
 * values join their parts with underscores.
 */
package com.vellelia.myerp.workflow.property;

public class PropertyGroupConstants {
	public static final String UI_TEXT = "ui";
	public static final String CONTROL_TEXT = "control";
	public static final String WORK_ITEM_TEXT = "work_item";
	public static final String OTHER_TEXT = "other";
	public static final String IMPL = "implementation";
	
	public static final String WORK_ITEM_UI_TEXT = "work_item_ui";
	public static final String WORK_ITEM_MID_TEXT = "work_item_mid";
}
