/*
 * Forwards edits from an ExpressionTextPane to its undo manager but drops edits whose presentation
 * name is exactly 风格变化 (style change), so undo and redo skip styling-only changes.
 */
package unnamed;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public final class StyleFilterUndoListener implements UndoableEditListener {
    private ExpressionTextPane owner;

    protected StyleFilterUndoListener(ExpressionTextPane owner) {
        this.owner = owner;
    }

    @Override
    public final void undoableEditHappened(UndoableEditEvent event) {
        if (!event.getEdit().getPresentationName().equals("风格变化")) {
            this.owner.undoManager.addEdit(event.getEdit());
        }
    }
}
