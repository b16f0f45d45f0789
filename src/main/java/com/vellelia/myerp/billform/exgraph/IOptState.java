/*
 * Mouse-handling state contract: every callback gets the Swing MouseEvent plus the target item as
 * an untyped Object, which implementors must cast; right-button release has its own method,
 * separate from mouseReleased.
 */
package com.vellelia.myerp.billform.exgraph;

import java.awt.event.MouseEvent;

public interface IOptState {

	public abstract void mouseClicked(Object pNode, MouseEvent e);

	public abstract void mouseEntered(Object pNode, MouseEvent e);

	public abstract void mouseExited(Object pNode, MouseEvent e);

	public abstract void mousePressed(Object pNode, MouseEvent e);

	public abstract void mouseReleased(Object pNode, MouseEvent e);

	public abstract void mouseDragged(Object pNode, MouseEvent e);

	public abstract void mouseMoved(Object pNode, MouseEvent e);

	public abstract void rightMouseReleased(Object pNode, MouseEvent e);

	public abstract void reset();
	
	public abstract void resetRubber();
}
