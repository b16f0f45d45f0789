/*
 * Callback for selection position, whole-expression and sub-expression changes.
 */
package com.vellelia.myerp.billui.itemui.ExpressionInput;

public interface ExpressionListener
{
	public void selectChanged(int position);
	public void expressionChanged(String expression);
	public void subExpressionChanged(String subExpression);
}
