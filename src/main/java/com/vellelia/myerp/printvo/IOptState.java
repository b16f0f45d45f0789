/*
 * Receives the same seven mouse callbacks as MouseListener and MouseMotionListener without
 * extending either, so a caller must forward each event to whichever state is current.
 */
package com.vellelia.myerp.printvo;

import java.awt.event.MouseEvent;

public interface IOptState
{
  public abstract void mouseClicked(MouseEvent e);

  public abstract void mouseEntered(MouseEvent e);

  public abstract void mouseExited(MouseEvent e);

  public abstract void mousePressed(MouseEvent e);

  public abstract void mouseReleased(MouseEvent e);

  public abstract void mouseDragged(MouseEvent e);

  public abstract void mouseMoved(MouseEvent e);
}
