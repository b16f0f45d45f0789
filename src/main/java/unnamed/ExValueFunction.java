/*
 * Workflow function that converts its first argument to a string and returns the execution
 * context's extended value stored under that name; the function passed to the constructor is not
 * kept.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class ExValueFunction implements IWorkflowMidFunctionImpl {
	public ExValueFunction(WorkflowMidFunction function) {
	}

	@Override
	public final Object eval(MWorkflowExecContext context, String name, Object[] args) {
		// With an empty args array this index throws ArrayIndexOutOfBoundsException.
		return context.getExValue(VariantConvertor.toString(args[0]));
	}
}
