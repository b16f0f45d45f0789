/*
 * Tree node with a parent link, a lazily created child list and an ImportCallback that is pushed
 * down to every descendant. Adding, clearing and toggling nodes call that callback, and nodes
 * never share a child list.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

public abstract class TreeNode6 {
	protected boolean			enabled		= true;
	protected ArrayList			children;
	TreeNode6				parent		= null;
	private ImportCallback	listener;

	public TreeNode6() {
	}

	/**
	 * Sets the child's parent and callback to this node's, then calls close on the callback if
	 * there is one.
	 */
	public final void addChild(TreeNode6 child) {
		if (children == null) {
			children = new ArrayList<TreeNode6>();
		}

		children.add(child);
		child.parent = this;
		child.listener = this.listener;
		if (this.listener != null) {
			this.listener.close();
		}
	}

	/**
	 * Counts parent links up to the root, so a root gives 0 and a child of the root gives 1.
	 */
	public final int getDepth() {
		int ret = 0;
		TreeNode6 parent = this.parent;
		while (parent != null) {
			ret += 1;
			parent = parent.parent;
		}

		return ret;
	}

	public boolean isLeaf() {
		return this.children == null || this.children.size() == 0;
	}

	public final void toggleEnabled() {
		enabled = !enabled;
		if (listener != null) {
			listener.reset();
		}
	}

	public final void setListener(ImportCallback listener) {
		this.listener = listener;
		if (this.children != null) {
			// Recurses, so the whole subtree takes the same callback.
			for (TreeNode6 child : (ArrayList<TreeNode6>) children) {
				child.setListener(listener);
			}
		}
	}

	public abstract Object getItem(int index);

	protected final void notifyListener() {
		if (this.listener != null) {
			this.listener.handle(this);
		}
	}

	public Color getColor() {
		return Color.white;
	}

	public final int getChildCount() {
		return children == null ? 0 : children.size();
	}

	/**
	 * Valid only for 0 <= index < getChildCount(); with no children the list is null.
	 */
	public final TreeNode6 getChild(int index) {
		return (TreeNode6) children.get(index);
	}

	/**
	 * Depth first: each child's subtree is emptied before that child is unlinked, and refresh is
	 * called once per removed child.
	 */
	public final void clearChildren() {
		if (children == null) {
			return;
		}

		for (int i = 0; i < children.size(); ++i) {
			TreeNode6 child = (TreeNode6) children.get(i);
			if (child.getChildCount() > 0) {
				child.clearChildren();
			}
			if (this.listener != null) {
				this.listener.refresh();
			}
			child.parent = null;
			child.listener = null;

			this.children.remove(i);
			// the next child has moved into slot i
			i--;
		}
	}

	/**
	 * Keeps the first count children and detaches the rest as clearChildren does. The kept
	 * children are taken out first, so clearChildren leaves their own children in place, and are
	 * then added back, so they take this node's listener.
	 */
	public final void keepFirstChildren(int count) {
		if (getChildCount() <= count) {
			return;
		}

		// For 5 children and count 2, children 0 and 1 are kept, the other 3 are cleared, and then
		// 0 and 1 are added back in order.
		TreeNode6[] kept = new TreeNode6[count];
		for (int i = 0; i < kept.length; i++) {
			kept[i] = getChild(i);
		}
		children.subList(0, kept.length).clear();
		clearChildren();
		for (int i = 0; i < kept.length; i++) {
			addChild(kept[i]);
		}
	}

}
