/*
 * Undoable edit on a canvas node. After the base class undoes or redoes, it repaints the designer
 * canvas and passes the inherited owner to onSelectionChanged.
 */
package unnamed;

final class RepaintUndoableEdit2 extends CanvasNodeUndoOperation
{

    RepaintUndoableEdit2(WorkFlowDesigner2 designer, CanvasNode node)
    {
        super(node);
        panel = designer;
    }

    public final void redo()
    {
        // The base step runs first so that the repaint and the selection update see the changed
        // state.
        super.redo();
        panel.designCanvas.repaint();
        panel.onSelectionChanged(owner);
    }

    public final void undo()
    {
        super.undo();
        panel.designCanvas.repaint();
        panel.onSelectionChanged(owner);
    }

    private WorkFlowDesigner2 panel;
}
