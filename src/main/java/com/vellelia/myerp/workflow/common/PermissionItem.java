/*
 * Permission record with defaults: type -1, key null, editable 0, visible 1 and optEnable 1.
 */
package com.vellelia.myerp.workflow.common;

public class PermissionItem 
{
	public int type = -1;
	public String key = null;
	public int editable = 0;
	public int visible = 1;
	public int optEnable = 1;
}
