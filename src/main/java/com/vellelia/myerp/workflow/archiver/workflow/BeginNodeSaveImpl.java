/*
 * Saves a begin node's element back into its Begin model; save only runs the base node saving and
 * adds no begin-specific properties.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFBeginNode;
import com.vellelia.myerp.workflow.model.node.Begin;

/**
 * 开始环节
 */
public class BeginNodeSaveImpl extends BaseNodeSaveImpl {

    public BeginNodeSaveImpl(Begin model, WFBeginNode element) {
        super(model, element);
    }

    @Override
    public void save() {
        super.save();
    }
}
