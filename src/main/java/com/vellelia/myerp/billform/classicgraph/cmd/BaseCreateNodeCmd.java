/*
 * Defines the undoable command that adds a node to the pane's model at a given diagram type, index
 * and position, with subclasses building the node in createNodeInstance. doCmd creates the node
 * once, adds it to the model, makes it the selected element and repaints. undoCmd takes the same
 * node out of the model and the selection.
 */
package com.vellelia.myerp.billform.classicgraph.cmd;

import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.diagram.IDiagramType;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public abstract class BaseCreateNodeCmd implements IBaseCmd {
	/**
	 * Diagram type, index and x/y coordinates are kept only for subclasses to read when they build
	 * the node; this class does not use them itself.
	 */
	protected IDiagramType type = null;
	protected int index = -1;
	protected int x = -1;
	protected int y = -1;

	protected BaseAbstractNode addNode = null;

	protected ModelMainDrawPane mainDrawPane = null;

	public BaseCreateNodeCmd(ModelMainDrawPane mainDrawPane, IDiagramType type, int index, int x, int y) {
		this.mainDrawPane = mainDrawPane;
		this.type = type;
		this.index = index;
		this.x = x;
		this.y = y;
	}

	/**
	 * Creates the node to add; subclasses build their own node types.
	 * 
	 * @return the new node, or null if none could be created
	 */
	public abstract BaseAbstractNode createNodeInstance();

	public BaseAbstractNode getNewNode() {
		return addNode;
	}

	@Override
	public boolean doCmd() throws Throwable {
		// The first call builds the node and later redo calls reuse it, so the model always
		// receives the same instance.
		if (addNode == null) {
			addNode = createNodeInstance();
		}
		// A null from createNodeInstance reports failure with false and leaves the model,
		// selection and view untouched.
		if (addNode == null) {
			return false;
		}
		mainDrawPane.getModel().addNode(addNode);
		mainDrawPane.selectModel.setSelectedElement(addNode);
		mainDrawPane.repaint();
		return true;
	}

	@Override
	public boolean undoCmd() throws Throwable {
		// Without a node from a prior doCmd there is nothing to remove, so false is returned.
		if (addNode == null) {
			return false;
		}
		mainDrawPane.getModel().removeNode(addNode);
		mainDrawPane.selectModel.removeSelectElement(addNode);
		mainDrawPane.repaint();
		return true;
	}
}
