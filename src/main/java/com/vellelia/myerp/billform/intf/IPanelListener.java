/*
 * Declares the events a panel raises to its listener: activation, tab changes, split changes, drag
 * and drop of panels, rows, columns and tabs, control resize, delete and move, and right clicks.
 * Most take the wrapper panel as the first argument, so the listener knows which layout the event
 * came from.
 */
package com.vellelia.myerp.billform.intf;

public interface IPanelListener {
	public void setActivePanel(IBillFormPanel panel, boolean active);
	
	public IBillFormPanel getActivePanel();

	public void fireTabItemChanged(String tabText, String formKey);
	
	public void fireRestoreGridStatus(int mode, int type);

	public void fireSplitPanelChanged();

	public void firePanelDragDrop(IBillFormPanel wrapperPanel, int mode, int dropToRow, int dropToCol, int dModify);
	
	/**
	 * insertAfter and copy travel with the dragged and dropped positions, and the column form
	 * below takes the same arguments.
	 */
	public void firePanelRowDragDrop(IBillFormPanel wrapperPanel, int draggedIndex, int draggedRow, int droppedIndex, boolean insertAfter, boolean copy);
	
	public void firePanelColumnDrapDrop(IBillFormPanel wrapperPanel, int draggedIndex, int draggedRow, int droppedIndex, boolean insertAfter, boolean copy);

    public void fireControlResize(IBillFormPanel wrapperPanel, IBillFormControl control, int n, int x, int y, int r, int type);

	public void firePanelControlDelete(IBillFormPanel wrapperPanel);
	
	public void firePanelControlMoveLeft(IBillFormPanel wrapperPanel);
	
	public void firePanelControlMoveRight(IBillFormPanel wrapperPanel);

	public void firePanelControlMoveUp(IBillFormPanel wrapperPanel);
	
	public void firePanelControlMoveDown(IBillFormPanel wrapperPanel);
	
	public void firePanelRightClick(IBillFormPanel wrapperPanel, IBillFormPanel panel, int x, int y, int hotX, int hotY);
	
	public void fireTabItemDraged(IBillFormPanel wrapperPanel, int dragedIndex, int toIndex);

	/**
	 * Takes y2 before x2, the reverse of the x, y order in firePanelRightClick.
	 */
	public void fireTabItemRightMouseClick(IBillFormPanel wrapperPanel, int ti_index, int y2, int x2);
}
