/*
 * Evaluates a parsed expression tree by visiting each node. Constants yield their own values,
 * variables and function-call nodes are resolved through the context's functionEval, and binary
 * operators and fixed functions are handed to evaluator classes. Children are evaluated left to
 * right, and a child that returns a DelayExp stops the evaluation of its parent, which is rebuilt
 * around the delayed subtree and passed upward. Every result goes through an IExpStep's setResult.
 * Per-node steps come from the context only while debugging; otherwise a shared default step is
 * used.
 */
package com.vellelia.myerp.exp;

import com.vellelia.myerp.common.ConfigUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.exp.debug.IExpContext3;
import com.vellelia.myerp.exp.debug.IExpStep;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.IExpContext2;

import unnamed.PassThroughExpStep;
import unnamed.ExpressionFunctionEvaluator;
import unnamed.FixedFunctionEvaluator;
import unnamed.BinOpEvaluator;

public class EvalVisitor2 implements ParserVisitor {

	/**
	 * Shared by every instance; stepFor falls back to it when not debugging, when the context
	 * returns no step, or when the step lookup fails.
	 */
	private static IExpStep defaultStep = new PassThroughExpStep();
	private IExpContext3 context;
	private IDependence dependence;

	/**
	 * The dependence is passed to functionEval only when the context also implements IExpContext2.
	 */
	public EvalVisitor2(IExpContext3 context, IDependence dpd) {
		this.context = context;
		this.dependence = dpd;
	}

	@Override
	public Object visit(SimpleNode node, Object data) {
		// A plain node directly under a function call yields its raw text as the argument;
		// anywhere else it is resolved as a variable.
		if (node.jjtGetParent() instanceof ASTFunOp) {
			return stepFor(node).setResult(node.getText());
		}
		return evalVariable(node);
	}

	@Override
	public Object visit(ASTRoot node, Object data) throws ParseException {
		// Only the first child is evaluated, and its result, including a DelayExp, is returned
		// unchanged.
		return node.children[0].jjtAccept(this, data);
	}

	@Override
	public Object visit(ASTBinOp node, Object data) throws ParseException {
		// The step is taken before the children are visited, so while debugging the context is
		// asked for this node's step ahead of its children's.
		IExpStep step = stepFor(node);
		Object[] paras = new Object[node.jjtGetNumChildren()];
		for (int i = 0; i < paras.length; i++) {
			Object result = node.children[i].jjtAccept(this, data);
			// Example with three operands where the second returns a DelayExp: the copy gets
			// children [toNode(first value), delayed node, original third child]. The third child
			// is never evaluated here, and no step result is set.
			if (result instanceof DelayExp) {
				DelayExp de = (DelayExp) result;
				ASTBinOp n = new ASTBinOp(0);
				n.text = node.text;
				n.children = new Node[paras.length];
				for (int j = 0; j < i; j++) {
					n.children[j] = DelayExp.toNode(paras[j]);
				}
				n.children[i] = de.node;
				for (int j = i + 1; j < paras.length; j++) {
					n.children[j] = node.children[j];
				}
				de.node = n;
				return de;
			}
			paras[i] = result;
		}

		// With zero operands there is no "after parameters" point to report.
		if (paras.length > 0) {
			notifyStepAfterParas(node);
		}

		return step.setResult(BinOpEvaluator.evaluate(node.text, paras));
	}

	@Override
	public Object visit(ASTBoolConstrant node, Object data) {
		return stepFor(node).setResult(node.getValue());
	}

	/**
	 * Runs only while debugging; any failure in the hook is printed and swallowed so that it
	 * cannot stop evaluation.
	 */
	private void notifyStepAfterParas(SimpleNode node) {
		if (!isDebugging()) {
			return;
		}

		try {
			context.getStepAfterParasEval(node);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private IExpStep stepFor(SimpleNode node) {

		if (!isDebugging()) {
			return defaultStep;
		}

		// A Throwable from getStep is printed and treated like a null step, so the default step is
		// used.
		IExpStep step = null;
		try {
			step = context.getStep(node);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if (step == null) {
			return defaultStep;
		}

		return step;
	}

	@Override
	public Object visit(ASTNullConstrant node, Object data) {
		return stepFor(node).setResult(Exp.getNull());
	}

	@Override
	public Object visit(ASTNumConstrant node, Object data) {
		return stepFor(node).setResult(node.getNumber());
	}

	@Override
	public Object visit(ASTStrConstant node, Object data) {
		return stepFor(node).setResult(node.getString());
	}

	@Override
	public Object visit(ASTFunShortCircuit node, Object data) throws ParseException {
		IExpStep step = stepFor(node);
		Object result = ExpressionFunctionEvaluator.evaluate(node, this, data);
		if (node.jjtGetNumChildren() > 0) {
			notifyStepAfterParas(node);
		}

		return step.setResult(result);
	}

	@Override
	public Object visit(ASTFunFixed node, Object data) throws ParseException {
		IExpStep step = stepFor(node);
		Object[] paras = new Object[node.jjtGetNumChildren()];
		for (int i = 0; i < paras.length; i++) {
			Object result = node.children[i].jjtAccept(this, data);
			if (result instanceof DelayExp) {
				DelayExp de = (DelayExp) result;
				ASTFunFixed n = new ASTFunFixed(0);
				n.text = node.text;
				n.children = new Node[paras.length];
				for (int j = 0; j < i; j++) {
					n.children[j] = DelayExp.toNode(paras[j]);
				}
				n.children[i] = de.node;
				for (int j = i + 1; j < paras.length; j++) {
					n.children[j] = node.children[j];
				}
				de.node = n;
				return de;
			}
			paras[i] = result;
		}
		if (node.jjtGetNumChildren() > 0) {
			notifyStepAfterParas(node);
		}
		return step.setResult(FixedFunctionEvaluator.evaluate(node.text, paras));
	}

	@Override
	public Object visit(ASTVar node, Object data) {
		return evalVariable(node);
	}

	private Object evalVariable(SimpleNode node) {
		// 变量名放在text里
		String var = node.getText();
		String funName = "Value";

		// The names CurValue and OldValue match in any case and are passed on as the function name
		// itself; other names become "para" when the context has such a parameter, otherwise
		// "Value". The variable name is always the single argument.
		if (var.equalsIgnoreCase("CurValue") || var.equalsIgnoreCase("OldValue")) {
			funName = var;
		} else {
			if (context.existPara(var)) {
				funName = "para";
			} else {
				funName = "Value";
			}
		}
		Object[] paras = new Object[] { var };
		Object result;
		IExpStep step = stepFor(node);
		try {
			if (context instanceof IExpContext2) {
				result = ((IExpContext2) context).functionEval(funName, paras, this.dependence);
			} else {
				result = context.functionEval(funName, paras);
			}
		} catch (Throwable e) {
			// Any failure from the context is rethrown through BKException, either with dealEx or
			// with dealBKEx depending on the ConfigUtil setting.
			if (ConfigUtil.isThrowOrigin()) {
				throw BKException.dealEx(e);
			} else {
				throw BKException.dealBKEx(e);
			}
		}
		return step.setResult(result);
	}

	@Override
	public Object visit(ASTFunOp node, Object data) throws ParseException {
		IExpStep step = stepFor(node);
		Object[] paras = new Object[node.jjtGetNumChildren()];
		for (int i = 0; i < paras.length; i++) {
			Object result = node.children[i].jjtAccept(this, data);
			if (result instanceof DelayExp) {
				DelayExp de = (DelayExp) result;
				ASTFunOp n = new ASTFunOp(0);
				n.text = node.text;
				n.children = new Node[paras.length];
				for (int j = 0; j < i; j++) {
					n.children[j] = DelayExp.toNode(paras[j]);
				}
				n.children[i] = de.node;
				for (int j = i + 1; j < paras.length; j++) {
					n.children[j] = node.children[j];
				}
				de.node = n;
				return de;
			}
			paras[i] = result;
		}
		if (node.jjtGetNumChildren() > 0) {
			notifyStepAfterParas(node);
		}
		Object result = null;
		try {
			// The node text is the function name, and all arguments have been fully evaluated by
			// this point, since any DelayExp returned earlier.
			String funName = node.getText();
			if (context instanceof IExpContext2) {
				result = ((IExpContext2) context).functionEval(funName, paras, this.dependence);
			} else {
				result = context.functionEval(funName, paras);
			}
		} catch (Throwable e) {
			if (ConfigUtil.isThrowOrigin()) {
				throw BKException.dealEx(e);
			} else {
				throw BKException.dealBKEx(e);
			}
		}
		return step.setResult(result);
	}

	private static boolean isDebugging() {

		// Both the new-designer flag and the current thread's debug state must hold.
		if (DataConstant.isNewDesigner && DebugThreadManager.instance.isInDebugThread()) {
			return true;
		}

		return false;
	}
}
