package com.vellelia.myerp.common.domformat;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

/**
 * The attribute order of one tag: attribute name (any case) to its rank.
 */
public class AttrSortEntry {
	private String tagName = null;
	private HashMapKeyIgnoreCase<Integer> mapIndex = new HashMapKeyIgnoreCase<Integer>();

	public AttrSortEntry(String tagName) {
		this.tagName = tagName;
	}

	public void addAttr(String attrName, int sortIndex) {
		mapIndex.put(attrName, sortIndex);
	}

	/** The rank of attrName, null when it is not listed. */
	public Integer getAttrIndex(String attrName) {
		return mapIndex.get(attrName);
	}
}
