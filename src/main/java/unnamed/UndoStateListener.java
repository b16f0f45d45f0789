/*
 * Adds each undoable edit in the EkitCore editor to the editor's own undo manager, then updates
 * the undo button and the undo and redo actions. It does this only while the owner's enabled flag
 * is set, so edits made while the flag is cleared, as during a CaretPositionTask run, are not
 * recorded.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.hexidec.ekit.EkitCore;

import java.lang.reflect.Field;

import javax.swing.AbstractAction;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

final class UndoStateListener implements UndoableEditListener {
	@Override
	public final void undoableEditHappened(UndoableEditEvent e) {
		if (this.owner.enabled) {
			// EkitCore keeps its undo manager and actions private, so they are reached by reflection
			try {
				Field field = EkitCore.class.getDeclaredField("undoMngr");
				field.setAccessible(true);
				UndoManager undoMngr = (UndoManager) field.get(this.editor);
				undoMngr.addEdit(e.getEdit());
				// The toolbar button is touched only when App.isWebMid() is false.
				if (!App.isWebMid()) {
					this.editor.jbtnUndo.setEnabled(true);
				}

				field = EkitCore.class.getDeclaredField("undoAction");
				field.setAccessible(true);
				AbstractAction undoAction = (AbstractAction) field.get(this.editor);
				undoAction.setEnabled(undoMngr.canUndo());
				field = EkitCore.class.getDeclaredField("redoAction");
				field.setAccessible(true);
				AbstractAction redoAction = (AbstractAction) field.get(this.editor);
				redoAction.setEnabled(undoMngr.canRedo());
			}
			catch (Throwable e2) {
				// A failure at any step shows an error box and skips the remaining updates.
				App.showErrorBox(e2);
			}
		}

	}

	UndoStateListener(ExpressionHighlightFunction owner, EkitCore editor) {
		this.owner = owner;
		this.editor = editor;
	}

	private ExpressionHighlightFunction owner;

	private EkitCore editor;
}
