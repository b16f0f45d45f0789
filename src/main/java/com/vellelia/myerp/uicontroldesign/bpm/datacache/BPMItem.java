package com.vellelia.myerp.uicontroldesign.bpm.datacache;

/**
 * Define the operations which all the BPM Type need to support
 *
 */
public interface BPMItem {
	/**
	 * Get the unique key of the item
	 * 
	 * @return
	 */
	String getKey();

	/**
	 * Numeric identifier of the item, kept alongside the string key.
	 */
	int getID();
}
