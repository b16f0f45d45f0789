package com.vellelia.myerp.exp;

/**
 * Visitor over the expression syntax tree; one visit method per node class.
 */
public interface ParserVisitor {

	Object visit(SimpleNode node, Object data) throws ParseException;

	Object visit(ASTRoot node, Object data) throws ParseException;

	Object visit(ASTBinOp node, Object data) throws ParseException;

	Object visit(ASTFunShortCircuit node, Object data) throws ParseException;

	Object visit(ASTFunFixed node, Object data) throws ParseException;

	Object visit(ASTFunOp node, Object data) throws ParseException;

	Object visit(ASTBoolConstrant node, Object data) throws ParseException;

	Object visit(ASTNullConstrant node, Object data) throws ParseException;

	Object visit(ASTVar node, Object data) throws ParseException;

	Object visit(ASTNumConstrant node, Object data) throws ParseException;

	Object visit(ASTStrConstant node, Object data) throws ParseException;
}
