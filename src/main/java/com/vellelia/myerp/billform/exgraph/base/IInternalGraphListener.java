/*
 * Lets an inner component report selection changes and read the listener's x,y position.
 */
package com.vellelia.myerp.billform.exgraph.base;

import unnamed.DiagramElement;

public interface IInternalGraphListener {

	public abstract void fireCurrentSelectionChanged(DiagramElement pCurElement);
	
	public abstract int getX();
	
	public abstract int getY();
}
