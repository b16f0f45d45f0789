package com.vellelia.myerp.dev.ui;

/**
 * Told when a field value changes in the viewer; rowIndex is the row of a grid field.
 */
public interface IUIValueChangedListener {

	void uiValueChanged(String fieldKey, int rowIndex, Object oldValue, Object newValue) throws Throwable;
}
