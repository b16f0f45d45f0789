/*
 * Keeps a Swing DefaultTreeModel and a key-to-node map in step: each add wraps a new MapViewNode
 * in a DefaultMutableTreeNode, inserts it under the parent found by key in treeNodes, then records
 * it in the map under the node's own key. The map starts empty, so a root node must be registered
 * with addTreeNode before anything can be added below it.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

///TreeView  用于在树型控件中保存MapViewNode

public class TreeMapView {
	protected HashMap<String, DefaultMutableTreeNode> treeNodes=new HashMap<String,DefaultMutableTreeNode>(); //树节点集
    protected DefaultTreeModel treeModel=null;       //treeModel  
  /// <summary>
  /// 构造对象TreeMapView
  /// </summary>
  /// <param name="model">DefaultTreeModel</param>
	public TreeMapView(DefaultTreeModel model){
		treeModel=model;
	}
	
	////Tree中增加树节点MapViewNode 
	
	public MapViewNode<String> addMapViewNode(String sParentNodeKey, String sNodeKey, String sShowText) throws Throwable
	{
		return addMapViewNode(sParentNodeKey,sNodeKey,sShowText,"");
	}
	
	
	/**
	 * The parent key must already be in the map. If it is not, get returns null and the
	 * getChildCount call throws NullPointerException. Passing the child count as the index appends
	 * the node: a parent with 3 children gets the new node at index 3.
	 */
	public MapViewNode<String> addMapViewNode(String sParentNodeKey, String sNodeKey, String sShowText, String sTag) throws Throwable
	{
		//插入到父节点的子节点末尾
		return addMapViewNode(sParentNodeKey, sNodeKey, sShowText, sTag, treeNodes.get(sParentNodeKey).getChildCount());
	}
	
	public MapViewNode<String> addMapViewNode(String sParentNodeKey, String sNodeKey, String sShowText, String sTag, int iIndex) throws Throwable
	{
		try {
			MapViewNode<String> oMapViewNode=new MapViewNode<String>(sNodeKey,sShowText,sTag);
			 DefaultMutableTreeNode nodX=new DefaultMutableTreeNode(oMapViewNode);  //使用MapViewNode对象生成DefaultMutableTreeNode
			 DefaultMutableTreeNode oParentNode=treeNodes.get(sParentNodeKey); //根据sParentNodeKey， 取相应的ParentTreeNode
			
			  // insertNodeInto needs iIndex from 0 to the parent's current child count, and it
			  // notifies the model's listeners so attached trees refresh.
			  this.treeModel.insertNodeInto(nodX, oParentNode, iIndex); //向DefaultTreeModel中插入DefaultMutableTreeNode

	 	        this.addTreeNode(oMapViewNode.getKey(), nodX); //树节点添加到树节点集合
	           return oMapViewNode;

		} catch (Throwable t) {
			throw t;
		}
	}
	
	////添加树节点
	public void addTreeNode(String treeNodeKey,DefaultMutableTreeNode treeNode)
	{
		
		// A duplicate key replaces the earlier entry. That earlier node stays in the model but can
		// no longer be found by key.
		treeNodes.put(treeNodeKey, treeNode); //保存树节点
	}
	
	//根据key获取treeNodes的树节点
	public DefaultMutableTreeNode getTreeNode(String treeNodeKey)
	{
		return treeNodes.get(treeNodeKey);
	}
	//得到节点集合treeNodes
	public HashMap<String, DefaultMutableTreeNode> getTreeNodes(){
		// Returns the live map rather than a copy, so changes made through it alter later lookups.
		return treeNodes;
	}
}
