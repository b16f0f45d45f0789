/*
 * A TreeMapView whose nodes are TreeCheckNode items, so each entry can be checked. addMapViewNode
 * wraps key, text and tag in a MapViewNode, inserts it under the parent found by key at position
 * iIndex, then registers it by its key.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import javax.swing.tree.DefaultTreeModel;

public class TreeFieldSelect extends TreeMapView {
	public TreeFieldSelect(DefaultTreeModel treeModel) {
		super(treeModel);
	}
	@Override
	public MapViewNode<String> addMapViewNode(String sParentNodeKey, String sNodeKey,
			String sShowText, String sTag,int iIndex)throws Throwable {
		try {
			MapViewNode<String> oMapViewNode = new MapViewNode<String>(
					sNodeKey, sShowText, sTag);
			// 创建树节点
			TreeCheckNode nodX = new TreeCheckNode(oMapViewNode);  // 用于JTree树形显示中的节点。
			// The parent key must already be registered, since the model inserts under whatever
			// node is found.
			TreeCheckNode oParentNode = (TreeCheckNode) treeNodes.get(sParentNodeKey); // 查找父节点
			// 添加节点到父节点下
			treeModel.insertNodeInto(nodX, oParentNode, iIndex); // 在指定的父级别点之下向树中插入一个节点
			// 保存树节点数据
			this.addTreeNode(oMapViewNode.getKey(), nodX);
			return oMapViewNode;
		} catch (Throwable t) {
			throw t;
		}
	}

	public void addTreeNode(String treeNodeKey, TreeCheckNode treeNode) {
		treeNodes.put(treeNodeKey, treeNode);
	}

	@Override
	public TreeCheckNode getTreeNode(String treeNodeKey) {
		return (TreeCheckNode) treeNodes.get(treeNodeKey);
	}
}
