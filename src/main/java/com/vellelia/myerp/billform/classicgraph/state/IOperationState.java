/*
 * Contract for one mouse-driven editing mode of the drawing pane: the active state gets every
 * mouse and motion event, and the states shown hand control back to the context's normal state
 * when their edit ends.
 */
package com.vellelia.myerp.billform.classicgraph.state;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputListener;

public interface IOperationState extends MouseInputListener {

    @Override
    public abstract void mouseClicked(MouseEvent e);

    @Override
    public abstract void mouseEntered(MouseEvent e);

    @Override
    public abstract void mouseExited(MouseEvent e);

    @Override
    public abstract void mousePressed(MouseEvent e);

    @Override
    public abstract void mouseReleased(MouseEvent e);

    @Override
    public abstract void mouseDragged(MouseEvent e);

    @Override
    public abstract void mouseMoved(MouseEvent e);
}
