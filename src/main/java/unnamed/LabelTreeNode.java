/*
 * Tree node whose leaf status comes from the constructor flag rather than from its children.
 */
package unnamed;

import javax.swing.tree.DefaultMutableTreeNode;

final class LabelTreeNode
extends DefaultMutableTreeNode {
    private String text;
    private boolean leaf = true;
    private String fallbackLabel = null;

    public LabelTreeNode(String id, String name, boolean addFlag) {
        super(name);
        this.text = name;
        this.fallbackLabel = id;
        this.leaf = addFlag;
    }

    @Override
    public final boolean isLeaf() {
        return this.leaf;
    }

    @Override
    public final String toString() {
        // A null or empty name shows the id instead, so name "" with id "A1" displays "A1".
        if (this.text == null || this.text.isEmpty()) return this.fallbackLabel;
        return this.text;
    }
}
