/*
 * Saves an end node through the base node saving alone, since no end-specific properties are
 * written.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFEndNode;
import com.vellelia.myerp.workflow.model.node.End;

public class EndNodeSaveImpl extends BaseNodeSaveImpl {

	public EndNodeSaveImpl(End _node, WFEndNode _cellNodeProperty) {
		super(_node, _cellNodeProperty);
	}

	@Override
	public void save() {
		super.save();
	}

}
