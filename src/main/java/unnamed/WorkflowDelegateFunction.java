package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class WorkflowDelegateFunction implements IWorkflowMidFunctionImpl {

	private WorkflowDelegateFunction(WorkflowMidFunction function) {
	}

	public final Object eval(MWorkflowExecContext context, String s, Object args[]) throws Throwable {
		boolean flag = VariantConvertor.toBoolean(args[0]);
		boolean flag1 = VariantConvertor.toBoolean(args[1]);
		int i = flag ? 1 : 2;
		int j = flag1 ? 2 : 1;
		int k = context.getEnv().getOperatorID();
		return context.getDBM().getPrepareResultSet(
				"select * from WF_Delegate where DelegateType=? and ProcessType=? and SrcUserID=?",
				new Object[] { Integer.valueOf(i), Integer.valueOf(j), Integer.valueOf(k) });
	}

	public WorkflowDelegateFunction(WorkflowMidFunction function, byte tag) {
		this(function);
	}
}
