package com.vellelia.myerp.ui.VelleliaERACost;

/**
 * 列表项：显示 caption，携带 value。
 */
public class ListItem<C, V> {
	private C caption;
	private V value;

	public ListItem(C caption, V value) {
		this.caption = caption;
		this.value = value;
	}

	public C getCaption() {
		return caption;
	}

	public V getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(caption);
	}
}
