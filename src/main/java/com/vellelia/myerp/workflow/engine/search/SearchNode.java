/*
 * A graph vertex with a public id and separate lists of incoming and outgoing links, filled by
 * SearchModel.linkNode in the order the edges are added.
 */
package com.vellelia.myerp.workflow.engine.search;

import java.util.Iterator;
import java.util.LinkedList;

public class SearchNode {
	public int id = -1;
	
	private LinkedList inputLinks	= new LinkedList();
	private LinkedList outputLinks	= new LinkedList();
	
	public SearchNode(int id) {
		this.id = id; 
	}
	
	public void addInputLink(SearchLink link) {
		inputLinks.add(link);
	}
	
	public Iterator inputIterator() {
		return inputLinks.iterator();
	}
	
	public void addOutputLink(SearchLink link) {
		outputLinks.add(link);
	}
	
	public Iterator outputIterator() {
		return outputLinks.iterator();
	}
}
