/*
 * Collects every node id that lies on a route between two nodes of a fixed directed graph built in
 * the constructor. searchNode seeds a SearchTree root with the start id. searchBranch then walks
 * output links depth first, giving each branch its own cloned path, and keeps the paths that reach
 * the target. The ids on those paths are merged into one set.
 */
package com.vellelia.myerp.workflow.engine.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class SearchModel {
	/**
	 * Nodes are keyed by their int id (autoboxed); addNode replaces an earlier node that has the
	 * same id.
	 */
	private HashMap			nodes	= new HashMap();
	private LinkedList	links	= new LinkedList();
	
	public static void main(String[] args) {
		SearchModel sm = new SearchModel();
		
		HashSet set = sm.searchNode(6, 11);
		
		Iterator it = set.iterator();
		
		while (it.hasNext()) {
			System.out.println(it.next());
		}
		
		System.out.println("finish");

	}
	
	public void addNode(SearchNode sn) {
		nodes.put(sn.id, sn);
	}
	
	/**
	 * searchBranch records a path before it would append the target, so toID appears in the result
	 * only when it equals fromID. Example for 6 to 11: the paths [6,7], [6,7,9,8,7] and [6,10]
	 * give {6,7,8,9,10}.
	 */
	public HashSet searchNode(int fromID, int toID) {
		HashSet ret = new HashSet();
		SearchNode fromNode = findNode(fromID);
		
		ArrayList allPathList = new ArrayList();
		
		SearchTree sTree = new SearchTree();
		SearchTreeItem sti = sTree.getRoot();
		sti.addPathNode(fromID);
		searchBranch(allPathList, fromNode, sti, toID);
		
		for (Iterator itr = allPathList.iterator(); itr.hasNext();) {
			SearchTreeItem item = (SearchTreeItem) itr.next();
			
			int[] path = item.getPath();
			
			for (int i = 0, iSize = item.getPathLength(); i < iSize; i++) {
				ret.add(path[i]);
			}
		}
		
		return ret;
	}
	
	public void searchBranch(ArrayList allPathList, SearchNode fromNode, SearchTreeItem nowSti, int toID) {
		for (Iterator it = fromNode.outputIterator(); it.hasNext();) {
			SearchLink link = (SearchLink) it.next();
			SearchNode fNode = link.getFromNode();
			SearchNode tNode = link.getToNode();
			
			if (tNode.id == toID) {
				allPathList.add(nowSti);
			} else {
				// An edge already walked on this path is not taken again. This stops the 7-9-8-7
				// cycle from recursing forever, while a node can still repeat once when it is
				// reached through a different edge.
				if (nowSti.containtsPath(fNode.id, tNode.id) == false) {
					SearchTreeItem item = nowSti.clone();
					item.addPathNode(tNode.id);
					nowSti.addChildItem(item);
					searchBranch(allPathList, tNode, item, toID);
				}
			}
		}
	}
	
	public SearchNode findNode(int nodeID) {
		return (SearchNode) nodes.get(nodeID);
	}
	
	public void linkNode(int v1, int v2) {
		SearchNode n1 = (SearchNode) nodes.get(v1);
		SearchNode n2 = (SearchNode) nodes.get(v2);
		
		if (n1 != null && n2 != null && n1 != n2) {
			SearchLink link = new SearchLink();
			link.setFromNode(n1);
			link.setToNode(n2);
			
			n1.addOutputLink(link);
			n2.addInputLink(link);
			
			links.add(link);
		}
	}
	
	public SearchModel() {
		addNode(new SearchNode(1));
		addNode(new SearchNode(2));
		addNode(new SearchNode(3));
		addNode(new SearchNode(4));
		addNode(new SearchNode(5));
		addNode(new SearchNode(6));
		addNode(new SearchNode(7));
		addNode(new SearchNode(8));
		addNode(new SearchNode(9));
		addNode(new SearchNode(10));
		addNode(new SearchNode(11));

		linkNode(1, 2);
		linkNode(2, 3);
		linkNode(3, 4);
		linkNode(4, 5);
		linkNode(3, 6);
		linkNode(6, 7);
		linkNode(7, 9);
		linkNode(9, 8);
		linkNode(8, 7);
		linkNode(6, 10);
		linkNode(10, 11);
		linkNode(7, 11);
		linkNode(11, 12);
		linkNode(12, 4);
		linkNode(12, 3);
	}
}
