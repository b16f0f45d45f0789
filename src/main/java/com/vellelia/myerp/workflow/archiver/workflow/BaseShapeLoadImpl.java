/*
 * Copies a Shape's key, caption, position, size and layer onto a FlowNode; unlike the node loaders
 * it sets X and Y and carries no id, attributes or sub nodes.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.archiver.workflow.intf.INodeLoadImpl;
import com.vellelia.myerp.workflow.model.node.Shape;

import unnamed.FlowNode;

public class BaseShapeLoadImpl implements INodeLoadImpl {
	private Shape shape = null;
	private FlowNode element = null;
	
	public BaseShapeLoadImpl(Shape param, FlowNode element)
	{
		this.shape = param;
		this.element = element;
	}
	
	@Override
	public void load()
	{
		element.setPropertyValue("key", this.shape.getKey());
		element.setPropertyValue("caption", this.shape.getCaption());
		element.setX(this.shape.getX());
		element.setY(this.shape.getY());
		element.setWidth(shape.getWidth());
		element.setHeight(shape.getHeight());
		element.setLayerAt(shape.getLayerIndex());
	}
}
