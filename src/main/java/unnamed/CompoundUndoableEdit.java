/*
 * Groups undoable edits so that they undo and redo as one step. addEdit appends every edit it is
 * offered and always returns true, while replaceEdit always declines. undo walks the edits from
 * last to first and redo from first to last. The done and undone flags then flip, so undo and redo
 * are allowed only in turn, and die turns both off for good.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

final class CompoundUndoableEdit implements UndoableEdit {
    private boolean dead = false;
    /**
     * Starts as done, so the first call allowed is undo, not redo.
     */
    private boolean done = true;
    private boolean undone = false;
    private ArrayList edits = new ArrayList();

    CompoundUndoableEdit(javax.swing.undo.UndoManager manager) {
    }

    @Override
    public final boolean addEdit(UndoableEdit anEdit) {
        this.edits.add(anEdit);
        return true;
    }

    @Override
    public final boolean canRedo() {
        return this.dead ? false : !this.done;
    }

    @Override
    public final boolean canUndo() {
        return this.dead ? false : !this.undone;
    }

    @Override
    public final void die() {
        this.dead = true;
    }

    @Override
    public final String getPresentationName() {
        return "";
    }

    @Override
    public final String getRedoPresentationName() {
        return "";
    }

    @Override
    public final String getUndoPresentationName() {
        return "";
    }

    @Override
    public final boolean isSignificant() {
        return true;
    }

    @Override
    public final void redo() {
        if (!this.canRedo()) {
            throw new CannotRedoException();
        } else {
            Iterator iterator = this.edits.iterator();

            while(iterator.hasNext()) {
                UndoableEdit edit;
                (edit = (UndoableEdit)iterator.next()).redo();
            }

            this.undone = false;
            this.done = true;
        }
    }

    @Override
    public final void undo() {
        if (!this.canUndo()) {
            throw new CannotUndoException();
        } else {
            // Reverse order, so an edit made later, which may rely on the state left by earlier
            // ones, is undone before them.
            for(int i = this.edits.size() - 1; i >= 0; --i) {
                ((UndoableEdit)this.edits.get(i)).undo();
            }

            this.undone = true;
            this.done = false;
        }
    }

    @Override
    public final boolean replaceEdit(UndoableEdit anEdit) {
        return false;
    }
}
