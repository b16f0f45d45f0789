/*
 * Read and refresh operations on a tree of dictionary items addressed by integer ID.
 */
package com.vellelia.myerp.dev.ui;

public interface IDicCache {
	boolean hasChild(int id, String filter, int matchMask);
	
	Integer[] getChildID(int parentID, String filter, int matchMask);
	
	int getLevel(int id);
	
	int getParentID(int id);
	
	void refreshID(int id);
	
	Object getFieldValue(int id, String itemKey);
}
