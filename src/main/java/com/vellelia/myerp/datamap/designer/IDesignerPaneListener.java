/*
 * Callbacks through which a designer pane reports edits: selection changes, moves or resizes to
 * new bounds, deletions, new or redirected links between two field nodes, and moving a field
 * between two indexes.
 */
package com.vellelia.myerp.datamap.designer;

import unnamed.BillFieldNode;
import unnamed.EntityConnection;
import unnamed.FormControl;

public interface IDesignerPaneListener {	
	public void fireSelectionChanged(FormControl object);
	
	void fireMoveEntity(FormControl targetEntity, int x, int y, int width, int height);
	
	void fireNewLink(BillFieldNode src, BillFieldNode des);
	
	void fireRedirectLink(BillFieldNode src, BillFieldNode des,EntityConnection link);
	
	void fireDeleteEntity(FormControl entity);
	
	void fireExchangeField(BillFieldNode de,int startIndex,int endIndex);
}
