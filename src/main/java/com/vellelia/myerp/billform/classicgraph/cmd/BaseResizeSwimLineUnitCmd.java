/*
 * Defines the undoable command that changes a swim lane unit's size along the model's orientation,
 * width for 0 and height for 1. The constructor captures a size from the pane's active swim line
 * together with a delta. doCmd applies the captured size, undoCmd applies that size minus the
 * delta, and both relayout the model and re-install the pane in the scroll pane.
 */
package com.vellelia.myerp.billform.classicgraph.cmd;

import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseSwimLineUnit;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public class BaseResizeSwimLineUnitCmd implements IBaseCmd {

	private BaseSwimLineUnit swimLineUnit = null;

	private ModelMainDrawPane mainDrawPane = null;
	private int sizeDelta = 0;
	private int oldSize = 0;

	public BaseResizeSwimLineUnitCmd(ModelMainDrawPane pDrawPane, int pValue, BaseSwimLineUnit swimlineUnit) {
		this.mainDrawPane = pDrawPane;
		this.swimLineUnit = swimlineUnit;
		this.sizeDelta = pValue;
		// orientation 0: horizontal (width), 1: vertical (height)
		switch (mainDrawPane.getModel().orientation) {
		case 0:
			oldSize = mainDrawPane.activeSwimLine.width;
			break;
		case 1:
			oldSize = mainDrawPane.activeSwimLine.height;
		}
	}

	@Override
	public boolean doCmd() {
		switch (mainDrawPane.getModel().orientation) {
		case 0:
			// Width or height is set to the size captured at construction; with a captured 200 and
			// a delta of 30, doCmd sets 200.
			swimLineUnit.width = oldSize;
			break;
		case 1:
			swimLineUnit.height = oldSize;
		}
		// Relayout runs after the size change so the other lanes are positioned against the new
		// dimension.
		mainDrawPane.getModel().relayout();
		mainDrawPane._scrollPane.setViewportView(mainDrawPane);
		return true;
	}

	@Override
	public boolean undoCmd() {
		switch (mainDrawPane.getModel().orientation) {
		case 0:
			// With a captured 200 and a delta of 30, undo sets the size to 170.
			swimLineUnit.width = oldSize - sizeDelta;
			break;
		case 1:
			swimLineUnit.height = oldSize - sizeDelta;
		}
		mainDrawPane.getModel().relayout();
		mainDrawPane._scrollPane.setViewportView(mainDrawPane);
		return true;
	}

}
