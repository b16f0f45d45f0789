/*
 * Holds the still-unevaluated part of an expression as a parse node and registers it, together
 * with an evaluater, on an IEvalDelayExpWithExpEvaluater. As the DelayExp rises through the tree,
 * EvalVisitor replaces node, so node ends up covering the enclosing expression. setDelayExp pushes
 * at most once; setOverride pops both entries and allows the next push.
 */
package com.vellelia.myerp.exp;

public class DelayExp {

    public Node node;

    private IEvalDelayExpWithExpEvaluater evaluater;

    private ExpEvaluater expEvaluater;

    private boolean pushed = false;

    public DelayExp(IEvalDelayExpWithExpEvaluater evaluater, Object operand) {
        this(evaluater, toNode(operand));
    }

    /**
     * Numbers and other objects become string literals through toString, so 5 comes back as the
     * text "5".
     */
    public static Node toNode(Object operand) {
        if (operand == null) {
            return new ASTNullConstrant(0);
        }
        if (operand instanceof Boolean) {
            ASTBoolConstrant node = new ASTBoolConstrant(0);
            node.setText(operand.toString());
            return node;
        } else {
            ASTStrConstant node = new ASTStrConstant(0);
            node.setText(operand.toString());
            return node;
        }
    }

    public DelayExp(IEvalDelayExpWithExpEvaluater evaluater, Node node) {
        this.evaluater = evaluater;
        this.node = node;
    }

    public void setDelayExp() {
        if (!pushed) {
            this.evaluater.pushDelayExp(this.node);
            pushEvaluater(null);
        }
        pushed = true;
    }

    public void setDelayExp(ExpEvaluater evaluater) {
        if (!pushed) {
            this.evaluater.pushDelayExp(this.node);
            pushEvaluater(evaluater);
        }
        pushed = true;
    }
    
    private void pushEvaluater(ExpEvaluater evaluater) {
        // On a later push, an earlier evaluater that has parameters is used in place of the
        // argument.
        if (this.expEvaluater != null && this.expEvaluater.getAllParas() != null && this.expEvaluater.getAllParas().size() > 0) {
            this.evaluater.pushExpEvaluater(this.expEvaluater);
        } else {
            this.evaluater.pushExpEvaluater(evaluater);
            this.expEvaluater = evaluater;
        }
    }

    public void setOverride() {
        this.evaluater.popDelayExp();
        this.evaluater.popExpEvaluater();
        this.pushed = false;
    }
}
