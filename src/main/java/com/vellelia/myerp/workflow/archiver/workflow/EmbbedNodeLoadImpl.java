/*
 * Loads an Embbed model node onto its designer node: base properties through the superclass, then
 * the sub-workflow key and a syncMode flag.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFEmbbedNode;
import com.vellelia.myerp.workflow.model.enums.Mode;
import com.vellelia.myerp.workflow.model.node.Embbed;

public class EmbbedNodeLoadImpl extends BaseNodeLoadImpl {
	private Embbed embbed = null;
	private WFEmbbedNode wfEmbbedNode = null;

	public EmbbedNodeLoadImpl(Embbed _embbed, WFEmbbedNode _wfEmbbedNode) {
		super(_embbed, _wfEmbbedNode);
		this.embbed = _embbed;
		this.wfEmbbedNode = _wfEmbbedNode;
	}

	@Override
	public void load() {
		super.load();

		wfEmbbedNode.setPropertyValue("subWorkFlowKey", embbed.getSubWorkFlowKey());
		// The Mode enum is reduced to a Boolean that is true only for Mode.Synchronous and false
		// for any other value.
		wfEmbbedNode.setPropertyValue("syncMode", embbed.getMode() == Mode.Synchronous);
	}

}
