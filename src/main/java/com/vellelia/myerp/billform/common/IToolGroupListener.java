/*
 * Declares a callback reporting a tool group change from an old index to a new one.
 */
package com.vellelia.myerp.billform.common;

public abstract interface IToolGroupListener {
	public abstract void fireItemChanged(int oldIndex, int newIndex);
}
