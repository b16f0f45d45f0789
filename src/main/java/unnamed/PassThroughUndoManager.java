/*
 * An UndoManager that can buffer edits. While pass-through is off, addEdit collects edits into one
 * CompoundUndoableEdit and returns false. Turning pass-through back on adds that compound as a
 * single undoable step and starts a fresh one.
 */
package unnamed;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public final class PassThroughUndoManager extends UndoManager {
	private boolean passThrough = true;
	private CompoundUndoableEdit pendingEdit = new CompoundUndoableEdit(this);

	public PassThroughUndoManager(int limit) {
		this.setLimit(limit);
	}

	public final boolean addEdit(UndoableEdit e) {
		if (this.passThrough) {
			return super.addEdit(e);
		} else {
			this.pendingEdit.addEdit(e);
			return false;
		}
	}

	public final void undoableEditHappened(UndoableEditEvent e) {
		super.undoableEditHappened(e);
	}

	public final void setPassThrough(boolean passThrough) {
		this.passThrough = passThrough;
		if (passThrough) {
			// This also runs when pass-through was already on, which adds the current, possibly
			// empty, compound.
			super.addEdit(this.pendingEdit);
			this.pendingEdit = new CompoundUndoableEdit(this);
		}

	}
}
