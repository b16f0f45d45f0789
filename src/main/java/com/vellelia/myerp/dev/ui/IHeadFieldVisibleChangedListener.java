/*
 * Callback taking a head field key and that field's new visibility.
 */
package com.vellelia.myerp.dev.ui;

public interface IHeadFieldVisibleChangedListener {
	void headFieldVisibleChanged(String fieldKey, boolean visible);
}
