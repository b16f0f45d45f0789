package com.vellelia.myerp.exp;

/**
 * Keeps the stack of subtrees whose evaluation is postponed.
 */
public interface IEvalDelayExp {

	/**
	 * A null node clears the stack.
	 */
	void pushDelayExp(Node delayExpNode);

	Node popDelayExp();

	void clearAllDelayExps();
}
