/*
 * Workflow function that returns the WF_Delegate rows where the current operator is the source
 * user. The rows are filtered by a delegate type and a process type derived from its first two
 * arguments.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class WorkflowDelegateFunction implements IWorkflowMidFunctionImpl {

	private WorkflowDelegateFunction(WorkflowMidFunction function) {
	}

	public final Object eval(MWorkflowExecContext context, String id, Object args[]) throws Throwable {
		boolean billMode = VariantConvertor.toBoolean(args[0]);
		boolean fromDelegate = VariantConvertor.toBoolean(args[1]);
		// billMode true gives DelegateType 1 and false gives 2; fromDelegate true gives
		// ProcessType 2 and false gives 1.
		int delegateType = billMode ? 1 : 2;
		int processType = fromDelegate ? 2 : 1;
		int operatorID = context.getEnv().getOperatorID();
		return context.getDBM().getPrepareResultSet(
				"select * from WF_Delegate where DelegateType=? and ProcessType=? and SrcUserID=?",
				new Object[] { Integer.valueOf(delegateType), Integer.valueOf(processType), Integer.valueOf(operatorID) });
	}

	/**
	 * The tag byte is ignored; this public constructor only delegates to the private one, which
	 * keeps nothing.
	 */
	public WorkflowDelegateFunction(WorkflowMidFunction function, byte tag) {
		this(function);
	}
}
