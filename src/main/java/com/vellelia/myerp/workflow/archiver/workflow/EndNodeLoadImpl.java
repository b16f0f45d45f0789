/*
 * Loads an end node through the base node loading alone, since the end node adds no properties of
 * its own.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFEndNode;
import com.vellelia.myerp.workflow.model.node.End;

public class EndNodeLoadImpl extends BaseNodeLoadImpl {

	public EndNodeLoadImpl(End _node, WFEndNode _cellNodeProperty) {
		super(_node, _cellNodeProperty);
	}

	@Override
	public void load() {
		super.load();
	}

}
