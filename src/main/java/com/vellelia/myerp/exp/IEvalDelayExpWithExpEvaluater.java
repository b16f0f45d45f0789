package com.vellelia.myerp.exp;

/**
 * put/pop ExpEvaluater add/clear allExpEvaluators; from outside to inside
 * expEvaluater put in; from inside to outside expEvaluater pop out;
 */
public interface IEvalDelayExpWithExpEvaluater extends IEvalDelayExp {

	public void pushExpEvaluater(ExpEvaluater expEvaluater);

	public ExpEvaluater popExpEvaluater();

	/**
	 * Removes every evaluator pushed so far, not only the innermost one.
	 */
	public void clearAllExpEvaluater();
}
