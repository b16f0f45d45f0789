/*
 * Defines the undoable command that moves a node by setting its start coordinates. doCmd applies
 * the new point and undoCmd the old one, each followed by a repaint. Both points are held as the
 * caller passed them, so they must still hold the intended positions when the command runs.
 */
package com.vellelia.myerp.billform.classicgraph.cmd;

import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.awt.Point;

public class BaseNodeMoveCmd implements IBaseCmd {

	private BaseAbstractNode node = null;
	private ModelMainDrawPane mainDrawPane = null;
	private Point oldPoint = null;
	private Point newPoint = null;

	public BaseNodeMoveCmd(ModelMainDrawPane pDrawPane, BaseAbstractNode pNode, Point pOldPoint, Point pNewPoint) {
		this.mainDrawPane = pDrawPane;
		this.node = pNode;
		this.oldPoint = pOldPoint;
		this.newPoint = pNewPoint;
	}

	@Override
	public boolean doCmd() {
		// Only the node's start x and y change; for a move from (10, 20) to (50, 80), doCmd sets
		// 50 and 80, and undoCmd sets 10 and 20 again.
		node.setStartX(newPoint.x);
		node.setStartY(newPoint.y);
		mainDrawPane.repaint();
		return true;
	}

	@Override
	public boolean undoCmd() {
		node.setStartX(oldPoint.x);
		node.setStartY(oldPoint.y);
		mainDrawPane.repaint();
		return true;
	}

}
