package com.vellelia.myerp.printvo;

import java.awt.event.MouseEvent;

/**
 * Carries the same seven callbacks as MouseListener plus MouseMotionListener, so one state object
 * can take all mouse input.
 */
public interface IOptState
{
  public abstract void mouseClicked(MouseEvent paramMouseEvent);

  public abstract void mouseEntered(MouseEvent paramMouseEvent);

  public abstract void mouseExited(MouseEvent paramMouseEvent);

  public abstract void mousePressed(MouseEvent paramMouseEvent);

  public abstract void mouseReleased(MouseEvent paramMouseEvent);

  public abstract void mouseDragged(MouseEvent paramMouseEvent);

  public abstract void mouseMoved(MouseEvent paramMouseEvent);
}
