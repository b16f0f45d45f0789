/*
 * Declares the node toolbar contract: reset to the default button, select one button while
 * clearing the rest, set the operation delegate, and expose the toolbar as a component.
 */
package com.vellelia.myerp.billform.classicgraph.toolbar;

import com.vellelia.myerp.billform.classicgraph.OperationDelegate;

import java.awt.Component;

import javax.swing.AbstractButton;

public abstract interface INodeToolBar {
	public abstract void resetButton();

	public abstract void deselectOtherButton(AbstractButton actionButton);

	public abstract void setDelegate(OperationDelegate delegate);

	public abstract Component toComponent();
}
