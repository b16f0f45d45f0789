/*
 * Gives IStub a do-nothing base: every logging method and recordCall ignores its arguments,
 * loadLinkedTable leaves the Ref untouched, and the dispatcher and both context getters return
 * null. A subclass overrides only what it needs, and callers of a getter that was not overridden
 * must handle null.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.Ref;
import com.vellelia.myerp.common.midproxy.Env;

/**
 * Declared abstract although every IStub method has a body here, so it cannot be instantiated
 * directly, yet a subclass is not forced to override anything.
 */
public abstract class  IStubAdapter implements IStub {
	public IStubAdapter() {
	}

	@Override
	public void testInfo(Object info) {
	}

	@Override
	public void info(Object info, Throwable t) {
	}

	@Override
	public void info(Object info) {
	}

	@Override
	public void debug(Object info, Throwable t) {
	}

	@Override
	public void debug(Object info) {
	}

	@Override
	public void error(Object info, Throwable t) {
	}

	@Override
	public void error(Object info) {
	}

	@Override
	public void warn(Object info, Throwable t) {
	}

	@Override
	public void warn(Object info) {
	}

	@Override
	public void recordCall(int send, int receive, long callstart, long callend) {
	}

	@Override
	public IDispatch getDispatch() throws Throwable {
		// Returns null rather than throwing, so callers must null-check the dispatcher.
		return null;
	}

	@Override
	public IContext getRequestContext(Env env) throws Throwable {
		return null;
	}

	@Override
	@Deprecated
	public IContext getContext() throws Throwable {
		return null;
	}

	@Override
	@Deprecated
	public void loadLinkedTable(Ref<BillMetaLinkedTable> ref, String path, IFileResolver resolver) throws Throwable {
	}
}
