/*
 * Records a node's state as duplicates taken before and after an edit, and undo or redo reattaches
 * the node to the matching snapshot.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.audit.UIOperation;

/**
 * 可撤销的原子操作。
 */
class CanvasNodeUndoOperation implements UIOperation {
    CanvasNode owner;

    private CanvasNode before;
    private CanvasNode after;

    CanvasNodeUndoOperation(CanvasNode node) {
        this.owner = node;
        //先记住变动之前的状态
        this.before = node.duplicate();
    }

    /**
     * Must run once the edit is finished and before redo is used, because until then the after
     * snapshot is unset.
     */
    final void captureAfter() {
        //变动完成，记住现在的状态
        this.after = this.owner.duplicate();
    }

    @Override
    public void redo() {
        this.owner.attachTo(this.after);
    }

    @Override
    public void undo() {
        this.owner.attachTo(this.before);
    }
}
