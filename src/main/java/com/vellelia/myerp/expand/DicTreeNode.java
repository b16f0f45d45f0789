package com.vellelia.myerp.expand;

/**
 * A node of a dictionary tree used for row expansion. childrenAndMe holds the node's own value
 * followed by its descendants' values; it is null for a leaf.
 */
public class DicTreeNode {
	public final int id;
	public final int level;
	public final boolean isLeaf;
	private final int[] childrenAndMe;
	public final int value;
	private final Tree tree;

	DicTreeNode(int id, int level, boolean isLeaf, int[] childrenAndMe, int value, Tree tree) {
		this.id = id;
		this.level = level;
		this.isLeaf = isLeaf;
		this.childrenAndMe = childrenAndMe;
		this.value = value;
		this.tree = tree;
	}

	/**
	 * For a leaf only its own value.
	 */
	public int[] getChildrenAndMe() {
		if (childrenAndMe == null) {
			return new int[] { value };
		}
		return childrenAndMe;
	}

	/**
	 * True when this node is parent or lies below it.
	 */
	public boolean isSonOrMe(DicTreeNode parent) {
		return tree.isSonOrMe(this.id, parent.id);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
