/*
 * Declares a facade for logging and call context. Info, debug, warn and error each come with and
 * without a Throwable, and recordCall takes two int counts and two long timestamps. The remaining
 * methods hand out a dispatcher and a context, and include two deprecated entry points.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.Ref;
import com.vellelia.myerp.common.midproxy.Env;

public interface IStub {
	public void testInfo(Object info);

	public void info(Object info, Throwable t);

	public void info(Object info);

	public void debug(Object info, Throwable t);

	public void debug(Object info);

	public void error(Object info, Throwable t);

	public void error(Object info);

	public void warn(Object info, Throwable t);

	public void warn(Object info);

	public void recordCall(int send, int receive, long callstart, long callend);

	public IDispatch getDispatch() throws Throwable;

	/**
	 * Takes an Env, whereas the deprecated getContext takes no argument.
	 */
	public IContext getRequestContext(Env env) throws Throwable;

	@Deprecated
	public IContext getContext() throws Throwable;

	@Deprecated
	public void loadLinkedTable(Ref<BillMetaLinkedTable> ref, String path, IFileResolver resolver) throws Throwable;
}
