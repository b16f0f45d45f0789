/*
 * Dispatches workflow UI expression functions by lower-cased name to handler objects kept in one
 * static map, and reports the registered names.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.billui.expdef.IBaseUIFunction;
import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;

import java.util.TreeMap;

import unnamed.QueryUIFunction;
import unnamed.DoQueryFunction;
import unnamed.ModalMultiFunction;
import unnamed.SetVariableFunction2;
import unnamed.WorkItemOpenFunction;

public class WorkflowUIFunction implements IBaseUIFunction {

	/**
	 * Shared by all instances; each construction puts the same five keys again, replacing the
	 * earlier handlers with ones bound to the newest instance.
	 */
	private static TreeMap functions = new TreeMap();

	public WorkflowUIFunction() {
		functions.put("openworkitemframe", new WorkItemOpenFunction(this));
		functions.put("dbquery", new QueryUIFunction(this));
		functions.put("dbqueryrowset", new DoQueryFunction(this));
		functions.put("showmulti", new ModalMultiFunction(this));
		functions.put("addvariable", new SetVariableFunction2(this));

	}

	@Override
	public Object eval(UIExpContext uiContext, String funcName, Object[] args) throws Throwable {

		// Lower-casing makes lookups case-insensitive; for example, "DBQuery" finds the "dbquery"
		// handler, and the handler receives the lower-cased name.
		funcName = funcName.toLowerCase();
		IBaseUIFunctionImpl function = (IBaseUIFunctionImpl) functions.get(funcName);
		if (function == null) {
			throw new RuntimeException("unkown function:" + funcName);
		} else {
			return function.eval(uiContext, funcName, args);
		}
	}

	@Override
	public String[] getNames() {
		String[] names = new String[functions.keySet().size()];
		// TreeMap keys come back in sorted order, so the names are listed alphabetically.
		functions.keySet().toArray(names);
		return names;
	}
}
