/*
 * Workflow function that returns a node's outcome: for a vote task, its vote result; for any other
 * node, true when its binary result equals 1. The node is the one whose key is the first
 * parameter, or the current node when no parameters are given.
 */
package unnamed;

import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.ExecVoteTask;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

/**
 * 实现流程节点的结果
 */
public final class WorkflowResultFunction implements IWorkflowMidFunctionImpl {

	public WorkflowResultFunction(WorkflowMidFunction mwpf) {

	}

	@Override
	public Object eval(MWorkflowExecContext midDomainContext, String description, Object[] parameters) {
		WFInstance wfi = midDomainContext.getWorkflowInstance();
		String nodeKey = null;
		if (parameters.length > 0)
			nodeKey = (String) parameters[0];
		else
			nodeKey = midDomainContext.getCurNodeKey();
		abstractExecNode node = wfi.getByKey(nodeKey);
		if (node instanceof ExecVoteTask) {
			ExecVoteTask evt = (ExecVoteTask) node;
			return evt.getVoteResult();
		}

		// Any other binary result, including 0, gives false.
		return node.getNodeData().getBinaryResult() == 1 ? true : false;
	}

}
