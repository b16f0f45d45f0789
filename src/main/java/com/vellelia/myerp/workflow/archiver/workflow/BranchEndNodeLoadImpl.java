package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFBranchEndNode;
import com.vellelia.myerp.workflow.model.node.BranchEnd;

/**
 * 剪枝环节
 */
public class BranchEndNodeLoadImpl extends BaseNodeLoadImpl {

    /**
     * Branch end nodes carry only the base node properties, so loading is left to the parent.
     */
    public BranchEndNodeLoadImpl(BranchEnd model, WFBranchEndNode element) {
        super(model, element);
    }

    @Override
    public void load() {
        super.load();
    }
}
