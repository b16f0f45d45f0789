/*
 * Literal string node whose value, from getString, is its text unchanged.
 */
package com.vellelia.myerp.exp;

import lombok.SneakyThrows;

public final class ASTStrConstant extends SimpleNode {
	public ASTStrConstant(int id) {
		super(id);
	}

	@SneakyThrows
	public final Object jjtAccept(final ParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	public final String getString() {
		return this.text;
	}
}
