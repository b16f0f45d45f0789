/*
 * Configuration view for one operation: reset it, load it by key, read it back, stop editing.
 */
package com.vellelia.myerp.billdesign.opt;

public abstract interface IOptConfig {

	void reset();

	void load(String key);

	String getOptKey();

	Object getOpt();

	void stopEditing();

}
