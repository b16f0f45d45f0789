/*
 * Swing tree of BillTreeNode items in which each node has a check state: selected, not selected,
 * or partly selected through its children. Checking a node pushes the new state down to all its
 * descendants and then recomputes every ancestor from its children, so state changes should go
 * through setNodeSelected or setPathSelected rather than setting node states one at a time.
 * getSelectedItems reads these states to gather the data of checked nodes, and a custom UI
 * delegate limits which mouse clicks change the Swing selection.
 */
package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.billform.State;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import unnamed.BillTreeNode;
import unnamed.CheckBoxTreeCellEditor;
import unnamed.MultiSelectTreeCellRenderer;
import unnamed.TreeRowHoverListener;

public final class MultiSelectTree extends JTree {
	
	/**
	 * Read through isSingleSelect; in the constructor it picks the selection mode, the renderer's
	 * mode and whether selected paths get expanded.
	 */
	private boolean singleSelection = false;
	
	public int pendingRow = -1;
	
	public MultiSelectTree( BillTreeNode root ) {
		super( root );
		
		this.setUI(new MultiSelectTreeUI(this) );
        // 显示设置
        setCellRenderer(new MultiSelectTreeCellRenderer( singleSelection ,true) );
        
        // 选择设置
        getSelectionModel().setSelectionMode(this.isSingleSelect()
        		? TreeSelectionModel.SINGLE_TREE_SELECTION
                : TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        ((MultiSelectTreeCellRenderer) this.getCellRenderer()).setSingleSelectionMode(isSingleSelect());
        
        // In multi-select mode, selecting a path does not expand its parents.
        if( !isSingleSelect() )
        	this.setExpandsSelectedPaths(false);
        
        TreeRowHoverListener treeRowListener= new TreeRowHoverListener(this);
        this.addMouseMotionListener( treeRowListener );
        
        setLargeModel(true); // 设置大树模式，优化内存使用
        setShowsRootHandles(true);  // 显示根节点句柄
        setToggleClickCount(10); // 设置节点展开/收缩的点击次数（10次实际上禁用了自动切换）
        
        // 设置单元格编辑器
        CheckBoxTreeCellEditor editor = new CheckBoxTreeCellEditor(this,new MultiSelectTreeCellRenderer( singleSelection ,true) );
        // The editor gets its own renderer instance, separate from the tree's renderer, which is
        // why applyDictionary rebuilds the editor instead of only updating the tree's renderer.
        this.setCellEditor(editor);
        this.setEditable(true); // 启用编辑功能
	}
	
	/**
	 * Sets the icon dictionary on the tree's renderer and builds a fresh editor around a second
	 * renderer that holds the same dictionary, so both painted and edited cells get it.
	 */
	public final void applyDictionary(IDictionary dict) {
		 
	        MultiSelectTreeCellRenderer treeCellRenderer = (MultiSelectTreeCellRenderer) this.getCellRenderer();
	        treeCellRenderer.setIconDictionary(dict);
	        
	        MultiSelectTreeCellRenderer editorRenderer = new MultiSelectTreeCellRenderer( singleSelection ,true);
	        editorRenderer.setIconDictionary(dict);
	        CheckBoxTreeCellEditor editor = new CheckBoxTreeCellEditor(this,editorRenderer);
	        this.setCellEditor(editor);
	}
	
	public final boolean isSingleSelect() {
		return singleSelection;
	}
	
	/**
	 * 获取根节点
	 * @return
	 */
	public final BillTreeNode getRootNode() {
		BillTreeNode node = (BillTreeNode) this.getModel().getRoot();
		return node;
	}
	 
    /**
     * 递归设置子节点的选择状态
     * @param node
     * @param selected
     */
    private void setChildrenSelected(BillTreeNode node, boolean selected) {
        // Depth-first; each descendant is forced to plain SELECTED or NOT_SELECTED, which clears
        // any partial state below the node.
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            BillTreeNode childnode = (BillTreeNode) node.getChildAt(i);

            if (selected) {
                childnode.setState(State.SELECTED);
            } else {
                childnode.setState(State.NOT_SELECTED);
            }
            // 递归设置子节点
            setChildrenSelected(childnode, selected);
        }
    }
    
    /**
     * Appends node data to collected in depth-first order. An unselected node is skipped together
     * with its whole subtree. A partly selected node is still descended into. The start node
     * itself is never added.
     */
    private void collectSelected(BillTreeNode node, ArrayList collected, boolean isIncludeNotLeaf, boolean isIncludePartialSelected) {
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            BillTreeNode childnode = (BillTreeNode) node.getChildAt(i);

            if (childnode.getState() == State.NOT_SELECTED) {
                continue;
            }
            if (childnode.isLeaf() || isIncludeNotLeaf) {
                // A partly selected node is left out unless isIncludePartialSelected is true,
                // though its children are still visited below.
                if ((childnode.getState() == State.NOT_SELECTED_CHILD_SELECTED) && (isIncludePartialSelected == false)) {
                	;
                }
                else
                	collected.add(childnode.getData());
            }

            if (!childnode.isLeaf()) {
                collectSelected(childnode, collected, isIncludeNotLeaf, isIncludePartialSelected);
            }
        }
    }

    /**
     * Example: branch P under the root holds checked leaf A and unchecked leaf B, so P is partial;
     * (false, false) gives [A's data], and (true, true) gives [P's data, A's data].
     */
    public final Object[] getSelectedItems(boolean isIncludeNotLeaf, boolean isIncludePartialSelected) {
    	ArrayList alReturn = new ArrayList();

        BillTreeNode rootNode = (BillTreeNode) this.getModel().getRoot();
        collectSelected(rootNode, alReturn, isIncludeNotLeaf, isIncludePartialSelected);

        return alReturn.toArray();
    }
    
    public final void setPathSelected(TreePath path, boolean selected) {
    	BillTreeNode node = (BillTreeNode) path.getLastPathComponent();
        setNodeSelected(node, selected);
    }
    
    /**
     * Example: parent P has children A and B, both unchecked. Checking A leaves B unchecked, so P
     * becomes NOT_SELECTED_CHILD_SELECTED; checking B next finds both SELECTED and sets P to
     * SELECTED.
     */
    public final void setNodeSelected(BillTreeNode node, boolean selected) {

        if (selected) {
            node.setState(State.SELECTED);
        } else {
            node.setState(State.NOT_SELECTED);
        }
        setChildrenSelected(node, selected);

        // Ancestors are rechecked bottom-up, so each parent sees the state just given to the child
        // below it.
        TreeNode tn = node.getParent();
        while (tn != null) {
            BillTreeNode pnode = (BillTreeNode) tn;
            boolean isParentNodeSelected = true;
            int childCount = pnode.getChildCount();
            for (int i = 0; i < childCount; i++) {
                BillTreeNode childnode = (BillTreeNode) pnode.getChildAt(i);

                // A child matches only if it already has the new plain state; a partly selected
                // sibling also keeps the parent partial.
                if ((selected && childnode.getState() == State.SELECTED) || (!selected && childnode.getState() == State.NOT_SELECTED)) {
                } else {
                    isParentNodeSelected = false;
                    break;
                }
            }
            if (isParentNodeSelected) {
                if (selected)
                    pnode.setState(State.SELECTED);
                else
                    pnode.setState(State.NOT_SELECTED);
            } else {
                pnode.setState(State.NOT_SELECTED_CHILD_SELECTED);
            }
            tn = pnode.getParent();
        }
    }
    
    /**
     * Children are handled before the node itself, so a collapse also collapses the inner levels
     * instead of only hiding them under this node.
     */
    public final void setPathExpandedRecursively(TreePath path, boolean isExpanded) {
        BillTreeNode checkedNode = (BillTreeNode) path.getLastPathComponent();

        if (checkedNode.getChildCount() > 0) {
            for (Enumeration enumeration = checkedNode.children(); enumeration.hasMoreElements();) {
                BillTreeNode childCheckedNode = (BillTreeNode) enumeration.nextElement();

                TreePath itemPath = path.pathByAddingChild(childCheckedNode);
                setPathExpandedRecursively(itemPath, isExpanded);
            }
        }
        if (isExpanded)
            expandPath(path);
        else
            collapsePath(path);
    }
    
}
