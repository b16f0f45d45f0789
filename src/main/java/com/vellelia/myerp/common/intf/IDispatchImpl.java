package com.vellelia.myerp.common.intf;

/**
 * A pluggable dispatcher of middle tier methods, named by class in a request: it runs method
 * methodName of the module className.
 */
public interface IDispatchImpl {

	public Object dispatch(IContext context, String className, String methodName, Object[] params) throws Throwable;
}
