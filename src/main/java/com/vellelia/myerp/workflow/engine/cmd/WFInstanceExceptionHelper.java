/*
 * Picks the exception handler for a WFInstanceException. The node's own exception entries are
 * used, falling back to the workflow's entries when the node has none. The first entry whose type
 * equals the exception's type is returned, or null if none matches.
 */
package com.vellelia.myerp.workflow.engine.cmd;

import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.WFInstanceException;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.ExceptionEntry;
import com.vellelia.myerp.workflow.model.node.Node;

import java.util.List;

public class WFInstanceExceptionHelper {

    public static ExceptionEntry getEntry(WFInstanceException e, MWorkflowExecContext context) {
        ExceptionEntry entry = null;

        // The value passed to getWorkflow is the workflow ID of the exception's instance.
        int instanceID = e.getInstance().getWorkflowID();
        int nodeID = e.getNodeID();

        /*
         * 先找节点定义的异常处理，没有再用流程定义的
         */
        WorkFlow workflow = BPMConfigUtil.getWorkflow(instanceID, context.getMidBillContext());
        Node node = workflow.getNodeByID(nodeID);
        List<ExceptionEntry> entries = node.getExceptionEntries();

        // An empty node list counts the same as no list, so the workflow-level entries take over.
        if (entries == null || entries.size() == 0) {
            entries = workflow.getExceptionEntries();
        }

        if (entries == null) {
            return null;
        }

        // The first match wins; later entries of the same type are never reached.
        for (ExceptionEntry candidate : entries) {
            if (candidate.getType() == e.getType()) {
                return candidate;
            }
        }

        // Still null here, so no match returns null.
        return entry;
    }

}
