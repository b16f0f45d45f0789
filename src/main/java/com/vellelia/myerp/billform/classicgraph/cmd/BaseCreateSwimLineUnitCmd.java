/*
 * Defines the undoable command that inserts a new swim lane unit into the pane's model. The unit
 * is built once, at the start coordinates and sized against the pane's size at that moment, then
 * inserted at the index it reports. Both doCmd and undoCmd re-install the pane as the scroll
 * pane's view after changing the lanes.
 */
package com.vellelia.myerp.billform.classicgraph.cmd;

import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseSwimLineUnit;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public class BaseCreateSwimLineUnitCmd implements IBaseCmd {
	private BaseSwimLineUnit swimLineUnit = null;
	private ModelMainDrawPane mainDrawPane = null;

	private int startX = -1;
	private int startY = -1;

	public BaseCreateSwimLineUnitCmd(ModelMainDrawPane pDrawPane, int pStartX, int pStartY) {
		mainDrawPane = pDrawPane;
		startX = pStartX;
		startY = pStartY;
	}

	@Override
	public boolean doCmd() {

		if (swimLineUnit == null) {

			// Creation is lazy so a redo reinserts the same unit, and its parent size keeps the
			// pane dimensions taken at first execution.
			swimLineUnit = new BaseSwimLineUnit(startX, startY);

			swimLineUnit.setParentSize(mainDrawPane.getSize().width, mainDrawPane.getSize().height);
		}

		mainDrawPane.getModel().addSwimLineUnitAt(swimLineUnit.getIndex(), swimLineUnit);
		// Setting the pane as the viewport view again makes the scroll pane rebuild its view after
		// the lane set has changed.
		mainDrawPane._scrollPane.setViewportView(mainDrawPane);
		return true;
	}

	@Override
	public boolean undoCmd() {

		mainDrawPane.getModel().removeSwimLineUnit(swimLineUnit);
		mainDrawPane.selectModel.removeSelectElement(swimLineUnit);
		mainDrawPane._scrollPane.setViewportView(mainDrawPane);
		return true;
	}
}
