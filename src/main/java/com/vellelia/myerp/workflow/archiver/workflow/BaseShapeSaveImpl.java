/*
 * Copies a drawn flow node back into its Shape model. Key and caption come from the node's
 * property table, while position, size and layer index come straight from the node's getters. Then
 * each outgoing link becomes a new Transition: a link saver chosen by the link's secondary type
 * fills it, it takes the link's ID, and it is appended to the shape's transition collection.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.archiver.workflow.intf.ILinkSaveImpl;
import com.vellelia.myerp.workflow.archiver.workflow.intf.INodeSaveImpl;
import com.vellelia.myerp.workflow.element.transition.BPMTransitionLink;
import com.vellelia.myerp.workflow.element.transition.TransitionLink;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.node.Shape;

import java.util.LinkedList;

import unnamed.AbstractLinkElement;
import unnamed.FlowNode;

public class BaseShapeSaveImpl implements INodeSaveImpl {

	private Shape		shape	= null;
	private FlowNode	view	= null;

	public BaseShapeSaveImpl(Shape shape, FlowNode view) {
		this.shape = shape;
		this.view = view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void save() {

		// 基础属性
		this.shape.setKey(VariantConvertor.toString(this.view.getPropertyValue("key")));
		this.shape.setCaption(VariantConvertor.toString(this.view.getPropertyValue("caption")));
		this.shape.setX(this.view.getX());
		this.shape.setY(this.view.getY());
		this.shape.setWidth(this.view.getWidth());
		this.shape.setHeight(this.view.getHeight());
		this.shape.setLayerIndex(this.view.getLayerIndex());
		// Transition

		LinkedList<AbstractLinkElement> lines = (LinkedList<AbstractLinkElement>) this.view.getOutputLinkList();
		// One Transition is made per outgoing link, in list order; nothing clears the shape's
		// collection first, so transitions already there remain.
		for (AbstractLinkElement line : lines) {
			Transition transition = new Transition();
			ILinkSaveImpl couple = null;
			// 按连线类型选择保存实现
			switch (line.getSecondrayType()) {
			// Type code 1 is cast to TransitionLink and code 2 to BPMTransitionLink, so a link's
			// class must match its code.
			case 1:
				couple = new TransitionLinkSaveImpl(transition, (TransitionLink) line);
				break;
			case 2:
				couple = new BPTransitionLinkSaveImpl(transition, (BPMTransitionLink) line);
				break;
			default:
				break;
			}
			couple.save();
			transition.setId(line.getID());
			this.shape.getTransitionCollection().add(transition);
		}

	}

}
