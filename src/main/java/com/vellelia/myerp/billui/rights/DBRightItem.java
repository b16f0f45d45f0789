/*
 * Pairs a right item ID with its value; the constructor always overwrites the field defaults.
 */
package com.vellelia.myerp.billui.rights;

public class DBRightItem {

	public DBRightItem(int _id, int _value) {
		ID = _id;
		rightValue = _value;
	}

	public int ID = -1; // rightItem ID
	public int rightValue = 1;
}
