/*
 * Holds a key and two integer codes in public fields, all set by the constructor.
 */
package com.vellelia.myerp.workflow.property.object;

public class TSubDiagramItem {
	public String key = "";
	public int type = -1;
	public int minorType = -1;

	public TSubDiagramItem(String _key, int _type, int _minorType) {
		this.key = _key;
		this.type = _type;
		this.minorType = _minorType;
	}
}
