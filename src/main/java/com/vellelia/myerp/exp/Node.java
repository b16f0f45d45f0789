package com.vellelia.myerp.exp;

/**
 * A node of the expression syntax tree built by Parser.
 */
public interface Node {

	void jjtOpen();

	void jjtClose();

	void jjtSetParent(Node n);

	Node jjtGetParent();

	void jjtAddChild(Node n, int i);

	Node jjtGetChild(int i);

	int jjtGetNumChildren();

	Object jjtAccept(ParserVisitor visitor, Object data);

	String getText();

	void replaceChild(Node oldNode, Node newNode);

	int getChildIndex(Node node);

	String getStringForDebug();
}
