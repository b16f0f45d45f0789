package com.vellelia.myerp.common.struct;

import unnamed.LabelledValue;

/**
 * One choice of a property list, shown by the designer's property table as the labelled value it
 * is: the key stored as the property value and the caption shown for it. selected is the check
 * state when the item is shown in a check list.
 */
public class PropListItem extends LabelledValue {

	public String caption;

	public boolean selected = false;

	public PropListItem(Object key, String caption) {
		super(key, caption, caption);
		this.caption = caption;
	}

	/**
	 * Key and caption are the same text.
	 */
	public PropListItem(String caption) {
		this(caption, caption);
	}

	public Object getKey() {
		return this.value;
	}
}
