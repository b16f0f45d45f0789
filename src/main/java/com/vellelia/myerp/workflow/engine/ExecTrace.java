package com.vellelia.myerp.workflow.engine;

import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.engine.search.SearchTreeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.TraceCursor;

/**
 * 运行时执行轨迹: one cursor per node execution, keyed by execution ID. A cursor's index is the
 * parent execution ID, its line the node ID and its column the node type, so a branch can be
 * walked back from any execution to where it started.
 */
public class ExecTrace {

	public WFInstance instance;

	public HashMap<Integer, TraceCursor> cursors = new HashMap<Integer, TraceCursor>();

	public ExecTrace(WFInstance instance) {
		this.instance = instance;
	}

	public void addCursor(int execID, int parentExecID, int nodeID, int nodeType) {
		cursors.put(execID, new TraceCursor(this, parentExecID, nodeID, nodeType));
	}

	/**
	 * The parent execution of execID, or -1 when execID is the first execution of its path or is
	 * not in the trace.
	 */
	public int nextIndex(int execID) {
		TraceCursor cursor = cursors.get(execID);
		if (cursor == null || cursor.index <= 0 || !cursors.containsKey(cursor.index)) {
			return -1;
		}
		return cursor.index;
	}

	/**
	 * Depth-first walk of the transitions from fromNode. Each path that reaches the node joinNodeID
	 * is added to finishedList; the path holds the nodes from the start up to, not including, the
	 * join node. A path may revisit a node but never take the same transition twice, so loops end.
	 */
	public void collectPaths(int fromNodeID, ArrayList<SearchTreeItem> finishedList, abstractExecNode fromNode,
			SearchTreeItem nowItem, int joinNodeID) {
		ArrayList transitions = fromNode.getTransitions();
		if (transitions == null) {
			return;
		}
		for (Iterator it = transitions.iterator(); it.hasNext();) {
			ExecTransition transition = (ExecTransition) it.next();
			abstractExecNode toNode = transition.targetNode;
			if (toNode == null) {
				continue;
			}
			int toNodeID = toNode.getID();
			if (toNodeID == joinNodeID) {
				finishedList.add(nowItem);
			} else if (!nowItem.containtsPath(fromNodeID, toNodeID)) {
				// Each branch gets its own copy of the path, so siblings don't see each other's nodes.
				SearchTreeItem item = nowItem.clone();
				item.addPathNode(toNodeID);
				nowItem.addChildItem(item);
				collectPaths(toNodeID, finishedList, toNode, item, joinNodeID);
			}
		}
	}
}
