/*
 * A design-state edit that repaints the owner's canvas after the inherited undo or redo, so the
 * change shows at once.
 */
package unnamed;

final class RepaintUndoableEdit extends DesignStateOperation {
	private AuditOpEditDialog context;

	RepaintUndoableEdit(AuditOpEditDialog context, DesignItem item) {
		super(item);
		this.context = context;
	}

	public final void redo() {
		super.redo();
		this.context.owner.canvas.repaint();
	}

	public final void undo() {
		super.undo();
		this.context.owner.canvas.repaint();
	}
}
