/*
 * One named workflow function; dispatchers look it up by its lower-cased name and call eval with
 * the context and arguments.
 */
package com.vellelia.myerp.workflow.mid.function;

import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

/**
 * 工作流函数-实现
 *
 */
public interface IWorkflowMidFunctionImpl {
	
	Object eval(MWorkflowExecContext context, String id, Object[] args) throws Throwable;
	
}
