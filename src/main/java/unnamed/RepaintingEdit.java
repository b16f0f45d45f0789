/*
 * Undo operation for a canvas node; after each inherited undo or redo, it repaints the audit
 * dialog's design canvas.
 */
package unnamed;

final class RepaintingEdit extends HtUndoOperation {
	private AuditOpDialog owner2;

	RepaintingEdit(AuditOpDialog owner, CanvasNode node) {
		super(node);
		this.owner2 = owner;
	}

	public final void redo() {
		super.redo();
		this.owner2.auditPanel.designCanvas.repaint();
	}

	public final void undo() {
		super.undo();
		this.owner2.auditPanel.designCanvas.repaint();
	}
}
