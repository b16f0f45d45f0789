/*
 * Editing mode that places one new node. A press at a point checks the pending element type with
 * the pane listener and, if allowed, has the listener create the node at the press coordinates.
 * The pane then updates its undo/redo buttons, marks itself modified, resets the tool button and
 * returns to the normal state, so every press ends the mode.
 */
package com.vellelia.myerp.billform.classicgraph.state;

import com.vellelia.myerp.billform.classicgraph.IModelDesignerPaneListener;
import com.vellelia.myerp.billform.classicgraph.IOperationContext;
import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.diagram.IDiagramType;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class NewNodeState implements IOperationState {
    protected IOperationContext context;
    /**
     * Node returned by the listener on the last press; it is left unchanged when the check refuses
     * creation.
     */
    protected BaseAbstractNode newNode = null;

    public NewNodeState(IOperationContext context) {
        this.context = context;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mouseDragged(MouseEvent e) {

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
        IModelDesignerPaneListener paneListener = context.getPaneListener();
        // 获取当前图类型
        IDiagramType type = mainDrawPane.getDesignPane().getDiagramType();
        // The element type id is mapped to its position within the current diagram type, and the
        // listener factory methods take that position.
        int index = type.getIndexByID(context.getNewElementType());
        int newElementType = context.getNewElementType();
        Point p = e.getPoint();
        if (paneListener.fireCheckNewNode(newElementType)) {
            // Element type 29 is created through fireNewLayerItem; every other type goes through
            // fireNewNode.
            if (newElementType == 29) {
                this.newNode = paneListener.fireNewLayerItem(type, index, p.x, p.y);
            } else {
                this.newNode = paneListener.fireNewNode(type, index, p.x, p.y);
            }
        }
        // Runs even when the check refused the node, so the pane is marked modified either way.
        mainDrawPane.updateToolBarRedoUndoState();
        mainDrawPane.setModify(true);
        // 重置节点工具按钮
        mainDrawPane.resetNodeToolButton();
        // 当前为正常状态
        context.setCurrentState(context.getNormalState());
    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }
}
