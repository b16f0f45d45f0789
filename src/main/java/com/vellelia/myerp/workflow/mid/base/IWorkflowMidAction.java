/*
 * Contract for middle-tier workflow actions run against an execution context.
 */
package com.vellelia.myerp.workflow.mid.base;

/**
 * 工作流中间层Action
 */
public interface IWorkflowMidAction {
	public abstract Object doAction(MWorkflowExecContext context);
}
