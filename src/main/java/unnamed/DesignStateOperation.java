/*
 * Undo/redo entry for a DesignItem. The constructor snapshots the state before an edit, and
 * captureRedoState snapshots it after. undo and redo copy the matching snapshot back into the
 * target.
 */
package unnamed;

import com.vellelia.myerp.billdesign.audit.UIOperation;

class DesignStateOperation implements UIOperation {

	DesignItem target;
	private DesignItem undoState;
	private DesignItem redoState;

	DesignStateOperation(DesignItem target) {
		this.target = target;
		this.undoState = target.duplicate();
	}

	final void captureRedoState() {
		this.redoState = target.duplicate();
	}

	@Override
	public void redo() {
		target.assignFrom(this.redoState);
	}

	@Override
	public void undo() {
		target.assignFrom(this.undoState);
	}

}
