/*
 * Callback for parameter edits and for selection moves to a given position.
 */
package com.vellelia.myerp.billui.itemui.ExpressionInput;

public interface ParameterListener
{
	public void parameterChanged();
	public void parameterSelectChanged(int position);
}
