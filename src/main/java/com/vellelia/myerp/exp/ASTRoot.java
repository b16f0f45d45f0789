package com.vellelia.myerp.exp;

public class ASTRoot extends SimpleNode {
	public ASTRoot(int id) {
		super(0);
	}

	/**
	 * ParseException is declared here rather than hidden with SneakyThrows.
	 */
	public Object jjtAccept(ParserVisitor visitor, Object data) throws ParseException {
		return  visitor.visit(this, data);
	}
}
