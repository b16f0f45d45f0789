/*
 * Holds one tree path's entry in the selection map: whether it counts as selected and whether it
 * is partial.
 */
package com.vellelia.myerp.billform.diccombo;

import javax.swing.tree.TreePath;

public class DicTreeSelectItem {
	public TreePath path = null;
	public boolean isSelected = false;
	public boolean isHalfSelected = false;

	public DicTreeSelectItem( TreePath path,boolean isSelected ,boolean isHalfSelected){
		this.path = path;
		this.isSelected = isSelected ;
		this.isHalfSelected = isHalfSelected;
	}
}
