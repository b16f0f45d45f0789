/*
 * Evaluates expression strings by parsing them into an AST and visiting it with EvalVisitor2, and
 * also serves as the context for the visitor's per-node debug hooks. In new-designer mode,
 * evaluate pushes an Expression onto this object's stack and onto the debug thread's evaluator and
 * trace stacks, then pops them in finally, so getStep and getStepAfterParasEval can peek at the
 * innermost expression. getStep records the node as stepping, asks BreakPoints whether to break,
 * and if so updates the debugger UI and suspends the thread. The IExpStep it returns stores the
 * node's value and pops the node again. The typed helpers convert evaluate's result with
 * VariantConvertor.
 */
package com.vellelia.myerp.exp.debug;

import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.debug.DebugExpTraceNode;
import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.exp.ASTRoot;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.EvalVisitor2;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.ExpEvaluater;
import com.vellelia.myerp.exp.ParserVisitor;
import com.vellelia.myerp.exp.SimpleNode;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.EProperty;
import com.vellelia.myerp.uicontroldesign.debug.ExpDebugger;

import java.util.Stack;

import unnamed.VariablePanel;

public abstract class ExpEvaluaterDebug extends ExpEvaluater implements
		IExpContext3 {

	/**
	 * The innermost expression being evaluated is on top, and nested evaluations push deeper; the
	 * stack is created on the first push.
	 */
	private Stack<Expression> evaluatingExpression = null;

	public Expression getEvaluatingExpression() {

		if (evaluatingExpression != null && !evaluatingExpression.isEmpty()) {
			return evaluatingExpression.peek();
		}

		return null;
	}

	/**
	 * The parent is the entry just below the top, so null is returned when fewer than two
	 * expressions are active.
	 */
	public Expression getEvaluatingExpressionParent() {

		if (evaluatingExpression != null && evaluatingExpression.size() > 1) {
			return evaluatingExpression.get(evaluatingExpression.size() - 2);
		}

		return null;
	}

	/**
	 * This is non-null only while the thread is suspended at a post-parameter break, so the UI can
	 * tell which node is paused there.
	 */
	private SimpleNode stepingNodeBreakAfterParasEval = null;

	public SimpleNode getStepingNodeBreakAfterParasEval() {
		return stepingNodeBreakAfterParasEval;
	}

	/**
	 * This needs a non-empty expression stack, which means it must be called during evaluate.
	 */
	@Override
	public void getStepAfterParasEval(SimpleNode node) throws Throwable {
		Expression expression = evaluatingExpression.peek();

		if (expression.getStepingNode() != node) {

		}

		final String nodePath = Expression.getNodePath(node);

		if (BreakPoints.getInstance().isStepAfterParasEval(expression, nodePath)) {

			stepingNodeBreakAfterParasEval = node;
			ExpDebugger.getInstance().showStep(expression, nodePath);
			DebugThreadManager.instance.getDebugThread().suspendThread();
			stepingNodeBreakAfterParasEval = null;
		}
	}

	public abstract Object getDebugContext();

	/**
	 * Returns null for an expression with no metaObject, so no stepping node is pushed. Otherwise
	 * the pushed node is popped by setResult, so every non-null step must get exactly one
	 * setResult to keep steppingNodes balanced.
	 */
	@Override
	public IExpStep getStep(SimpleNode node) throws Throwable {
		final Expression expression = evaluatingExpression.peek();

		if (expression.metaObject == null) {

			return null;
		}

		final String nodePath = Expression.getNodePath(node);

		try {
			expression.pushStepingNode(node);

			if (BreakPoints.getInstance().isStep(expression, nodePath)) {
				expression.isDebug = true;
				final DebugThread debugThread = DebugThreadManager.instance
						.getDebugThread();
				// The UI update is posted to the dispatch thread, while the evaluating thread
				// blocks in suspendThread below until it is resumed.
				DesignerUtil.runInDispatchThread(new Runnable() {

					@Override
					public void run() {
						try {
							ExpDebugger.getInstance().showStep(expression,
									nodePath);
							VariablePanel.getInstance().showVariables(
									debugThread.peekTrace());
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				});

				debugThread.suspendThread();
			}

			return new IExpStep() {
				@Override
				public Object setResult(Object result) {
					// Values are keyed by node path, so a node evaluated again overwrites its
					// earlier value.
					expression.varValues.put(nodePath, result);

					SimpleNode lastStepingNode = (SimpleNode) expression.steppingNodes.pop();

					// isDebug is set once a break occurs in this expression, so results are sent
					// to the debugger from then on.
					if (expression.isDebug) {
						try {
							ExpDebugger.getInstance().setNodeValue(expression,
									nodePath, result);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}

					return result;
				}
			};
		} finally {

		}
	}

	public Object evaluate(KeyPairObject meta, EProperty text, String expStr,
			String errtip) throws Throwable {
		DebugUtil.debugLogger("expEval:" + expStr);
		return this.evaluate(meta, text, expStr, errtip, null);
	}

	public String evaluateString(KeyPairObject meta, EProperty text,
			String formula, String errtip) throws Throwable {
		return VariantConvertor.toString(this.evaluate(meta, text, formula,
				errtip, null));
	}

	/**
	 * The caller's stack trace is stored with the trace node so the debugger can show where the
	 * evaluation came from.
	 */
	public void pushExpression(KeyPairObject meta, EProperty text,
			String expStr, StackTraceElement[] trace) {
		if (evaluatingExpression == null) {
			evaluatingExpression = new Stack<Expression>();
		}

		Expression exp =

		new Expression(meta, text, expStr);

		evaluatingExpression.push(exp);

		DebugThread debugThread = DebugThreadManager.instance.getDebugThread();
		if (debugThread != null) {
			debugThread.pushDebugingEvaluater(this);
			debugThread.pushTrace(new DebugExpTraceNode(debugThread, exp,
					getDebugContext(), trace));
		}
	}

	public void popExpression(Object result) {
		evaluatingExpression.pop();

		DebugThread debugThread = DebugThreadManager.instance.getDebugThread();
		if (debugThread != null) {
			debugThread.popDebugingEvaluater();

			// The trace receives the result's string form, and a null result stays null.
			debugThread.popTrace(result == null ? null : result.toString());
		}

	}

	public Object evaluate(KeyPairObject meta, EProperty property, String expStr, String errtip,
			IDependence dependence) throws Throwable {
		// Blank input returns "" without parsing or pushing an expression, so no pop is needed.
		if (StringUtil.isBlankOrNull(expStr)) {
			return "";
		}

		if (DataConstant.isNewDesigner) {
			RuntimeException e = new RuntimeException();
			pushExpression(meta, property, expStr, e.getStackTrace());
		}

		Object result = null;
		try {

			try {
				ASTRoot root = Exp.getInstance().parse(expStr);

				ParserVisitor visitor = new EvalVisitor2(this, dependence);
				result = root.jjtAccept(visitor, this);
				if (result instanceof DelayExp) {
					DelayExp exp = (DelayExp) result;
					// A deferred result is given this evaluator so it can be computed later.
					exp.setDelayExp(this);
				}
				return result;
			} catch (Throwable e) {
				// Outside STARTWITHAPP, the original throwable is rethrown unchanged. Otherwise it
				// is wrapped in a BKException whose message is built from errtip and expStr, and
				// it is logged only outside the new designer.
				if (!DataConstant.STARTWITHAPP)
					throw e;

				if (!DataConstant.isNewDesigner)

					DebugUtil.error(e);
				throw new BKException(errtip + ",表达式" + expStr
						+ "计算错误", e);
			}
		} finally {

			// This pops even on failure, matching the push above; result is then still null.
			if (DataConstant.isNewDesigner) {
				popExpression(result);
			}
		}
	}

	public int getInt(KeyPairObject meta, EProperty property, String str)
			throws Throwable {
		// For a formula, the first character is dropped before evaluating; any other string is
		// converted as a literal.
		if (BillNormal.IsFormula(str)) {
			Object obj = this
					.evaluate(meta, property, str.substring(1), null);
			return VariantConvertor.toInt(obj);
		} else
			return VariantConvertor.toInt(str);
	}

	public int evaluateInt(KeyPairObject meta, EProperty property, String expStr)
			throws Throwable {
		Object result = this.evaluate(meta, property, expStr, null);
		return VariantConvertor.toInt(result);
	}

	public boolean evaluateBoolean(KeyPairObject meta, EProperty property,
			String expStr) throws Throwable {
		Object result = this.evaluate(meta, property, expStr, null);
		return VariantConvertor.toBoolean(result);
	}

	public String getString(KeyPairObject meta, EProperty property, String str)
			throws Throwable {
		// A string that is not a formula is returned unchanged; a formula is evaluated without its
		// first character.
		if (BillNormal.IsFormula(str)) {
			Object obj = this
					.evaluate(meta, property, str.substring(1), null);
			return VariantConvertor.toString(obj);
		} else
			return str;
	}
}
