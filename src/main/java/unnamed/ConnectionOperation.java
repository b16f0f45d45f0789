/*
 * Undo and redo step for edits to a connection line's endpoints: after the inherited state
 * operation runs, it repaints the designer canvas and refreshes the inspector if that line is
 * still selected.
 */
package unnamed;

final class ConnectionOperation extends DesignStateOperation {
	private WorkFlowDesigner3 designer;

	ConnectionOperation(WorkFlowDesigner3 designer, DesignItem item) {
		super(item);
		this.designer = designer;
	}

	@Override
	public final void redo() {
		super.redo();
		this.designer.canvas.repaint();
		this.designer.onNodeSelected(this.target);
	}

	@Override
	public final void undo() {
		super.undo();
		this.designer.canvas.repaint();
		this.designer.onNodeSelected(this.target);
	}
}
