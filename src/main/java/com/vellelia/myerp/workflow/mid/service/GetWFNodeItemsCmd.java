/*
 * Lists the nodes of one workflow as a flat "caption,identifier;" string. The constructor reads
 * the workflow ID and an ID-or-key flag from the request. doJob loads the workflow definition. If
 * a second value is given, it lists only the targets of that node's outgoing transitions;
 * otherwise it lists every node.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.node.Node;

import java.util.List;

public class GetWFNodeItemsCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;
	private int workflowID = -1;
	private boolean useId = false;

	public GetWFNodeItemsCmd(WorkflowDocument doc) {
		this.document = doc;
		workflowID = this.document.getWorkflowID();
		// When useId is true, each entry's second field is the node's numeric ID; when false, it
		// is the node's key.
		useId = VariantConvertor.toBoolean(doc.getValue(0));
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext oContext) {

		WorkFlow workFlow = BPMConfigUtil.getWorkflow(workflowID, oContext.getMidBillContext());
		String wfItems = "";
		// A second value is read as a node ID. For example, node 5 with transitions to (caption A,
		// key a) and (caption B, key b) yields "A,a;B,b;" when useId is false.
		if (document.getValueCount() > 1) {
			int nodeID = VariantConvertor.toInt(document.getValue(1));

			Node currNode = workFlow.getNodeByID(nodeID);
			List<Transition> outTrans = (List<Transition>) currNode.getTransitionCollection();
			for (Transition transition : outTrans) {
				Node trgNode = workFlow.getNodeByKey(transition.getTrgNode());
				// Each entry ends in a semicolon, so the result has a trailing ';'. It is the
				// empty string when there are no transitions or nodes to list.
				wfItems += trgNode.getCaption() + "," + (useId ? trgNode.getId() : trgNode.getKey())
						+ ";";
			}
		} else {
			for (Node node : (List<Node>) workFlow.getNodes()) {
				wfItems += node.getCaption() + "," + (useId ? node.getId() : node.getKey())
						+ ";";
			}
		}
		WorkflowDocument ret = new WorkflowDocument();
		ret.addData(3, wfItems);
		ret.setCmdID(document.getCmdID());
		return ret;
	}
}
