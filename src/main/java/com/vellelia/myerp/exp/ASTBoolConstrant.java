/*
 * Literal boolean node whose value is read from its text.
 */
package com.vellelia.myerp.exp;

import lombok.SneakyThrows;

public final class ASTBoolConstrant extends SimpleNode {
	public ASTBoolConstrant(int id)  {
		super(id);
	}

	@SneakyThrows
	public final Object jjtAccept(final ParserVisitor visitor, Object data)  {
		return visitor.visit(this, data);
	}

	private Boolean value = null;

	/**
	 * Parsed once and cached; "TRUE" in any case is true, and anything else is false.
	 */
	public final boolean getValue() {
		if (value == null)
			value = text.equalsIgnoreCase("true");
		return value.booleanValue();
	}
}
