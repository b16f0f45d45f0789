/*
 * Integer codes for a work item's extra state. getSateCaption maps each code to its Chinese
 * caption and returns an empty string for any other code.
 */
package com.vellelia.myerp.workflow.common;

public class WorkItemExState {
	// 普通任务
	public static final int NORMAL = 0;
	// 死任务
	public static final int DEAD = 1;
	// 隐藏
	public static final int HIDE = 2;

	public static String getSateCaption(int workItemExState) {
		String result = "";
		switch (workItemExState) {
		case NORMAL:
			result = "普通任务";
			break;
		case DEAD:
			result = "死任务";
			break;
		case HIDE:
			result = "隐藏";
			break;
		}
		return result;
	}
}
