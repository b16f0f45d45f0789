/*
 * Undoable command that places a node made by a subclass on a graph canvas: doCmd asks createShape
 * for the node, then positions, names and adds it, and undoCmd removes the node by name; both
 * refresh the view.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

/**
 * 图形命令
 */
public abstract class ShapeCommand implements IBaseCmd, com.vellelia.myerp.billform.common.IBaseCmd {

    private GraphScrollPane2 canvas = null;
    private int x = 0;
    private int y = 0;
    private String name = null;
    private String label = null;
    /**
     * Set by the constructor and readable by subclasses.
     */
    protected int type = -1;

    public ShapeCommand(GraphScrollPane2 canvas, String name, String label, int x, int y, int type) {
        this.canvas = canvas;
        this.name = name;
        this.label = label;
        this.type = type;
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean doCmd() {
        RoundedBoxNode ic = createShape();
        // When createShape returns null, nothing is added and false is returned.
        if (ic != null) {
            GraphManager model = this.canvas.getGraphModel();
            // Each node gets a fixed 36 by 36 size at (x, y).
            model.setNodeBounds(ic, x, this.y, 36, 36);
            ic.setText(this.name);
            ic.setLabel(this.label);
            model.addNode(ic);
            canvas.refreshView();
            return true;
        }
        return false;
    }

    @Override
    public boolean undoCmd() {
        GraphManager model = this.canvas.getGraphModel();
        model.removeNode(this.name);
        canvas.refreshView();
        return false;
    }

    public abstract RoundedBoxNode createShape();
}
