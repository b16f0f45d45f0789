/*
 * Debugger trace node for one expression evaluation. Each step command runs the base handling, and
 * then setStepTarget reads the thread's current evaluater, picks the node being stepped and stores
 * breakpoint conditions on the thread's StepController before notifying the thread. Selecting the
 * node shows the expression's stepping node in the expression debugger along with its variables,
 * which hold only the evaluation context.
 */
package com.vellelia.myerp.debug;

import com.vellelia.myerp.exp.ASTRoot;
import com.vellelia.myerp.exp.SimpleNode;
import com.vellelia.myerp.exp.debug.BreakPoints;
import com.vellelia.myerp.exp.debug.ExpEvaluaterDebug;
import com.vellelia.myerp.exp.debug.Expression;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.debug.ExpDebugger;

import java.util.HashMap;
import java.util.LinkedHashMap;

import unnamed.DebugTraceNode;
import unnamed.DebugTreePanel;
import unnamed.ExpressionCondition;
import unnamed.PerspectiveManager;
import unnamed.StepController;
import unnamed.VariablePanel;

public class DebugExpTraceNode extends DebugTraceNode {
	private Expression expression;

	private Object context;

	public DebugExpTraceNode(DebugThread debugThread, Expression oriExpression, Object context,
			StackTraceElement[] stackTrace) {
		super(debugThread, stackTrace);
		this.expression = oriExpression;
		this.context = context;
	}

	@Override
	public String toString() {
		return getText() + "\t\t" + super.toString();
	}

	/**
	 * Each step action calls the base version first and then sets breakpoints for the mode code
	 * listed at setStepTarget.
	 */
	@Override
	public void resume() {
		super.resume();
		this.setStepTarget(5);
	}

	@Override
	public void stepOver() {
		super.stepOver();
		this.setStepTarget(2);
	}

	@Override
	public void stepInto() {
		super.stepInto();
		this.setStepTarget(1);
	}

	@Override
	public void stepOut() {
		super.stepOut();
		this.setStepTarget(3);
	}

	@Override
	public boolean canResume() {
		return true;
	}

	@Override
	public boolean canStepOver() {
		return true;
	}

	@Override
	public boolean canStepInto() {
		return true;
	}

	@Override
	public boolean canStepOut() {
		return true;
	}

	@Override
	public boolean canDrop2Frame() {
		return false;
	}

	// stepMode: 5 继续执行, 1 单步进入, 2 单步跳过, 3 单步跳出
	private void setStepTarget(int stepMode) {
		BreakPoints bpts = BreakPoints.getInstance();
		DebugThread debugThread = this.debugThread;
		ExpEvaluaterDebug evaluater = debugThread.getCurrentEvaluater();
		// Resume (5) sets no breakpoints and goes straight to notifyUpdate; all other modes work
		// from the node being stepped.
		switch (stepMode) {
		case 5:
			break;
		default: {
			// This local shadows the field, so breakpoints use the evaluater's current expression
			// rather than the one this node was built with.
			Expression expression = evaluater.getEvaluatingExpression();
			SimpleNode evalingNode = expression.getStepingNode();
			if (evalingNode == null) {
				// When the expression has no stepping node, the node kept after parameter
				// evaluation is used.
				evalingNode = evaluater.getStepingNodeBreakAfterParasEval();
			}

			StepController debugState = debugThread.debugState;
			Expression evalingExp = evaluater.getEvaluatingExpressionParent();
			// Without a parent expression, the expression of the evaluater second from the top of
			// evaluaterStack is used; if none is found, currentExpression keeps its previous
			// value.
			if (evalingExp == null) {
				ExpEvaluaterDebug evaluaterParent = null;
				if (debugThread.evaluaterStack.size() > 1) {
					evaluaterParent = (ExpEvaluaterDebug) debugThread.evaluaterStack
							.get(debugThread.evaluaterStack.size() - 2);
				}
				if (evaluaterParent != null) {
					evalingExp = evaluaterParent.getEvaluatingExpression();
				}
			}
			if (evalingExp != null) {
				debugThread.debugState.currentExpression = evalingExp;
			}
			switch (stepMode) {
			// Step into adds no breakpoints.
			case 1:
				break;
			case 2: {
				// Step over sets A to the next sibling, B to the sibling after it if any, and C to
				// the parent. For example, for the 2nd of 3 children of P, A is the 3rd child, B
				// is left unchanged and C is P.
				if (evalingNode.jjtGetParent() != null) {
					SimpleNode target = (SimpleNode) evalingNode.jjtGetParent();
					SimpleNode next = BreakPoints.getNextSibling(evalingNode);
					if (next != null) {
						debugState.breakpointsA = new ExpressionCondition(expression.getTableKey(),
								expression.metaObject.getMetaName(), expression.metaObject.getKey(),
								expression.property, expression.text, Expression.getNodePath(next), true);
						SimpleNode next2 = BreakPoints.getNextSibling(next);
						if (next2 != null) {
							debugState.breakpointsB = new ExpressionCondition(expression.getTableKey(),
									expression.metaObject.getMetaName(), expression.metaObject.getKey(),
									expression.property, expression.text, Expression.getNodePath(next2), true);
						}
						debugState.breakpointsC = new ExpressionCondition(expression.getTableKey(),
								expression.metaObject.getMetaName(), expression.metaObject.getKey(), expression.property,
								expression.text, Expression.getNodePath(target), true);
						// This break is reached only when the node has both a parent and a next
						// sibling; otherwise control falls into step out.
						break;
					}
				}
			}
			// 没有下一个兄弟节点时按单步跳出处理
			case 3:
				// Step out stops at the parent, unless the parent is null or an ASTRoot, in which
				// case no breakpoint is set.
				if (evalingNode.jjtGetParent() != null && !(evalingNode.jjtGetParent() instanceof ASTRoot)) {
					SimpleNode target = (SimpleNode) evalingNode.jjtGetParent();
					debugState.breakpointsA = new ExpressionCondition(expression.getTableKey(),
							expression.metaObject.getMetaName(), expression.metaObject.getKey(), expression.property,
							expression.text, Expression.getNodePath(target), true);
				}
				break;
			}
			break;
		}
		}
		this.debugThread.notifyUpdate();
	}

	@Override
	public String getText() {
		return this.expression.toString();
	}

	@Override
	public void select() {
		// Nothing is shown when the expression has no stepping node; any failure while showing is
		// printed and not rethrown.
		if (this.expression.getStepingNode() != null) {
			try {
				// Both loading flags take the same value, which is true when the debug action pane
				// is selected.
				boolean keepParasAndMark = PerspectiveManager.instance.isPaneSelected(DebugTreePanel.getInstance()
						.getDebugAction());
				DesignerUtil.loadDocumentOrFormat("ExpressionDebugger", keepParasAndMark,
						keepParasAndMark);
				ExpDebugger.getInstance().showStep(this.expression,
						Expression.getNodePath(this.expression.getStepingNode()));
				VariablePanel.getInstance().showVariables(this);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void unSelect() {
		ExpDebugger.getInstance().reset();
	}

	@Override
	public HashMap getVariablesValues() {
		// LinkedHashMap keeps insertion order for display.
		HashMap values = new LinkedHashMap();
		values.put("Context", this.context);
		return values;
	}
}
