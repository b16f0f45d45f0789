/*
 * A tree node whose leaf flag is fixed by the constructor. Its display text is the second
 * constructor argument, falling back to the first when the second is null or empty.
 */
package unnamed;

import javax.swing.tree.DefaultMutableTreeNode;

final class LabeledTreeNode extends DefaultMutableTreeNode {
	
	private String label;
	private boolean leaf = true;

	private String fallbackText = null;

	public LabeledTreeNode(String text, String fallbackText, boolean isLeaf) {

		super(fallbackText);

		// The arguments are swapped here. label and the user object take fallbackText, and the
		// fallbackText field takes text.
		this.label = fallbackText;
		this.fallbackText = text;
		this.leaf = isLeaf;

	}
	
	public final boolean isLeaf() {
		return this.leaf;
	}

	public final String toString() {
		if (this.label == null || this.label.isEmpty()) {
			return this.fallbackText;
		}
		return this.label;
	}

}
