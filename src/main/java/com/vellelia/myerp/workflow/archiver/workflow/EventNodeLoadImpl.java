/*
 * Loads an event node. After the base properties, it puts the model's wait-source type under
 * "WaitSource" and its action event under "ActionEvent" on the designer node, and
 * EventNodeSaveImpl reads both keys back.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFEventNode;
import com.vellelia.myerp.workflow.model.node.Event;

public class EventNodeLoadImpl extends BaseNodeLoadImpl {
	private Event event = null;
	private WFEventNode wfEventNode = null;

	public EventNodeLoadImpl(Event _event, WFEventNode _wfEventNode) {
		super(_event, _wfEventNode);
		this.event = _event;
		this.wfEventNode = _wfEventNode;
	}

	@Override
	public void load() {
		super.load();

		wfEventNode.setPropertyValue("WaitSource", event.getWaitSourceType());
		wfEventNode.setPropertyValue("ActionEvent", event.getActionEvent());
	}

}
