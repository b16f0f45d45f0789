package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;

import java.rmi.Remote;

/**
 * Entry of the middle tier: runs a method of a middle tier class, either from a serialized request
 * (remote callers, RMI or socket) or from Java objects (in-process callers).
 */
public interface IDispatch extends Remote {

	/** Parses a serialized request, runs it and returns the serialized reply. */
	public byte[] dispatch(byte[] request) throws Throwable;

	public Object dispatch(IContext context, MidClassName className, MidMethodName methodName, Object[] paras)
			throws Throwable;

	/** As above, through the dispatcher implementation named midDispatchName. */
	public Object dispatch(IContext context, MidClassName className, MidMethodName methodName,
			String midDispatchName, Object[] paras) throws Throwable;
}
