/*
 * Rebuilds an expression's source text by walking its parse tree as a visitor, appending to the
 * StringBuffer that is passed in as the data argument and then returned. Leaf nodes append their
 * own text. Binary operators print as infix, and any operand that has children is wrapped in
 * parentheses. Function nodes print as name(arg,arg). Callers start with the root node and a
 * buffer, then read the buffer.
 */
package unnamed;

import com.vellelia.myerp.exp.ASTBinOp;
import com.vellelia.myerp.exp.ASTBoolConstrant;
import com.vellelia.myerp.exp.ASTFunFixed;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.ASTFunShortCircuit;
import com.vellelia.myerp.exp.ASTNullConstrant;
import com.vellelia.myerp.exp.ASTNumConstrant;
import com.vellelia.myerp.exp.ASTRoot;
import com.vellelia.myerp.exp.ASTStrConstant;
import com.vellelia.myerp.exp.ASTVar;
import com.vellelia.myerp.exp.Node;
import com.vellelia.myerp.exp.ParseException;
import com.vellelia.myerp.exp.ParserVisitor;
import com.vellelia.myerp.exp.SimpleNode;

public final class ExpressionPrinter implements ParserVisitor {
	/**
	 * Fallback for node kinds without a dedicated overload; it appends the node's raw text.
	 */
	public final Object visit(SimpleNode node, Object data) {
		StringBuffer buf = (StringBuffer) data;
		buf.append(node.getText());
		return data;
	}

	/**
	 * Concatenates the text of every child in order, with no separator between them.
	 */
	public final Object visit(ASTRoot node, Object data) throws ParseException {
		node.childrenAccept(this, data);
		return data;
	}

	/**
	 * A node with two children prints left, operator, right. A node with one child prints as a
	 * prefix operator followed by that child, because numChildren - 1 then selects index 0.
	 */
	public final Object visit(ASTBinOp node, Object data) throws ParseException {
		StringBuffer buf = (StringBuffer) data;
		int numChildren = node.jjtGetNumChildren();
		if (numChildren == 2) {
			appendOperand(node.jjtGetChild(0), buf);
		}
		buf.append(node.getText());
		appendOperand(node.jjtGetChild(numChildren - 1), buf);
		return data;
	}

	/**
	 * Parenthesizes only non-leaf operands, so a + (b * c) keeps its grouping while plain
	 * variables and constants stay bare. This also adds parentheses that precedence alone would
	 * not need.
	 */
	private StringBuffer appendOperand(Node node, StringBuffer buf) throws ParseException {
		if (node.jjtGetNumChildren() > 0) {
			buf.append("(");
		}
		buf = (StringBuffer) node.jjtAccept(this, buf);
		if (node.jjtGetNumChildren() > 0) {
			buf.append(")");
		}
		return buf;
	}

	public final Object visit(ASTBoolConstrant node, Object data) {
		StringBuffer buf = (StringBuffer) data;
		buf.append(node.getText());
		return data;
	}

	public final Object visit(ASTNullConstrant node, Object data) {
		StringBuffer buf = (StringBuffer) data;
		// Prints a fixed keyword rather than node text.
		buf.append("NULL");
		return data;
	}

	public final Object visit(ASTVar node, Object data) {
		StringBuffer buf = (StringBuffer) data;
		buf.append(node.getText());
		return data;
	}

	public final Object visit(ASTNumConstrant node, Object data) {
		StringBuffer buf = (StringBuffer) data;
		buf.append(node.getText());
		return data;
	}

	public final Object visit(ASTStrConstant node, Object data) {
		StringBuffer buf = (StringBuffer) data;
		// String literals are written between braces, so "abc" prints as {abc}.
		buf.append("{").append(node.getText()).append("}");
		return data;
	}

	/**
	 * Arguments are separated by commas with no spaces; a call with no arguments prints as name().
	 */
	public final Object visit(ASTFunOp node, Object data) throws ParseException {
		StringBuffer buf = (StringBuffer) data;
		buf.append(node.getText());
		buf.append("(");
		int numChildren = node.jjtGetNumChildren();
		for (int i = 0; i < numChildren; i++) {
			if (i != 0) {
				buf.append(",");
			}
			buf = (StringBuffer) node.jjtGetChild(i).jjtAccept(this, data);
		}
		buf.append(")");
		return data;
	}

	/**
	 * Prints exactly like ASTFunOp; the short-circuit behaviour affects only evaluation, not the
	 * printed form.
	 */
	public final Object visit(ASTFunShortCircuit node, Object data) throws ParseException {
		StringBuffer buf = (StringBuffer) data;
		buf.append(node.getText());
		buf.append("(");
		int numChildren = node.jjtGetNumChildren();
		for (int i = 0; i < numChildren; i++) {
			if (i != 0) {
				buf.append(",");
			}
			buf = (StringBuffer) node.jjtGetChild(i).jjtAccept(this, data);
		}
		buf.append(")");
		return data;
	}

	/**
	 * Prints exactly like ASTFunOp.
	 */
	public final Object visit(ASTFunFixed node, Object data) throws ParseException {
		StringBuffer buf = (StringBuffer) data;
		buf.append(node.getText());
		buf.append("(");
		int numChildren = node.jjtGetNumChildren();
		for (int i = 0; i < numChildren; i++) {
			if (i != 0) {
				buf.append(",");
			}
			buf = (StringBuffer) node.jjtGetChild(i).jjtAccept(this, data);
		}
		buf.append(")");
		return data;
	}

}
