/*
 * Indexed catalogue of element types, giving id, text, caption and icon per index, with lookup
 * from id to index.
 */
package com.vellelia.myerp.billform.classicgraph.diagram;

import java.awt.Image;

public interface IDiagramType {
	public int getElementTypeCount();
    public int getID(int index);
    public String getText(int index);
    public String getCaption(int index);
    public Image getIcon(int index);
	public int getIndexByID(int id);	
}
