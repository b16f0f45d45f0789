package com.vellelia.myerp.skin;

import java.util.HashMap;

/**
 * Named values (colors, fonts, numbers) of one skin part, such as "panel" or "tab_panel".
 */
public class SkinItem {

	private HashMap<String, Object> items = new HashMap<String, Object>();

	/**
	 * A later value for the same key replaces the earlier one.
	 */
	public void addItem(String key, Object value) {
		items.put(key, value);
	}

	public Object getItem(String key) {
		return items.get(key);
	}
}
