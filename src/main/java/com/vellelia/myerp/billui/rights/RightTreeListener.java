/*
 * Callbacks through which a right tree asks its host about node rights and reports edits:
 * RightTreeEx calls hasRightMenu, hasRightMenuEx and hasExtendRight while refreshing, calls
 * checkItem after a toggle, and calls getEnv in its constructor.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.common.midproxy.Env;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public interface RightTreeListener {

	boolean hasRightMenu(DefaultMutableTreeNode treenode, String key, String caption);

	boolean hasRightMenuEx(DefaultMutableTreeNode treenode, String key, String caption);

	boolean hasExtendRight(RightTreeNode currNode);

	void setRightPath(TreePath treePath, boolean _add) throws Throwable;

	void setDictKey(String dictKey) throws Throwable;

	void updateDictData(String dictKey);

	void addDictRightPath(TreePath getDictPath);

	void removeDictRightPath(TreePath getDictPath);

	void clearSetPanel();

	void selectDictPath(TreePath treePath);

	void rightSave() throws Throwable;

	void checkItem(TreePath treePath);

	void debug();

	Env getEnv();

}
