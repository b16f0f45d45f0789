package com.vellelia.myerp.common.graph;

import java.util.ArrayList;

/**
 * A vertex of Graph. inNodes are the nodes this one depends on and outNodes those that depend
 * on it; an empty list is kept as null, which is how Graph recognises a node with no incoming
 * edges.
 */
class Node {

	INodeElement element;

	ArrayList<Node> inNodes = null;

	ArrayList<Node> outNodes = null;

	Node(INodeElement element) {
		this.element = element;
	}

	void addInNode(Node node) {
		if (this.inNodes == null) {
			this.inNodes = new ArrayList<Node>();
		}
		this.inNodes.add(node);
	}

	void addOutNode(Node node) {
		if (this.outNodes == null) {
			this.outNodes = new ArrayList<Node>();
		}
		this.outNodes.add(node);
	}

	void removeInNode(Node node) {
		if (this.inNodes != null) {
			this.inNodes.remove(node);
			if (this.inNodes.isEmpty()) {
				this.inNodes = null;
			}
		}
	}

	void removeAllOutNode() {
		this.outNodes = null;
	}
}
