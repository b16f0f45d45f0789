/*
 * Receives the new content string whenever an expression changes.
 */
package com.vellelia.myerp.uicontroldesign.expressioninput;

public interface ExpressionChangeListener
{
	public void expressionChanged(String content);
}
