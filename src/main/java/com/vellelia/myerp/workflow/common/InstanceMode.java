/*
 * Integer codes 0 to 7 for an instance's mode: main, embedded or sub-process sync and dependency,
 * and split branch start, end and dependency.
 */
package com.vellelia.myerp.workflow.common;

public class InstanceMode {
	/*
	 * 本工作流实例
	 */
	public static final int MAIN = 0; 

	/*
	 * 本工作流实例的内嵌同步实例
	 */
	public static final int EMBBED_SYNC = 1; 

	
	/*
	 * 子流程同步实例
	 */
	public static final int SUB_SYNC = 2;
	
	/*
	 * 本工作流实例的内嵌依赖实例
	 */
	public static final int EMBBED_DEP = 3; 

	/*
	 * 子流程依赖实例
	 */
	public static final int SUB_DEP = 4;

	/*
	 * 汇合分支(实例)
	 */
	public static final int Spilt_End_SYNC = 5;

	/*
	 * 分支依赖(实例)
	 */
	public static final int Spilt_DEP = 6;

	/*
	 * 分支(实例)
	 */
	public static final int Spilt_START_SYNC = 7;

}
