/*
 * Lazily creates one root SearchTreeItem on the first getRoot call and returns that same item
 * afterwards.
 */
package com.vellelia.myerp.workflow.engine.search;

public class SearchTree {
	private SearchTreeItem root = null;
	
	public SearchTree() {
	}
	
	public SearchTreeItem getRoot() {
		if (root == null) {
			root = new SearchTreeItem();
		}
		
		return root;
	}
}
