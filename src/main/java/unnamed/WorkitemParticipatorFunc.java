/*
 * Workflow function that returns the participant user IDs of the current node's last work item.
 * With a true first argument it returns only the first participant's ID as an Integer. Otherwise
 * it returns a list of all IDs in the order the cache gives them. It returns null when there is no
 * current node or no participant.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.data.row.DParticipator;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

import java.util.ArrayList;
import java.util.Iterator;

public final class WorkitemParticipatorFunc implements IWorkflowMidFunctionImpl {

	public WorkitemParticipatorFunc(WorkflowMidFunction fun) {
	}

	@Override
	public final Object eval(MWorkflowExecContext context, String funcName, Object[] arguments) {
		boolean isOne = false;
		if (arguments.length > 0) {
			// The first argument is converted with VariantConvertor.toBool. With no arguments, the
			// full list is returned.
			isOne = VariantConvertor.toBool(arguments[0]);
		}
		abstractExecNode node = context.getCurExecNode();
		if (node != null) {
			int workitemID = node.getNodeData().getLastWorkItemID();
			ArrayList<DParticipator> pps = context.getWorkflowInstance().getDataCache().getParticipator()
							.getPPByWorkitemID(workitemID);
			// An empty participant list yields null, not an empty list.
			if (pps.size() == 0) {
				return null;
			}
			if (isOne) {
				DParticipator pp = pps.get(0);
				return new Integer(pp.getUserID());
			}
			// The list holds one Integer per participant, so duplicate user IDs are kept.
			ArrayList<java.io.Serializable> userIDs = new ArrayList<java.io.Serializable>();
			for (Iterator componentIterator = pps.iterator(); componentIterator.hasNext();) {
				DParticipator pp = (DParticipator) componentIterator.next();
				userIDs.add(new Integer(pp.getUserID()));
			}
			return userIDs;
		}
		return null;
	}
}
