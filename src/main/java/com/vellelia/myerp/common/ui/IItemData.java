package com.vellelia.myerp.common.ui;

import java.util.Map;
import java.util.Set;

/**
 * Node of a layered (multi-level) dictionary tree: a dictionary item of one layer with its
 * parent and its children, which are keyed by "ID@Key" and loaded on demand.
 */
public interface IItemData {

	String getKey();

	int getID();

	int getPrimaryID();

	int getLevel();

	int getLayerIndex2();

	IItemData getParent();

	void setParent(IItemData parentData);

	void addChild(IItemData data);

	boolean existChildren(String key, int dictID);

	/**
	 * Removes the child and returns its primary ID, or -9999 when there is no such child.
	 */
	int removeChild(String key, int dictID);

	void clearChildren();

	boolean hasChildren();

	int getChildCount();

	/**
	 * Primary IDs of the children in the order they were added.
	 */
	Integer[] transChild2Array();

	Set<Map.Entry<String, IItemData>> childEntrySet();

	void setChildLoaded(boolean isLoaded);

	boolean isChildLoaded();
}
