/*
 * Supplies one 40-pixel icon per node, looked up by the string form of the node's type, and
 * reports the same 40x40 size for every node type.
 */
package com.vellelia.myerp.workflow.uiclient.chart.elementui;

import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.workflow.model.decode.NodeUtil;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.Node;

import java.awt.Dimension;
import java.awt.Image;

/**
 * DefaultNodeUIFacade
 *
 */
public class DefaultNodeUIFacade implements INodeUIFacade {

	/**
	 * getNodeSize returns this one shared instance, so a caller that changes it changes the size
	 * of every node.
	 */
	private Dimension size = new Dimension(40, 40);

	public Image getNodeImage(Node node) throws Throwable {
		Image img = ResourceUtil.getImage(NodeUtil.getNodeIconFileName(node.getNodeType().toString(), 40));
		return img;
	}

	public Dimension getNodeSize(NodeType nodeType) {
		return size;
	}
}
