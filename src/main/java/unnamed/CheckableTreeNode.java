/*
 * Tree node that carries a checked flag, true unless a constructor is given false.
 * setCheckedUpward copies a value to the node and all its ancestors, and setCheckedRecursive
 * copies it to the node and its whole subtree.
 */
package unnamed;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/*****************************************************************
 * 可 check 的树结点
 */
public  final class CheckableTreeNode extends DefaultMutableTreeNode {

    // 默认的 checked 都是 true
    public boolean checked = true;

    public CheckableTreeNode()
    {
        this(null);
    }
    
    public CheckableTreeNode(Object object)
    {
        this(object, true);
    }

    public CheckableTreeNode(Object object, boolean checked)
    {
        this(object, true, checked);
    }

    private CheckableTreeNode(Object object, boolean allowsChildren, boolean checked)
    {
        super(object, true);
        this.checked = checked;
    }
    
    /**
     * 向上传播 checked 值
     */
    public final void setCheckedUpward(boolean checked) {
    	CheckableTreeNode node = this;
    	while (true)
		{
			node.checked = checked;
			// The walk stops at the root. Each parent is cast to CheckableTreeNode, so every
			// ancestor must be one.
			if (node.parent == null)
				break;
			node = (CheckableTreeNode) node.parent;
		}
    }
    /**
     * 递归设定子结点的 checked 值
     */
    public final void setCheckedRecursive(boolean checked) {
        this.checked = checked;
        // children stays null until a child is first added, so a leaf only sets its own flag.
        if (this.children == null) {
            return;
        }
        // The unchecked cast needs every child to be a CheckableTreeNode; any other child type
        // throws ClassCastException here.
        for (CheckableTreeNode node : (Vector<CheckableTreeNode>) (Vector<?>) this.children) {
            node.setCheckedRecursive(checked);
        }
    }
    
    public final boolean isChecked() 
	{
		return checked;
	}

}
