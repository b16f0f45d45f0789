/*
 * Reports a selection change with both the previous and the newly selected item.
 */
package com.vellelia.myerp.billform.graph;

import unnamed.DrawableItem;

public interface IInternalGraphListener {

	public void fireSelectionChanged(DrawableItem preSelectedItem, DrawableItem selectedItem);

}
