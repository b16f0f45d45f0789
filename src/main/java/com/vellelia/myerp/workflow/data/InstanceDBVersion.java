/*
 * Holds one public, mutable static integer that starts at zero.
 */
package com.vellelia.myerp.workflow.data;

/**
 * 工作流实例数据表的结构版本号
 */
public class InstanceDBVersion {
	public static int Ver=0;
	
}
