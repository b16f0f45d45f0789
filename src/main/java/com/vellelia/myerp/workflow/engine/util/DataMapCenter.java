/*
 * Offers a static entry point taking bill, document, workflow and instance identifiers.
 */
package com.vellelia.myerp.workflow.engine.util;

/**
 * 数据映接集成管理类
 * 
 */
public class DataMapCenter {

	public static void UpdateDataMapBillInfo(int billID, String docKey, String workflowKey, int instanceID, boolean isPrimary) throws Throwable {
	}
}
