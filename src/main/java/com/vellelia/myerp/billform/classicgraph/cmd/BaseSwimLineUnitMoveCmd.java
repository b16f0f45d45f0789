/*
 * Defines the undoable command that moves a swim lane unit to another position in the model's lane
 * order. The unit's current index is read at construction, so the command has to be built before
 * the unit moves. Both doCmd and undoCmd take the unit out of the model and insert it again, at
 * the new index or the recorded old one, and then repaint.
 */
package com.vellelia.myerp.billform.classicgraph.cmd;

import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseSwimLineUnit;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public class BaseSwimLineUnitMoveCmd implements IBaseCmd {
	private ModelMainDrawPane mainDrawPane = null;
	private BaseSwimLineUnit swimLineUnit = null;
	private int oldIndex = -1;
	private int newIndex = -1;

	public BaseSwimLineUnitMoveCmd(ModelMainDrawPane pDrawPane, BaseSwimLineUnit pMoveItem, int newIndex) {
		this.mainDrawPane = pDrawPane;
		this.swimLineUnit = pMoveItem;
		// Reading the index here fixes the position that undo goes back to; a unit at 1 moved to 3
		// is reinserted at 1.
		this.oldIndex = this.swimLineUnit.getIndex();
		this.newIndex = newIndex;
	}

	@Override
	public boolean doCmd() {
		// Removing the unit before adding it keeps it from appearing twice in the lane list.
		mainDrawPane.getModel().removeSwimLineUnit(swimLineUnit);
		mainDrawPane.getModel().addSwimLineUnitAt(newIndex, swimLineUnit);
		mainDrawPane.repaint();
		return true;
	}

	@Override
	public boolean undoCmd() {

		mainDrawPane.getModel().removeSwimLineUnit(swimLineUnit);
		mainDrawPane.getModel().addSwimLineUnitAt(oldIndex, swimLineUnit);
		mainDrawPane.repaint();
		return true;

	}

}
