/*
 * Per-mode mouse handling for the DrawableItem graph: each callback gets the MouseEvent and the
 * target item as an Object, with right-button release kept separate from mouseReleased.
 */
package com.vellelia.myerp.billform.graph;

import java.awt.event.MouseEvent;

public interface IGraphOptState {
	
	void mouseClicked(Object pNode, MouseEvent e);

	void mouseEntered(Object pNode, MouseEvent e);

	void mouseExited(Object pNode, MouseEvent e);

	void mousePressed(Object pNode, MouseEvent e);

	void mouseReleased(Object pNode, MouseEvent e);

	void mouseDragged(Object pNode, MouseEvent e);

	void mouseMoved(Object pNode, MouseEvent e);
	
	void rightMouseReleased(Object pNode, MouseEvent e);
	
	void reset();
}
