/*
 * Gives access to a resize-handle tracker, an AWT Component and a canvas model for drawing an
 * entity.
 */
package com.vellelia.myerp.datamap.designer;

import java.awt.Component;

import unnamed.RelationCanvasModel;
import unnamed.ResizeHandles2;

public interface IEntityDrawAspect {
	
	public ResizeHandles2 getRectTracker();
	
	public Component getComponent();
	
	public RelationCanvasModel getModel();

}
