/*
 * Root of the node loaders: it holds a workflow Node and its graph model node, and load copies the
 * shared id, key and caption onto the model.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billui.bpm.archiver.workflow.intf.INodeLoadImpl;
import com.vellelia.myerp.workflow.model.node.Node;

public class BaseNodeLoadImpl implements INodeLoadImpl {
	private Node node = null;
	private BaseAbstractNode modelNode = null;

	public BaseNodeLoadImpl(Node node, BaseAbstractNode modelNode) {
		this.node = node;
		this.modelNode = modelNode;
	}

	/**
	 * The shown subclasses reach this through super.load(). A null node or model given to the
	 * constructor makes this throw NullPointerException.
	 */
	public void load() {
		this.modelNode.setPropertyValue("id", this.node.getId());
		this.modelNode.setPropertyValue("key", this.node.getKey());
		this.modelNode.setPropertyValue("caption", this.node.getCaption());
	}
}
