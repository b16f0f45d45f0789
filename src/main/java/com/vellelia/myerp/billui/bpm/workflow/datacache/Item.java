/*
 * Contract for designer items identified by a string key and an integer ID.
 */
package com.vellelia.myerp.billui.bpm.workflow.datacache;

/**
 * 流程设计器核心可识别项的定义
 * 
 */
public interface Item {
	public String getKey();

	public int getID();
}
