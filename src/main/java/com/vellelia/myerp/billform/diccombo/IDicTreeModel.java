/*
 * Contract for a dictionary tree model whose ids and nodes are passed as Object. It covers
 * dictionary and profile access, id checks and icons, item lookup, path building and expansion to
 * an id, child enumeration, the single-selection flag, reset and reload, and adding items.
 */
package com.vellelia.myerp.billform.diccombo;

import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.itemservice.IDictionary;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public interface IDicTreeModel
{
	public IDictionary getDictionary();
	public boolean isMultiDict();
	public DicProfileWrapper getDicProfile();
	public TreePath getPathToRoot( Object item );
	public boolean checkID( Object id );
	public Icon getIcon(Object id);
	public DicTreeItem getItem( Object id );
	public boolean expandToID( Object id );
	public TreeNode[] getPathToRoot( TreeNode aNode );
	public boolean isLeaf( Object node );
	public boolean isSingleSelection();
	public void setSingleSelection( boolean src );
	public int getChildCount( Object parent );
	public Object getChild( Object parent, int index );
	public Object getRoot();
	public void reset();
	public void reload();
	public void addItem(DicTreeItem item);
	public IExpEvaluate getExpEvaluate();
}
