/*
 * Saves an event node's "WaitSource" and "ActionEvent" designer properties back onto the Event
 * model after the base save.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFEventNode;
import com.vellelia.myerp.workflow.model.enums.WaitSourceType;
import com.vellelia.myerp.workflow.model.node.Event;

import java.util.Objects;

public class EventNodeSaveImpl extends BaseNodeSaveImpl {
	private Event event = null;
	private WFEventNode wfEventNode = null;

	public EventNodeSaveImpl(Event _event, WFEventNode _wfEventNode) {
		super(_event, _wfEventNode);
		this.event = _event;
		this.wfEventNode = _wfEventNode;
	}

	@Override
	public void save() {
		super.save();

		event.setWaitSourceType((WaitSourceType) wfEventNode.getPropertyValue("WaitSource"));
		// Objects.toString turns a null action event into an empty string, so the model receives
		// "" instead of null.
		event.setActionEvent(Objects.toString(wfEventNode.getPropertyValue("ActionEvent"), ""));
	}

}
