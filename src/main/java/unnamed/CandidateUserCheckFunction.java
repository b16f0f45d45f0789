/*
 * Workflow function that answers whether a user is among the candidate users of a node in the
 * current workflow instance. eval reads the node key and the user id from the first two arguments,
 * finds the node by key, fetches that node's candidate list from the instance's data cache and
 * scans it in order.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.data.table.TNodeCandidateUser;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

import java.util.ArrayList;
import java.util.Iterator;

public final class CandidateUserCheckFunction implements IWorkflowMidFunctionImpl {
	private CandidateUserCheckFunction(WorkflowMidFunction function) {
	}

	@Override
	public final Object eval(MWorkflowExecContext context, String name, Object[] args) {
		String nodeKey = VariantConvertor.toString(args[0]);
		Integer userId = VariantConvertor.toInt(args[1]);
		WFInstance instance = context.getWorkflowInstance();
		TNodeCandidateUser candidateUsers = instance.getDataCache().getNodeCandidateUser();
		ArrayList candidates = candidateUsers.getAllNodeCandidateUser(instance.getByKey(nodeKey).getID());
		Iterator iterator = candidates.iterator();

		Integer candidate;
		// Returns false once the list runs out, which includes an empty list, and true on the
		// first candidate equal to the user id, so a duplicate entry changes nothing.
		do {
			if (!iterator.hasNext()) {
				return false;
			}

			candidate = (Integer) iterator.next();
		} while (!candidate.equals(userId));

		return true;
	}

    /**
     * Public entry point; the byte argument is not read and all setup goes through the private
     * constructor.
     */
    public CandidateUserCheckFunction(WorkflowMidFunction function, byte marker) {
        this(function);
    }
}
