/*
 * Plain tree node with public text, position, offset and link fields; the child list starts null.
 */
package unnamed;

import java.util.ArrayList;

public final class TreeNode2 {
	
	public int line = -1;
	public String text = null;
	public int column = -1;
	public String label = null;
	public TreeNode2 parent = null;
	public ArrayList children = null;
	public int startOffset = -1;
	public int endOffset = -1;
	public int prevIndex = -1;
	public int nextIndex = -1;
	public int depth = 0;
	public int flags = 0;
	public int count = 0;
	
	public TreeNode2() {
		
	}
	
	public final int childCount() {
		if (this.children == null) {
			return 0;
		}
		return this.children.size();
	}
	
	/**
	 * Appends the given items last to first; children must already be a list, since it is never
	 * created here.
	 */
	public final void addAllReversed(ArrayList me) {
		int start = me.size() - 1;
		for (int i = start; i >= 0; i--) {
			this.children.add(me.get(i));
		}
	}
}
