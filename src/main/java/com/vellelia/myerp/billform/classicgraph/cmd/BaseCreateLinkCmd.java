/*
 * Defines the undoable command that adds a link between two nodes of the pane's model, with
 * subclasses choosing the concrete link class through newLinkInstance. The link is built on the
 * first doCmd and kept in addLink, so a later redo adds the same instance back to the model rather
 * than a new one. undoCmd removes that instance from both the model and the selection, then
 * repaints.
 */
package com.vellelia.myerp.billform.classicgraph.cmd;

import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public abstract class BaseCreateLinkCmd implements IBaseCmd {
	private BaseLink addLink = null;
	private int linkType = -1;
	private ModelMainDrawPane mainDrawPane = null;
	private BaseAbstractNode fromNode = null;
	private BaseAbstractNode toNode = null;

	public BaseCreateLinkCmd(int newlinkType, ModelMainDrawPane mainDrawPane, BaseAbstractNode fromeNode,
			BaseAbstractNode toNode) {
		this.mainDrawPane = mainDrawPane;
		this.linkType = newlinkType;
		this.fromNode = fromeNode;
		this.toNode = toNode;
	}

	/**
	 * 派生此抽象方法，实现不同类型的Link
	 */
	public abstract BaseLink newLinkInstance(int pLinkType, BaseAbstractNode pBeginNode,
			BaseAbstractNode pEndNode);

	/**
	 * Creating the link lazily means undo followed by redo reuses one object, so anything that
	 * still holds the link returned by getNewLink keeps pointing at what is in the model.
	 */
	@Override
	public boolean doCmd() throws Throwable {

		if (addLink == null) {
			addLink = newLinkInstance(linkType, fromNode, toNode);
		}

		mainDrawPane.getModel().addLink(addLink);

		mainDrawPane.repaint();
		return true;
	}

	@Override
	public boolean undoCmd() throws Throwable {

		// Clearing the link from the selection as well keeps a removed link from staying selected
		// after the undo.
		mainDrawPane.getModel().removeLink(addLink);
		mainDrawPane.selectModel.removeSelectElement(addLink);

		mainDrawPane.repaint();
		return true;
	}

	public BaseLink getNewLink() {
		return addLink;
	}
}
