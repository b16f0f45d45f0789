/*
 * Callbacks for a changed cell's data and a resized column, plus access to the grid's
 * IInplaceComponent.
 */
package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.billform.intf.IInplaceComponent;

public interface IInternalGridListener {
	
	public abstract void fireCellDataChanged(int row, int col);
	
	public abstract IInplaceComponent getInplaceComponent();
	
	public abstract void fireColumnResized(int columnIndex);
}
