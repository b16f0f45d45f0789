package com.vellelia.myerp.common.struct;

/**
 * One choice of a property list: the key stored as the property value and the caption shown
 * for it. selected is the check state when the item is shown in a check list.
 */
public class PropListItem {

	private Object key;

	public String caption;

	public boolean selected = false;

	public PropListItem(Object key, String caption) {
		this.key = key;
		this.caption = caption;
	}

	/**
	 * Key and caption are the same text.
	 */
	public PropListItem(String caption) {
		this(caption, caption);
	}

	public Object getKey() {
		return this.key;
	}

	@Override
	public String toString() {
		return this.caption;
	}
}
