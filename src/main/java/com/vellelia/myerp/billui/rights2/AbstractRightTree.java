/*
 * Base for right trees that keep their own enabled flag and a current path, and read or set
 * expansion through the RightTreeNodeModules nodes on a TreePath; subclasses supply the root node.
 */
package com.vellelia.myerp.billui.rights2;

import com.vellelia.myerp.billui.rights.IRightComponent;

import javax.swing.tree.TreePath;

public abstract class AbstractRightTree implements IRightComponent {
	private boolean enabled = true;

	public abstract RightTreeNodeModules getRootNode();

	public TreePath getSelectionPath() {
		return getCurrPath();
	}

	/**
	 * True only when every ancestor on the path is expanded; the last node's own flag is not
	 * checked, so a root-only path gives true and null gives false.
	 */
	public boolean isExpanded(TreePath treePath) {
		if (treePath == null) {
			return false;
		}
		while ((treePath = treePath.getParentPath()) != null) {
			RightTreeNodeModules node = (RightTreeNodeModules) treePath.getLastPathComponent();
			if (!node.isExpanded())
				return false;
		}
		return true;
	}

	public void expandPath(TreePath treePath) {
		if (treePath != null) {
			RightTreeNodeModules node = (RightTreeNodeModules) treePath.getLastPathComponent();
			if (node != null) {
				node.setExpanded(true);
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	private TreePath currPath;
	public TreePath getCurrPath() {
		return currPath;
	}
	public void setCurrPath(TreePath currPath) {
		this.currPath = currPath;
	}
}
