/*
 * Declares what an action toolbar provides: redo and undo enablement, binding to a design pane,
 * and exposure as an AWT component.
 */
package com.vellelia.myerp.billform.classicgraph.toolbar;

import com.vellelia.myerp.uicontroldesign.base.IDesignPane;

import java.awt.Component;

public abstract interface IActionToolBar {
	public abstract void updateRedoUndoState(boolean canRedo, boolean canUndo);

	public abstract void setDesignerPane(IDesignPane designerPane);

	public abstract Component toComponent();
}
