/*
 * Turns a numeric element type code into a new, empty diagram node of the matching class, labelled
 * with the given key and caption.
 */
package com.vellelia.myerp.billui.bpm;

import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billui.bpm.element.node.AuditNode;
import com.vellelia.myerp.billui.bpm.element.node.BeginNode;
import com.vellelia.myerp.billui.bpm.element.node.BranchEndNode;
import com.vellelia.myerp.billui.bpm.element.node.DataMapNode;
import com.vellelia.myerp.billui.bpm.element.node.DecisionNode;
import com.vellelia.myerp.billui.bpm.element.node.DecisionTaskNode;
import com.vellelia.myerp.billui.bpm.element.node.EmbbedNode;
import com.vellelia.myerp.billui.bpm.element.node.EndNode;
import com.vellelia.myerp.billui.bpm.element.node.ForkNode;
import com.vellelia.myerp.billui.bpm.element.node.JoinNode;
import com.vellelia.myerp.billui.bpm.element.node.StateNode;
import com.vellelia.myerp.billui.bpm.element.node.SubNode;
import com.vellelia.myerp.billui.bpm.element.node.TaskNode;
import com.vellelia.myerp.billui.bpm.element.node.VoteTaskNode;

public class NodeCreateFactory {
	/**
	 * Each call constructs a new node; the codes run from 1 to 14 in the order of the cases, so 1
	 * gives a BeginNode, 9 an EndNode and 14 a DataMapNode, each built from the key and caption
	 * passed in.
	 */
	public static BaseAbstractNode getNodeByType(int elementType, String key, String caption) {
		// The key and caption go to the constructor unchanged; nothing here checks them for null
		// or duplicates.
		switch (elementType) {
		case 1: {
			BeginNode node = new BeginNode(key, caption);
			return node;
		}
		case 2: {
			TaskNode node = new TaskNode(key, caption);
			return node;
		}
		case 3: {
			DecisionNode node = new DecisionNode(key, caption);
			return node;
		}
		case 4: {
			DecisionTaskNode node = new DecisionTaskNode(key, caption);
			return node;
		}
		case 5: {
			ForkNode node = new ForkNode(key, caption);
			return node;
		}
		case 6: {
			JoinNode node = new JoinNode(key, caption);
			return node;
		}
		case 7: {
			StateNode node = new StateNode(key, caption);
			return node;
		}
		case 8: {
			BranchEndNode node = new BranchEndNode(key, caption);
			return node;
		}
		case 9: {
			EndNode node = new EndNode(key, caption);
			return node;
		}

		case 10: {
			VoteTaskNode node = new VoteTaskNode(key, caption);
			return node;
		}
		case 11: {
			AuditNode node = new AuditNode(key, caption);
			return node;
		}
		case 12: {
			EmbbedNode node = new EmbbedNode(key, caption);
			return node;
		}
		case 13: {
			SubNode node = new SubNode(key, caption);
			return node;
		}
		case 14: {
			DataMapNode node = new DataMapNode(key, caption);
			return node;
		}
		// Any other code, such as 0, 15 or a negative number, yields null instead of a node, so
		// callers must test the result before using it.
		default: {
			return null;
		}
		}
	}
}
