/*
 * Callback that opens a workflow work item in a bill viewer; it may throw any Throwable.
 */
package com.vellelia.myerp.common.ui;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;

/**
 * 表示审核待办
 */
public interface OpenWorkitemEvent {

    public void open(WorkItem workItem, BillViewer billViewer)throws Throwable;
}
