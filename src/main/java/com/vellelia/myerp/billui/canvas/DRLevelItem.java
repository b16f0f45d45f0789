package com.vellelia.myerp.billui.canvas;

/**
 * One level of the data relation path: the layer item and the id, code and name of the record.
 */
public class DRLevelItem {

	public String layerItemKey;

	public int id;

	public String code;

	public String name;

	public DRLevelItem(String layerItemKey, int id, String code, String name) {
		this.layerItemKey = layerItemKey;
		this.id = id;
		this.code = code;
		this.name = name;
	}
}
