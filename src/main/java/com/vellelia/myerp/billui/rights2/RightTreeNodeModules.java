/*
 * Mutable rights-tree node with a caption, an integer ID, a parent link and a Vector of children.
 * It also carries flags for granted right, exclusion and expansion, plus a table key. Nodes built
 * with the dictionary-model constructor register themselves in that model by ID. addNode and
 * insert set the parent link as they add to the child list, and getPath walks parent links to
 * build a root-first array.
 */
package com.vellelia.myerp.billui.rights2;

import com.vellelia.myerp.billui.rights.IRightComponent;

import java.util.Vector;

/**
 * 权限树节点
 */
public class RightTreeNodeModules implements IRightComponent {

    /** ID */
    private int id;

    /** 标题 */
    private String caption;

    /** 父节点 */
    private RightTreeNodeModules parent;

    /** 子集 */
    private Vector<RightTreeNodeModules> children = new Vector<RightTreeNodeModules>();

    /** 是否具有权限 */
    private boolean hasRight = true;

    private boolean exclude = false;

    private String tableKey;

    private boolean expanded = false;

    /**
     * Set only by the dictionary constructor; null for nodes built from a caption alone.
     */
    private RightDicTreeModules2 _dicTreeModel = null;

    public RightTreeNodeModules(String caption) {
        this.caption = caption;
    }

    /**
     * Registration happens inside the constructor, so the model can find the node by nodeId before
     * any parent or children are attached.
     */
    public RightTreeNodeModules(RightDicTreeModules2 rightDicTreeModules, int nodeId, String caption) {
        this.caption = caption;
        this._dicTreeModel = rightDicTreeModules;
        this.id = nodeId;
        rightDicTreeModules.addNode(nodeId, this);
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    public String getTableKey() {
        return tableKey;
    }

    public void setTableKey(String tableKey) {
        this.tableKey = tableKey;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public RightTreeNodeModules getParent() {
        return parent;
    }

    public void setParent(RightTreeNodeModules parent) {
        this.parent = parent;
    }

    public Vector<RightTreeNodeModules> getChildren() {
        return children;
    }

    public void setChildren(Vector<RightTreeNodeModules> children) {
        this.children = children;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * 添加子节点
     * 
     * @param node
     */
    public void addNode(RightTreeNodeModules node) {

        // Unlike insert, a previous parent keeps the node in its list; only the parent link moves.
        children.add(node);

        node.setParent(this);

    }

    /**
     * 获取子节点
     */
    public RightTreeNodeModules getChildAt(int index) {

        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to size minus 1.
        return children.elementAt(index);

    }

    /**
     * 获得从根节点到当前节点的路径
     */
    public RightTreeNodeModules[] getPath() {

        // Never null here, because this is non-null and the recursion gives at least a one-element
        // array.
        return getPathToRoot(this, 0);

    }

    public RightTreeNodeModules[] getPathToRoot(RightTreeNodeModules aNode, int depth) {

        RightTreeNodeModules[] retNodes;

        // This method recurses, traversing towards the root in order
        // size the array. On the way back, it fills in the nodes,
        // starting from the root and working back to the original node.

        // Check for null, in case someone passed in a null node, or
        // they passed in an element that isn't rooted at root.
        if (aNode == null) {
            if (depth == 0) {
                // Only a null node passed in directly gives null; reaching null after climbing
                // means the root was passed.
                return null;
            }

            retNodes = new RightTreeNodeModules[depth];
        } else {
            depth++;
            retNodes = getPathToRoot(aNode.getParent(), depth);
            // Example: for B under A under R, calls go B at depth 1, A at 2, R at 3, then null at
            // 3, which allocates length 3. Unwinding stores R at index 0, A at index 1 and B at
            // index 2.
            retNodes[retNodes.length - depth] = aNode;
        }
        return retNodes;

    }

    public int getChildCount() {

        return children.size();

    }

    public void insert(RightTreeNodeModules newChild, int index) {

        // Detaching first stops the node from sitting under two parents. A node already under this
        // parent is removed and reinserted, so the index counts positions after that removal.
        RightTreeNodeModules oldParent = newChild.getParent();
        if (oldParent != null) {
            oldParent.remove(newChild);
        }

        newChild.setParent(this);

        // Throws if index is greater than the current child count.
        children.insertElementAt(newChild, index);

    }

    public void remove(RightTreeNodeModules newChild) {

        // The removed child's parent link still points here.
        children.remove(newChild);

    }

    @Override
    public String toString() {

        return caption;

    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public RightDicTreeModules2 getDicTreeModel() {
        return _dicTreeModel;
    }
}
