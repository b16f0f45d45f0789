/*
 * Takes the same pane, node and old and new point arguments as the node move command but keeps
 * none of them, and neither method changes the model or the view.
 */
package com.vellelia.myerp.billform.classicgraph.cmd;

import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.awt.Point;

/**
 * Node resizing is not supported; this command does nothing.
 */
public class BaseNodeResizeCmd implements IBaseCmd {
	
	public BaseNodeResizeCmd(ModelMainDrawPane pDrawPane, BaseAbstractNode pNode, Point pOldSize, Point pNewSize) {
	}

	/**
	 * Returning false from both methods reports to the caller that no action was carried out.
	 */
	@Override
	public boolean doCmd() {
		return false;
	}

	@Override
	public boolean undoCmd() {
		return false;
	}

}
