/*
 * Callback that receives a new string value each time one is reported.
 */
package com.vellelia.myerp.billform.autotext;

public abstract interface IAutoCompeteListener {
	public abstract void fireValueChanged(String newValue);
}
