/*
 * Base for commands that act on one workflow instance bound to a bill document. The constructor
 * keeps the document and reads its instance ID. doJob hands the command itself to the container
 * manager, which later invokes the subclass's callback with the loaded instance. getInstanceID,
 * checkState and needReloadAfterException answer the container's questions about which instance
 * the command targets and in which state it may run.
 */
package com.vellelia.myerp.workflow.mid.base;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.action.SynchronizedCallBack;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.mid.service.BaseWorkflowService;

import java.sql.SQLException;
import java.text.ParseException;

public abstract class AbstactInstanceCmd implements SynchronizedCallBack, BaseWorkflowService {
	/**
	 * 需要操作的单据
	 */
	protected WorkflowDocument document = null;
	
	/**
	 * 操作的流程实例
	 */
	protected int instanceID = -1;
	
	@Override
	public abstract WorkflowDocument callback(WFInstance inst, MWorkflowExecContext context) throws SQLException, ParseException;

	@Override
	public int getInstanceID()  {
		return this.instanceID;
	}

	@Override
	public boolean checkState(int state) {
		// Accepts only state 0 and refuses every other state value.
		if (state == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext context) {
		try {
			// This object is passed as the callback. Whatever the container returns is cast to
			// WorkflowDocument, so it must be null or of that type.
			return (WorkflowDocument) ContainerManager.getContainerManager().serviceEnter(this, context);
		} catch (Throwable e) {
			// rethrow lets checked exceptions leave unwrapped. The throw keyword here only tells
			// the compiler that the method ends.
			throw rethrow(e);
		}
	}

	@Override
	public boolean needReloadAfterException() {
		return true;
	}

	public AbstactInstanceCmd(WorkflowDocument doc) {
		super();
		this.document = doc;
		// doc must be non-null. The instance ID is read once here and is not refreshed if the
		// document changes later.
		this.instanceID = doc.getInstanceID();
	}

	/**
	 * 原样抛出异常，不做包装
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at the call site, so no throws clause is needed while
		// the original exception still propagates.
		throw (T) thrown;
	}
}
