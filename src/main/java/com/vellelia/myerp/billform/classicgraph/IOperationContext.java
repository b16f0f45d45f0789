/*
 * Context for a set of operation states: it holds the current state, hands out one accessor per
 * named state for switching, and gives states the pane listener, the draw pane, the element type
 * being created and an int sign for the current state.
 */
package com.vellelia.myerp.billform.classicgraph;

import com.vellelia.myerp.billform.classicgraph.state.IOperationState;

public abstract interface IOperationContext {
	public abstract IModelDesignerPaneListener getPaneListener();

	/**
	 * Replaces the active state; the getters return the state objects to pass in here.
	 */
	public abstract void setCurrentState(IOperationState state);

	public abstract IOperationState getCurrentState();

	public abstract IOperationState getNormalState();

	public abstract IOperationState getNewNodeState();

	public abstract IOperationState getNewLinkState();

	public abstract IOperationState getNodeMoveState();

	public abstract IOperationState getReshapeLinkState();

	public abstract IOperationState getRedirectLinkState();

	public abstract IOperationState getNewSwimLineState();

	public abstract IOperationState getNewLevelLineState();

	public abstract IOperationState getResizeSwimLineState();

	public abstract IOperationState getSwimLineChangeState();

	public abstract int getNewElementType();

	public abstract ModelMainDrawPane getDrawPane();

	public abstract int getCurrentStateSign();
}
