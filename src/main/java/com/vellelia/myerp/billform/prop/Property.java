package com.vellelia.myerp.billform.prop;

/**
 * One named value of a PropertyHolder. caption and visibleFlag stay null until set; the property
 * table then falls back to the descriptor's caption and editable flag.
 */
public class Property {

	public String name;

	public Object value;

	public String caption = null;

	public Boolean visibleFlag = null;

	public Property(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
