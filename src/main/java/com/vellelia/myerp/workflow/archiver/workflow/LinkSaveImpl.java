/*
 * Converts each outgoing link of a designer node into a new Transition on the model node. The
 * link's secondary type picks the saver: 1 for TransitionLink and 2 for BPMTransitionLink. The
 * saver fills the transition first; then the source node and link ID are set and the transition is
 * added to the node's collection.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.archiver.workflow.intf.ILinkSaveImpl;
import com.vellelia.myerp.workflow.element.transition.BPMTransitionLink;
import com.vellelia.myerp.workflow.element.transition.TransitionLink;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.node.Node;

import java.util.LinkedList;

import unnamed.AbstractLinkElement;
import unnamed.FlowNode;

public class LinkSaveImpl {

	public void save(FlowNode graphNode, Node node) {
		// save all connections
		for (AbstractLinkElement link : (LinkedList<AbstractLinkElement>) graphNode.getOutputLinkList()) {
			Transition transition = new Transition();
			ILinkSaveImpl linkSaveImpl = null;

			switch (link.getSecondrayType()) {
			case 1: {
				linkSaveImpl = new TransitionLinkSaveImpl(transition, (TransitionLink) link);
				break;
			}
			case 2: {
				linkSaveImpl = new BPTransitionLinkSaveImpl(transition, (BPMTransitionLink) link);
				break;
			}
			default:
				// A link of any other secondary type is skipped and produces no transition.
				continue;
			}

			linkSaveImpl.save();
			
			transition.setSourceNode(node);
			transition.setId(link.getID());
			node.getTransitionCollection().add(transition);
		}
	}

}
