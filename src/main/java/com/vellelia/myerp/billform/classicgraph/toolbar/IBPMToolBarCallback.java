/*
 * Declares a callback that supplies a string key.
 */
package com.vellelia.myerp.billform.classicgraph.toolbar;

public abstract interface IBPMToolBarCallback {
	public abstract String getKey();
}
