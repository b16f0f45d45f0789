/*
 * Callback with one method, fireReleaseFilter, which takes and returns nothing.
 */
package com.vellelia.myerp.itemservice;

public interface IDicEventListener {
	void fireReleaseFilter();
}
