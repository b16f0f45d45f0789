/*
 * One interaction state in the designer. It takes each mouse click, enter, exit, press, release,
 * drag and move together with that event's source object, and it offers a reset call.
 */
package com.vellelia.myerp.datamap.designer.state;

import java.awt.event.MouseEvent;

public interface IOptState {
    
    public void mouseClicked(Object src,MouseEvent e);

    public void mouseEntered(Object src,MouseEvent e);

    public void mouseExited(Object src,MouseEvent e);

    public void mousePressed(Object src,MouseEvent e);

    public void mouseReleased(Object src,MouseEvent e);    
    
    public void mouseDragged(Object src,MouseEvent e);
    
    public void mouseMoved(Object src,MouseEvent e);
    
    public void reset();
}
