package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFBranchEndNode;
import com.vellelia.myerp.workflow.model.node.BranchEnd;

/**
 * 剪枝环节
 */
public class BranchEndNodeSaveImpl extends BaseNodeSaveImpl {

    /**
     * Branch end nodes carry only the base node properties, so saving is left to the parent.
     */
    public BranchEndNodeSaveImpl(BranchEnd model, WFBranchEndNode element) {
        super(model, element);
    }

    @Override
    public void save() {
        super.save();
    }
}
