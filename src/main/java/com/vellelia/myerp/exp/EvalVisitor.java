/*
 * Walks a parsed expression and computes its value against an IExpContext. Literals yield their
 * own values. Variables and function calls go to the context's functionEval, which also receives
 * the dependence object when the context is an IExpContext2. Operators and fixed functions go to
 * their static evaluators. If any child yields a DelayExp, the parent stops, rebuilds itself
 * around that DelayExp's node and returns the same DelayExp. The deferred result thus rises to the
 * root carrying a tree that can be evaluated later. Exceptions from the context are converted by
 * BKException.dealBKEx and thrown.
 */
package com.vellelia.myerp.exp;

import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.IExpContext2;

import unnamed.BinOpEvaluator;
import unnamed.ExpressionFunctionEvaluator;
import unnamed.FixedFunctionEvaluator;

public class EvalVisitor implements ParserVisitor {
	private IExpContext context;
	private IDependence dependence;

	public EvalVisitor(IExpContext context) {
		this(context, null);
	}

	public EvalVisitor(IExpContext context, IDependence dependence) {
		this.context = context;
		this.dependence = dependence;
	}

	public Object visit(SimpleNode node, Object data) {
		Object result = null;
		Node parent = node.jjtGetParent();
		// A bare name inside a function call is passed as its text and not looked up; anywhere
		// else it is read as a variable.
		if (parent instanceof ASTFunOp) {
			result = node.getText();
		} else {
			result = evalVariable(node.getText());
		}
		return result;
	}

	public Object visit(ASTRoot node, Object data) throws ParseException {
		// Only the first child is evaluated.
		return node.children[0].jjtAccept(this, data);
	}

	public Object visit(ASTBinOp node, Object data) throws ParseException {
		int len = node.jjtGetNumChildren();
		Object[] os = new Object[len];
		for (int i = 0; i < len; i++) {
			Object o = node.children[i].jjtAccept(this, data);
			// Children before i become literal nodes built from their computed values, the delayed
			// child keeps its node, and later children stay unevaluated. For example, with
			// children (a, d, c), a evaluating to 5 and d delayed, the new node is ("5", d's node,
			// c).
			if (o instanceof DelayExp) {
				DelayExp de = (DelayExp) o;
				ASTBinOp metaNode = new ASTBinOp(0);
				metaNode.text = node.text;
				metaNode.children = new Node[len];
				for (int j = 0; j < i; j++) {
					metaNode.children[j] = DelayExp.toNode(os[j]);
				}
				metaNode.children[i] = de.node;
				for (int j = i + 1; j < len; j++) {
					metaNode.children[j] = node.children[j];
				}
				de.node = metaNode;
				return de;
			} else {
				os[i] = o;
			}
		}
		return BinOpEvaluator.evaluate(node.text, os);
	}

	public Object visit(ASTBoolConstrant node, Object data) {
		return node.getValue();
	}

	public Object visit(ASTNullConstrant node, Object data) {
		return Exp.getNull();
	}

	public Object visit(ASTNumConstrant node, Object data) {
		return node.getNumber();
	}

	public Object visit(ASTStrConstant node, Object data) {
		return node.getString();
	}

	public Object visit(ASTFunShortCircuit node, Object data) throws ParseException {
		return ExpressionFunctionEvaluator.evaluate(node, this, data);
	}

	public Object visit(ASTFunFixed node, Object data) throws ParseException {
		int len = node.jjtGetNumChildren();
		Object[] os = new Object[len];
		for (int i = 0; i < len; i++) {
			Object o = node.children[i].jjtAccept(this, data);
			// Same rebuild as for binary operators.
			if (o instanceof DelayExp) {
				DelayExp de = (DelayExp) o;
				ASTFunFixed metaNode = new ASTFunFixed(0);
				metaNode.text = node.text;
				metaNode.children = new Node[len];
				for (int j = 0; j < i; j++) {
					metaNode.children[j] = DelayExp.toNode(os[j]);
				}
				metaNode.children[i] = de.node;
				for (int j = i + 1; j < len; j++) {
					metaNode.children[j] = node.children[j];
				}
				de.node = metaNode;
				return de;
			} else {
				os[i] = o;
			}
		}
		return FixedFunctionEvaluator.evaluate(node.text, os);
	}

	public Object visit(ASTVar node, Object data) {
		Object result = this.evalVariable(node.getText());
		return result;
	}

	private Object evalVariable(String text) {
		String function;

		// Names are tested in this order. CurValue or OldValue, in any case, become the function
		// name; a known parameter uses para; anything else uses Value. The name is the only
		// argument.
		if (text.equalsIgnoreCase("CurValue") || text.equalsIgnoreCase("OldValue")) {
			function = text;
		} else if (context.existPara(text)) {
			function = "para";
		} else {
			function = "Value";
		}

		Object[] paras = new Object[] { text };
		Object o = null;
		try {
			if (context instanceof IExpContext2) {
				o = ((IExpContext2) context).functionEval(function, paras, dependence);
			} else {
				o = context.functionEval(function, paras);
			}
		} catch (Throwable e) {
			throw BKException.dealBKEx(e);
		}
		return o;
	}

	public Object visit(ASTFunOp node, Object data) throws ParseException {
		int len = node.jjtGetNumChildren();
		Object[] paras = new Object[len];
		for (int i = 0; i < len; i++) {
			Object o = node.children[i].jjtAccept(this, data);
			// Same rebuild as for binary operators, with argument values already computed turned
			// back into literal nodes.
			if (o instanceof DelayExp) {
				DelayExp de = (DelayExp) o;
				ASTFunOp metaNode = new ASTFunOp(0);
				metaNode.text = node.text;
				metaNode.children = new Node[len];
				for (int j = 0; j < i; j++) {
					metaNode.children[j] = DelayExp.toNode(paras[j]);
				}
				metaNode.children[i] = de.node;
				for (int j = i + 1; j < len; j++) {
					metaNode.children[j] = node.children[j];
				}
				de.node = metaNode;
				return de;
			} else {
				paras[i] = o;
			}
		}

		Object result;
		try {
			String function = node.getText();
			if (context instanceof IExpContext2) {
				result = ((IExpContext2) context).functionEval(function, paras, dependence);
			} else {
				result = context.functionEval(function, paras);
			}
		} catch (Throwable e) {
			throw BKException.dealBKEx(e);
		}
		return result;
	}

}
