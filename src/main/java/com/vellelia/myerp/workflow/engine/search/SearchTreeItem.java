/*
 * One step of the search: an int path that grows in blocks of four, plus a growable array of child
 * items that forms the search tree. searchBranch clones an item before extending it, so sibling
 * branches never share a path array. It uses containtsPath to skip edges the path has already
 * used.
 */
package com.vellelia.myerp.workflow.engine.search;

public class SearchTreeItem {
	private SearchTreeItem			parentItem = null;
	
	private SearchTreeItem[]	childItems = null;
	private int	childLength = 0;
	
	private int[]		path = null;
	private int			pathLength = 0;
	
	public SearchTreeItem() {
		
	}
	
	@Override
	public SearchTreeItem clone() {
		// Copies the path and its used length into a fresh item that has no children or parent.
		// The path must be non-null, which searchNode ensures by seeding the root with the start
		// id.
		SearchTreeItem ret = new SearchTreeItem();
		
		ret.addPathNodes(path);
		ret.setPathLength(pathLength);
		
		return ret;
	}
	
	public void addPathNodes(int[] nodes) {
		path = new int[nodes.length];
		for (int i = 0, iSize = nodes.length; i < iSize; i++) {
			path[i] = nodes[i]; 
		}
	}
	
	public void setChildLength(int len) {
		childLength = len; 
	}
	
	public void setPathLength(int len) {
		pathLength = len;
	}
	
	/**
	 * Capacity grows by four when the array is full, so adding a fifth id turns a 4-slot array
	 * into an 8-slot one.
	 */
	public void addPathNode(int nodeID) {
		if (path == null) {
			path = new int[4];
		} else if (pathLength == path.length) {
			int[] oldPath = path;
			path = new int[oldPath.length + 4];
		
			for (int i = 0; i < pathLength; i++) {
				path[i] = oldPath[i];
			}
		}

		path[pathLength] = nodeID;
		pathLength++;
	}
	
	public int[] getPath() {
		return path;
	}
	
	public int getPathLength() {
		return pathLength;
	}
	
	/**
	 * Checks each adjacent pair path[i-1], path[i]. With fewer than two ids there is no pair, so
	 * the result is false.
	 */
	public boolean containtsPath(int from, int to) {
		boolean ret = false;
		
		if (path != null) {
			for (int i = 1, iSize = pathLength; i < iSize; i++) {
				if (path[i] == to && path[i - 1] == from) {
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}
	
	public void setParentItem(SearchTreeItem item) {
		parentItem = item;
	}
	
	public SearchTreeItem getParentItem() {
		return parentItem;
	}
	
	public void addChildItem(SearchTreeItem item) {
		if (childItems == null) {
			childItems = new SearchTreeItem[4];
		} else if (childLength == childItems.length) {
			SearchTreeItem[] oldItems = childItems;
			childItems = new SearchTreeItem[oldItems.length + 4];
			
			for (int i = 0; i < childLength; i++) {
				childItems[i] = oldItems[i];
			}
		} 
		
		if (childLength >= childItems.length) {
			System.out.println("got it");
		}

		childItems[childLength] = item;
		childLength++;
	}
	
	public SearchTreeItem[] getChildItem() {
		return childItems;
	}
}
