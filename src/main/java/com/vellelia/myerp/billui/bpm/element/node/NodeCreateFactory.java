/*
 * Maps a node type code from 1 to 14 to a new node of the matching class. Each of those
 * constructors passes that same code on, so the node's type and icon match the code requested.
 */
package com.vellelia.myerp.billui.bpm.element.node;

import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;

public class NodeCreateFactory {
    
	public static BaseAbstractNode getNodeByType(int elementType,String key,String caption){
		switch(elementType){
		case 1 : return new BeginNode(key, caption);
		case 2 : return new TaskNode(key, caption);
		case 3 : return new DecisionNode(key, caption);
		case 4 : return new DecisionTaskNode(key, caption);
		case 5 : return new ForkNode(key, caption);
		case 6 : return new JoinNode(key, caption);
		case 7 : return new StateNode(key, caption);
		case 8 : return new BranchEndNode(key, caption);
		case 9 : return new EndNode(key, caption);
		case 10 : return new VoteTaskNode(key, caption);
		case 11 : return new AuditNode(key, caption);
		case 12 : return new EmbbedNode(key, caption);
		case 13 : return new SubNode(key, caption);
		case 14 : return new DataMapNode(key, caption);
		}
		// Any other code, such as 0, 15 or a negative value, yields null, so callers must check
		// the result.
		return null;
	}
    
}
