package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

/**
 * GetWFNodeIDByKey(nodeKey): the ID of the node of the running workflow instance with that key.
 */
public final class WorkflowNodeIdByKeyFunction implements IWorkflowMidFunctionImpl {
	public WorkflowNodeIdByKeyFunction(WorkflowMidFunction parent) {
		super();
	}

	@Override
	public final Object eval(MWorkflowExecContext context, String functionName, Object[] args) {
		String key = VariantConvertor.toString(args[0]);
		WFInstance instance = context.getWorkflowInstance();
		return instance.getByKey(key).getID();
	}
}
