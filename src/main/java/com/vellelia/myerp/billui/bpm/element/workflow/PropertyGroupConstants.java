package com.vellelia.myerp.billui.bpm.element.workflow;

/**
 * Group identifiers for sorting properties. The work-item subgroups extend "work_item" with a
 * suffix, for example "work_item_ui".
 */
public class PropertyGroupConstants {

	public static final String UI_TEXT = "ui";
	public static final String CONTROL_TEXT = "control";
	public static final String WORK_ITEM_TEXT = "work_item";
	public static final String OTHER_TEXT = "other";
	
	public static final String WORK_ITEM_UI_TEXT = "work_item_ui";
	public static final String WORK_ITEM_MID_TEXT = "work_item_mid";
}
