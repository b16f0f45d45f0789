/*
 * Holds int route codes as plain static constants rather than enum values.
 */
package com.vellelia.myerp.workflow.model.enums;

public class RouteType {

	public static final int NONE = -1;

	/**
	 * 工作项自动更新，自动提交；
	 */
	public final static int AUTO_UPDATE = 0;

	/**
	 * 保存数据，结束流程，不设置workitem状态；
	 */
	public final static int END = 1;
}
