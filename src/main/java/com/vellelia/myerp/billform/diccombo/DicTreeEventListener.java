/*
 * Callbacks for data commit, path change, single and double presses, and multi-value changes.
 */
package com.vellelia.myerp.billform.diccombo;

import javax.swing.tree.TreePath;

/**
 * 说明:字典节点选择改变接口
 */
public interface DicTreeEventListener {

	void fireDataCommit();

	void fireTreePathChanged(TreePath path);

	void fireTreePathDoublePressed(TreePath path);

	void fireTreePathPressed(TreePath path);

	void multiValueChanged();

}
