/*
 * Defines the undoable command that changes where a link's bend point lies. It records the link's
 * centre before and after the change, together with its reshape flag. doCmd writes the new centre,
 * flag and selected handle back to the link, and undoCmd writes back the old centre and flag.
 */
package com.vellelia.myerp.billform.classicgraph.cmd;

import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.awt.Point;

public class BaseReshapeLinkCmd implements IBaseCmd {
	private ModelMainDrawPane mainDrawPane = null;
	private BaseLink link = null;
	private Point oldPoint = null;
	private Point newPoint = null;
	private boolean oldReshapeLink = false;
	private boolean newReshapeLink = false;
	private int selectHandle = -1;

	/**
	 * Link形状调整操作
	 * 
	 * @param mainDrawPane
	 * @param link
	 * @param oldPoint
	 * @param newPoint
	 * @param oldReshapeLink
	 */
	public BaseReshapeLinkCmd(ModelMainDrawPane mainDrawPane, BaseLink link, Point oldPoint, Point newPoint,
			boolean oldReshapeLink) {
		this.mainDrawPane = mainDrawPane;
		this.link = link;
		this.oldPoint = oldPoint;
		this.newPoint = newPoint;
		this.oldReshapeLink = oldReshapeLink;
		// The reshape flag and handle are read from the link at construction, so its state at that
		// moment becomes the state that doCmd applies.
		this.newReshapeLink = this.link.isReshapeLink();
		this.selectHandle = this.link.getSelectHandle();
	}

	@Override
	public boolean doCmd() {
		link.centerX = newPoint.x;
		link.centerY = newPoint.y;

		link.setReshapeLink(newReshapeLink);
		link.setSelectHandle(selectHandle);

		mainDrawPane.repaint();
		return true;
	}

	@Override
	public boolean undoCmd() {
		// The undo step sets the old centre and reshape flag but leaves the selected handle as it
		// is.
		link.centerX = oldPoint.x;
		link.centerY = oldPoint.y;
		link.setReshapeLink(oldReshapeLink);
		mainDrawPane.repaint();
		return true;
	}

}
