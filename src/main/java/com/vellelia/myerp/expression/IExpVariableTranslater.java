/*
 * Maps one parsed expression node to display text. A blank or null return makes
 * ExpressionTranslater keep the node's own text.
 */
package com.vellelia.myerp.expression;

import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpNode;

public interface IExpVariableTranslater {
	public String transferVariable(ExpNode node);

	public String transferConstantNumeric(ExpNode node);
}
