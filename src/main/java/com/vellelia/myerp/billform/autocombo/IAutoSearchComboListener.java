/*
 * Callback that AutoSearchComboUI notifies after it applies a selection.
 */
package com.vellelia.myerp.billform.autocombo;

public interface IAutoSearchComboListener {

	public abstract void fireDataChanged();

}
