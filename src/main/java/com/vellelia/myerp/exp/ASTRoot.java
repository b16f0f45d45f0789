/*
 * Top node of a parsed expression; EvalVisitor evaluates only its first child.
 */
package com.vellelia.myerp.exp;

public class ASTRoot extends SimpleNode {
	public ASTRoot(int id) {
		super(0);
	}

	@lombok.SneakyThrows
	public Object jjtAccept(ParserVisitor visitor, Object data) {
		return  visitor.visit(this, data);
	}
}
