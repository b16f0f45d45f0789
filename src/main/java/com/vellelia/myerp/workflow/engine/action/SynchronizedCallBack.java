/*
 * Contract for a command on one workflow instance, identified by getInstanceID. checkState answers
 * for a state code, callback acts on the loaded instance, and needReloadAfterException reports a
 * flag.
 */
package com.vellelia.myerp.workflow.engine.action;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

/**
 * 业务编校验、修改实例中的信息
 * 
 * 
 */
public interface SynchronizedCallBack {

	public boolean checkState(int insCurrentState);

	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext execContext) throws Throwable;

	public boolean needReloadAfterException();

	public int getInstanceID();
}
