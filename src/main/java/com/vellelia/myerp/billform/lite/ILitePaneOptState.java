/*
 * Declares the mouse and key callbacks of one pane interaction state. Mouse methods also receive
 * the event source object, while key methods receive only the event.
 */
package com.vellelia.myerp.billform.lite;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public interface ILitePaneOptState {
	public void mouseClicked(Object source, MouseEvent event);

	public void mouseEntered(Object source, MouseEvent event);

	public void mouseExited(Object source, MouseEvent event);

	public void mousePressed(Object source, MouseEvent event);

	public void mouseReleased(Object source, MouseEvent event);

	public void mouseDragged(Object source, MouseEvent event);

	public void mouseMoved(Object source, MouseEvent event);

	public void keyPressed(KeyEvent event);

	public void keyReleased(KeyEvent event);

	public void keyTyped(KeyEvent event);
}
