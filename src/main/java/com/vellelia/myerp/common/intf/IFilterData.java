package com.vellelia.myerp.common.intf;

/**
 * Filter of dictionary items: the filter text, its SQL form, and checks of one item by ID or by
 * its place in the tree. The loaded data can be released, and a use count tells how often the
 * filter was consulted.
 */
public interface IFilterData {

	String getFilterString();

	String getSQLFilter();

	boolean checkByID(int itemID);

	boolean checkByTree(Object item, Object treePolicy);

	String getIdentity();

	void releaseData();

	int getRefCount();

	void increaseRefCount();

	void resetRefCount();
}
