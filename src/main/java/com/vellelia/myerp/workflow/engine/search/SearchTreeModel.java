/*
 * Holds no state or behaviour beyond a no-argument constructor.
 */
package com.vellelia.myerp.workflow.engine.search;

public class SearchTreeModel {
	
	public SearchTreeModel() {
	}
}
