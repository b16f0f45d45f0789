package com.vellelia.myerp.exp.debug;

/**
 * One evaluation step; setResult records the value of the node and returns the value to use.
 */
public interface IExpStep {

	Object setResult(Object result);
}
