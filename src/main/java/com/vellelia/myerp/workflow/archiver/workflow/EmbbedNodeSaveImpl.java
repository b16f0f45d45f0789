/*
 * Writes an embedded node's designer properties back onto the Embbed model after the superclass
 * save, reversing EmbbedNodeLoadImpl.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.element.wfnode.WFEmbbedNode;
import com.vellelia.myerp.workflow.model.enums.Mode;
import com.vellelia.myerp.workflow.model.node.Embbed;

public class EmbbedNodeSaveImpl extends BaseNodeSaveImpl {
	private Embbed embbed = null;
	private WFEmbbedNode wfEmbbedNode = null;

	public EmbbedNodeSaveImpl(Embbed _embbed, WFEmbbedNode _wfEmbbedNode) {
		super(_embbed, _wfEmbbedNode);
		this.embbed = _embbed;
		this.wfEmbbedNode = _wfEmbbedNode;
	}

	@Override
	public void save() {
		super.save();

		embbed.setSubWorkFlowKey(VariantConvertor.toString(wfEmbbedNode.getPropertyValue("subWorkFlowKey")));
		// Mode
		Boolean bSyncMode = (Boolean) wfEmbbedNode.getPropertyValue("syncMode");
		// The flag maps back to the enum: true gives Synchronous and false gives Asynchronous, so
		// any non-synchronous mode seen on load is saved as Asynchronous.
		embbed.setMode(bSyncMode.booleanValue() ? Mode.Synchronous : Mode.Asynchronous);
	}

}
