/*
 * Orders INodeElement items so that each one comes after the items whose keys it lists in
 * getPeers. Call addElement for every item, then createGraph once, then topoSort. topoSort removes
 * edges as it runs, so a graph can be sorted only once. Keys go into a TreeMap, so they must be
 * mutually comparable.
 */
package com.vellelia.myerp.common.graph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;
import java.util.TreeMap;

public class Graph {
	private ArrayList<Node> arrNodes = new ArrayList<Node>();
	private TreeMap<Object,Node> mapNodes = new TreeMap<Object,Node>();
	public void addElement(INodeElement element){
		Node node = new Node(element);
		arrNodes.add(node);
		// If two elements share a key, the later one replaces the earlier in the map, but both
		// stay in arrNodes.
		mapNodes.put(element.getKey(), node);
	}
	public void createGraph(){
		Iterator<Node> itNode = arrNodes.iterator();
		Node node = null, nodePeer=null;
		Object peerKey = null;
		while(itNode.hasNext()){
			node = itNode.next();
			Object[] peers = node.element.getPeers();
			if(peers != null){
				for(int i=0; i<peers.length;i++){
					peerKey = peers[i];
					nodePeer = mapNodes.get(peerKey);
					// A peer key with no matching element is treated as a plain input and adds no
					// edge. In main, B, D, F and H are such keys.
					if(nodePeer != null){
						// Edges run from the dependency to the dependent, so a node becomes ready
						// once every peer it names has been emitted.
						nodePeer.addOutNode(node);
						node.addInNode(nodePeer);
					}
				}
			}
		}
	}
	public boolean topoSort(LinkedList<INodeElement> arrResultElement,LinkedList<INodeElement> arrCircleElement){
		// 定义
		int nodeCount = this.arrNodes.size();
		int resultCount = 0;
		Stack<Node> workStack = new Stack<Node>();
		Iterator<Node> it = this.arrNodes.iterator();
		Node node = null , nodePeer = null;
		// 查找零入节点，加入stack
		while(it.hasNext()){
			node = it.next();
			if(node.inNodes == null){
				workStack.add(node);
			}
		}
		// If no node starts free, every node depends on another one; the method returns false here
		// and leaves arrCircleElement empty.
		if(workStack.isEmpty()){
			return false;
		}
		// 初始化环形列表
		ArrayList<Node> tempArrNode = null;
		if(arrCircleElement != null){
			tempArrNode = new ArrayList<Node>();
			tempArrNode.addAll(arrNodes);
		}
		// 遍历队列
		while(!workStack.isEmpty()){
			// 弹出头节点，加入结果队列
			node = workStack.pop();
			arrResultElement.addLast(node.element);
			if(arrCircleElement !=null){
				tempArrNode.remove(node);
			}
			// 结果计数+1
			resultCount++;
			// 遍历outNodes相邻节点，从其inNodes中remove自己；
			// 若相邻节点inNodes列表为null，则加入stack
			if(node.outNodes != null){
				it = node.outNodes.iterator();
				while(it.hasNext()){
					nodePeer = it.next();
					nodePeer.removeInNode(node);
					if(nodePeer.inNodes == null){
						workStack.push(nodePeer);
					}
				}
			}// end if
			// 清除关联关系
			node.removeAllOutNode();
		}
		
		// 判断是否有环形
		if(resultCount < nodeCount) {
			// The leftover list holds the nodes that are in a cycle, plus any node that depends on
			// one.
			if(arrCircleElement != null){
				// 返回环形
				Iterator<Node> itNode = tempArrNode.iterator();
				while(itNode.hasNext()){
					arrCircleElement.add(itNode.next().element);
				}
			}// end if
			return false;
		}else{
			return true;
		}
	}
	/**
	 * With these formulas the only edges are E→C, C→A and G→E. G starts free, so the printed order
	 * is G, E, C, A.
	 */
	public static void main(String[] args) {
		Graph g = new Graph();
		g.addElement(new TestFormula("C","D,E","C=D+E"));
		g.addElement(new TestFormula("A","B,C","A=B+C"));
		g.addElement(new TestFormula("E","F,G","E=F+G"));
		g.addElement(new TestFormula("G","H","G=H"));
		g.createGraph();
		
		LinkedList<INodeElement> arrResult = new LinkedList<INodeElement>();
		if(g.topoSort(arrResult,null) == true) {
			
			Iterator<INodeElement> it = arrResult.iterator();
			TestFormula formula = null;
			while(it.hasNext()) {
				formula = (TestFormula) it.next();
				formula.write();
			}
		}
		else {
			System.out.println("has circle");
		}
	}
}
