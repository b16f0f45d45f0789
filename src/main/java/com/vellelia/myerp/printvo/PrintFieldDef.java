/*
 * Pairs a field key with an optional caption and shows them as caption(key), or just the key when
 * there is no caption.
 */
package com.vellelia.myerp.printvo;

public class PrintFieldDef {
	public String fieldKey = null;
	public String fieldCaption = null;

	@Override
	public String toString() {
		if (this.fieldCaption != null) {
			return this.fieldCaption + "(" + this.fieldKey + ")";
		} else {
			return this.fieldKey;
		}
	}
}
