package com.vellelia.myerp.workflow.uiclient.chart.elementui;

import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.Node;

import java.awt.Dimension;
import java.awt.Image;

/**
 * INodeUIFacade
 *
 */
public interface INodeUIFacade {
	/**
	 * May throw anything; NodeUI's constructor catches it and uses a blank image of the node size.
	 */
	public Image getNodeImage(Node node) throws Throwable;

	public Dimension getNodeSize(NodeType isStartNode);
}
