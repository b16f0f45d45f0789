package unnamed;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoManager;

/**
 * Undo manager of the rich text editor, keeping at most limit steps. While pass-through is off,
 * all edits go into one compound step, so an action made of many document changes is undone at
 * once.
 */
final class CompoundUndoManager extends UndoManager {
	private boolean passThrough = true;
	private CompoundUndoableEdit compound = null;

	CompoundUndoManager(int limit) {
		this.setLimit(limit);
	}

	/** Off starts a new compound step that takes all following edits; on ends it. */
	final void setPassThrough(boolean passThrough) {
		this.passThrough = passThrough;
		if (passThrough) {
			this.compound = null;
		} else {
			this.compound = new CompoundUndoableEdit(this);
			this.addEdit(this.compound);
		}
	}

	@Override
	public void undoableEditHappened(UndoableEditEvent e) {
		if (this.passThrough || this.compound == null) {
			super.undoableEditHappened(e);
		} else {
			this.compound.addEdit(e.getEdit());
		}
	}
}
