/*
 * Deletes the child tree node identified by a TreePath.
 */
package com.vellelia.myerp.uicontroldesign.explorer.node;

import javax.swing.tree.TreePath;

public interface INodeAction 
{
	public void deleteChild(TreePath path);
}
