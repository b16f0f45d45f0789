/*
 * RightTreeNode built from a caption, with the given key stored in the inherited tableKey.
 */
package com.vellelia.myerp.billui.rights;

class KZQXTreeNode extends RightTreeNode {
    private static final long serialVersionUID = 1L;
    KZQXTreeNode(String caption, String Key) {
        super(caption);
        this.tableKey = Key;
    }
}
