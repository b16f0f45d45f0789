/*
 * Returns node and link icons for a type index and an iw argument.
 */
package com.vellelia.myerp.billform.classicgraph.element;

import java.awt.Image;

public interface IElementFacade {
	public Image getElementIcon(int index, int iw);
	public Image getLinkIcon(int index, int iw);
}
