/*
 * Literal number node.
 */
package com.vellelia.myerp.exp;

import java.math.BigDecimal;

import lombok.SneakyThrows;

public final class ASTNumConstrant extends SimpleNode {
	public ASTNumConstrant(int i) {
		super(i);
	}

	@SneakyThrows
	public final Object jjtAccept(final ParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	/**
	 * Parses the text again on each call and keeps its scale, so "1.50" stays 1.50; non-numeric
	 * text throws NumberFormatException.
	 */
	public final Object getNumber() {
		return new BigDecimal(this.text);
	}
}
