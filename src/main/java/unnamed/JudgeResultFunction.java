package unnamed;

import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

/**
 * The recorded judge (binary) result of a node: the node with the key given as first parameter,
 * or the current node. checkjudgeresult gives the same result as a boolean.
 */
public final class JudgeResultFunction implements IWorkflowMidFunctionImpl {
	public JudgeResultFunction(WorkflowMidFunction function) {
	}

	@Override
	public final Object eval(MWorkflowExecContext context, String name, Object[] parameters) {
		WFInstance instance = context.getWorkflowInstance();
		String nodeKey = parameters.length > 0 ? (String) parameters[0] : context.getCurNodeKey();
		abstractExecNode node = instance.getByKey(nodeKey);
		return node.getNodeData().getBinaryResult();
	}
}
