/*
 * Static helpers that turn rights-tree nodes into Swing TreePaths built from a dictionary tree, or
 * into index paths. An index path lists each node's position under its parent, from the root down.
 * getNumPaths and findTreeNode undo each other: the first records child indices, and the second
 * walks them from an AbstractRightTree's root. isExclude tests for exactly the JBillRightModulesEx
 * class.
 */
package com.vellelia.myerp.billui.rights2;

import com.vellelia.myerp.billui.rights.JBillRightModulesEx;

import java.util.ArrayList;

import javax.swing.tree.TreePath;

/**
 * 业务权限体系工具
 */
public class RightUtil2 {

    /**
     * 根据字典ID获得字典树节点路径
     * 
     * @param tree
     * @param nodeID
     * @return
     */
    public static TreePath getDicTreePath(RightDicTreeModules2 tree, int nodeID) {

        RightTreeNodeModules node = tree.getItem(nodeID);

        // The TreePath constructor throws IllegalArgumentException if the model's path array is
        // null or empty.
        TreePath dicTree = new TreePath(tree.getPathToRoot(node));

        return dicTree;

    }

    /**
     * 获得字典树节点路径
     * 
     * @param tree
     * @param node
     * @return TreePath
     */
    public static TreePath getDicTreePath(RightDicTreeModules2 tree, RightTreeNodeModules node) {

        TreePath dicTree = new TreePath(tree.getPathToRoot(node));
        return dicTree;

    }

    /**
     * 是否是排除掉权限性的JBillRight
     * 
     * @param rightModules
     * @return boolean
     */
    public static boolean isExclude(JBillRightModules2 rightModules) {

        // Exact class comparison, so subclasses of JBillRightModulesEx do not count.
        return JBillRightModulesEx.class.equals(rightModules.getClass());

    }

    /**
     * 获得权限路径
     * 
     * @param node
     * @return Integer[]
     */
    public static Integer[] getNumPaths(RightTreeNodeModules node) {

        // 获得选中节点的绝对路径

        ArrayList<Integer> numPathsList = new ArrayList<Integer>();

        RightTreeNodeModules _parent;

        RightTreeNodeModules _node = node;

        // Example: R has children [A, X] and A has [B, C]. For C the loop adds 1 and then prepends
        // 0, giving [0, 1]. The root alone gives an empty array.
        while ((_parent = _node.getParent()) != null) {

            // 添加进去的是当前的子节点index值
            numPathsList.add(0, Integer.valueOf(getChildIndex(_parent, _node)));

            // 指派_parent为新的_node
            _node = _parent;

        }

        // 转化为数组
        Integer[] numPaths = new Integer[numPathsList.size()];

        numPathsList.toArray(numPaths);

        return numPaths;
    }

    /**
     * 获得选中节点在父节点中的索引位置
     */
    private static int getChildIndex(RightTreeNodeModules parent, RightTreeNodeModules child) {

        int childCount = parent.getChildCount();

        int index = -1;

        for (int i = 0; i < childCount; i++) {

            // Identity comparison, so only the same node object matches. A child missing from its
            // parent's list yields -1, which findTreeNode cannot follow.
            if (parent.getChildAt(i) == child) {
                index = i;
                break;
            }

        }

        return index;

    }

    public static RightTreeNodeModules findTreeNode(AbstractRightTree tree, Integer[] path) {

        RightTreeNodeModules child = tree.getRootNode();

        // A null root gives null for any non-empty path, and an empty path returns the root. An
        // index out of range throws from getChildAt instead of returning null.
        for (int node : path) {

            if (child == null) {
                return null;
            }

            child = child.getChildAt(node);

        }

        return child;

    }

}
