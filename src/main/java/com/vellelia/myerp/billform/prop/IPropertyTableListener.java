package com.vellelia.myerp.billform.prop;

import javax.swing.JTable;

/**
 * Receives value changes and editor button actions of a property table.
 */
public interface IPropertyTableListener {

	/**
	 * Called after the value of row key has changed to newValue.
	 */
	void cellchanged(JTable table, String key, Object newValue);

	/**
	 * Called when the editor button of row key is pressed; returns the new value.
	 */
	Object doAction(String key, JTable table, Object value);

	String getCurrentBillkey();

	Object getMetaFieldCollection();
}
