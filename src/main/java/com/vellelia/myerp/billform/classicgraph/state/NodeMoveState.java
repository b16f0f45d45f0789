/*
 * Editing mode that moves the selected node with the mouse. The first press records the pointer
 * and the node's starting origin. Each drag shifts the node by the pointer's movement since the
 * last event, or for node type 29 hands the drag to the pane listener. Release reports the move to
 * the listener only if the origin changed, then returns to the normal state.
 */
package com.vellelia.myerp.billform.classicgraph.state;

import com.vellelia.myerp.billform.classicgraph.IModelDesignerPaneListener;
import com.vellelia.myerp.billform.classicgraph.IOperationContext;
import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class NodeMoveState implements IOperationState {

    protected IOperationContext context;
    /**
     * Pointer position at the last press or drag; null between moves, which marks the next press
     * as the start of a move.
     */
    private Point oldPoint;
    /**
     * Node origin when the move began, compared with the final origin on release.
     */
    private Point beginPoint;

    public NodeMoveState(IOperationContext context) {
        this.context = context;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        ModelMainDrawPane mainDrawPane = context.getDrawPane();
        BaseAbstractNode selectNode = null;
        Object obj = mainDrawPane.selectModel.getSelectedElement();
        if (obj != null) {
            selectNode = (BaseAbstractNode) obj;
            if (selectNode.getNodeType() == 29) {
                IModelDesignerPaneListener paneListener = context.getPaneListener();
                paneListener.fireHandleElementDrag(selectNode, e.getPoint());
            } else {
                // Moves by the pointer delta: pointer (100,100) to (105,98) gives offset (5,-2),
                // taking a node at (200,300) to (205,298).
                int offsetX = e.getPoint().x - oldPoint.x;
                int offsetY = e.getPoint().y - oldPoint.y;
                int x = selectNode.getStartX();
                int y = selectNode.getStartY();
                selectNode.setStartX(x + offsetX);
                selectNode.setStartY(y + offsetY);
            }
            // Updated after each drag so the next offset is measured from this point, not from the
            // first press.
            oldPoint = e.getPoint();
            mainDrawPane.repaint();
        }

    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        ModelMainDrawPane mainDrawPane = context.getDrawPane();
        // Only the first press of a move records positions; later presses keep the original begin
        // point.
        if (oldPoint == null) {
            oldPoint = e.getPoint();
            int originX = ((BaseAbstractNode) mainDrawPane.selectModel.getSelectedElement()).getStartX();
            int originY = ((BaseAbstractNode) mainDrawPane.selectModel.getSelectedElement()).getStartY();
            beginPoint = new Point(originX, originY);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        ModelMainDrawPane mainDrawPane = context.getDrawPane();
        BaseAbstractNode toNode = (BaseAbstractNode) mainDrawPane.selectModel.getSelectedElement();
        // Unchanged origins skip the notification; otherwise the listener receives both the old
        // and the new origin.
        if (beginPoint.x != toNode.getStartX() || beginPoint.y != toNode.getStartY()) {
            IModelDesignerPaneListener paneListener = context.getPaneListener();
            paneListener.fireMoveNode(toNode, beginPoint, new Point(toNode.getStartX(), toNode.getStartY()));
        }
        // Cleared so the next press in this state starts a fresh move.
        oldPoint = null;
        mainDrawPane.resetNodeToolButton();
        mainDrawPane._scrollPane.setViewportView(mainDrawPane);
        context.setCurrentState(context.getNormalState());
    }
}
