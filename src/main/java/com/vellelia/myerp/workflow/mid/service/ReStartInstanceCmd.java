/*
 * Restarts a workflow instance through the shared instance-command flow. It accepts only states 0
 * and 1. The callback validates an optional condition, runs an optional pre-restart expression,
 * and sets restart arguments from values 2 to 4 on the context before calling reStart. Unlike the
 * by-bill variant, it does not override doJob, so the instance is whichever one the inherited
 * doJob resolves.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.context.WFInstanceStartArgs;

/**
 * 流程重启
 *
 */
public class ReStartInstanceCmd extends AbstactInstanceCmd {

	public ReStartInstanceCmd(WorkflowDocument document) {
		super(document);
	}

	@Override
	public boolean checkState(int state) {
		// Returns true only for state 0 or 1.
		if (state == 1 || state == 0) {
			return true;
		}
		return false;
	}

	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext context) {
		try {
			if (document.getValueCount() > 0) {
				String cond = (String) document.getValue(0);
				Object retVal;
				// Evaluating to false, or to a non-empty message string, raises BKError. Other
				// results let the restart proceed.
				if ((retVal = context.getMidBillContext().getMidExp().evaluate(cond, "是否重启流程的条件")) instanceof Boolean) {
					boolean overCheck = (boolean) retVal;
					if (!overCheck) {
						throw new BKError("错误的条件设置");
					}
				} else if (retVal instanceof String) {
					String checkRet = (String) retVal;
					if (checkRet.length() > 0) {
						throw new BKError(checkRet);
					}
				}
			}
			
			if (document.getValueCount() > 1) {
				// Value 1 is evaluated only for its side effects just before the restart.
				String evalExpr = (String) document.getValue(1);
				context.getMidBillContext().getMidExp().evaluate(evalExpr, "执行重启流程前的操作");
			}
			
			WFInstanceStartArgs args = new WFInstanceStartArgs();
			// Values 2 to 4 are cast without a count check and become the startInstance flag, the
			// result info and the user info.
			args.startInstance = (Boolean) document.getValue(2);
			args.resultInfo = (String) document.getValue(3);
			args.userInfo = (String) document.getValue(4);

			// The restart arguments must be stored on the context before reStart runs, because
			// reStart receives only the context.
			context.setReStartArgs(args);
			instance.reStart(context);
			return document;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// 不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
