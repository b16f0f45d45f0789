/*
 * Base dispatcher for a set of named workflow functions. A subclass overrides registerImpl to fill
 * a name-to-implementation map through registerImplClass. eval then routes each call by the
 * lower-cased name, and the IWorkflowContext overload casts its context to MWorkflowExecContext.
 */
package com.vellelia.myerp.workflow.mid.function;

import com.vellelia.myerp.mid.BillMidLib.IWorkflowContext;
import com.vellelia.myerp.mid.IWorkflowMidFunction;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.util.TreeMap;

/**
 * 方法调用
 *
 */
public class WorkflowMidBaseFunction implements IWorkflowMidFunction {
	private TreeMap implementations = new TreeMap();

	public WorkflowMidBaseFunction() {
		// 第一步,先注册好所有的类
		registerImpl();
	}

	/**
	 * Empty here and called from the base constructor, so an override runs before the subclass's
	 * own field initializers.
	 */
	public void registerImpl() {
	}

	/**
	 * Register names in lower case. eval lower-cases the requested name before lookup, so a key
	 * with capitals is never found.
	 */
	public void registerImplClass(String name, IWorkflowMidFunctionImpl impl) {
		implementations.put(name, impl);
	}

	public Object eval(MWorkflowExecContext context, String name, Object[] args) throws Throwable {
		String impl = name.toLowerCase();
		IWorkflowMidFunctionImpl ex = (IWorkflowMidFunctionImpl) implementations.get(impl);
		if (ex == null)
			throw new RuntimeException("unkown function:" + impl);
		return ex.eval(context, impl, args);
	}

	@Override
	public String[] getNames() {
		return (String[]) implementations.keySet().toArray(new String[0]);
	}

	@Override
	public Object eval(IWorkflowContext context, String name, Object[] args) throws Throwable {
		return eval((MWorkflowExecContext) context, name, args);
	}
}
