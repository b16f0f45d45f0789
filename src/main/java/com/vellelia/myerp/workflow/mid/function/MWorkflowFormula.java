/*
 * Evaluates workflow formula expressions through the bill context's expression engine, with
 * workflow functions registered under a static flag. The constructor keeps the execution context
 * and, while that flag is unset, registers the built-in WorkflowMidFunction and each function
 * class listed in the bill metadata's workflow setting with MBillFormula. evaluate puts this
 * workflow context in as the bill context's extend context for one evaluation, so registered
 * functions can reach it, and then puts the previous value back. The boolean and string variants
 * convert the result of evaluate.
 */
package com.vellelia.myerp.workflow.mid.function;

import com.vellelia.myerp.billmeta.BillMetaWorkflowFunExtendItem;
import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;
import com.vellelia.myerp.mid.BillMidLib.MBillFormula;
import com.vellelia.myerp.mid.IWorkflowMidFunction;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

/**
 * 工作流公式求值
 * 
 */
public class MWorkflowFormula {
	private MWorkflowExecContext _context = null;
	/**
	 * Static, so only the first constructed instance registers functions. Later instances skip
	 * registration even when their bill metadata lists other extension classes.
	 */
	public static boolean _initialized = false;

	public MWorkflowFormula(MWorkflowExecContext mwfec) throws Throwable {
		this._context = mwfec;
		__init(mwfec);
	}

	private void __init(MWorkflowExecContext context) throws Throwable {
		if (!_initialized) {
			registerMidFunctions(context);
			// Set only after registration returns normally, so if it throws, the next construction
			// tries again.
			_initialized = true;
		}
	}

	private static void registerMidFunctions(MWorkflowExecContext context) throws Throwable {
		registerFunction(new WorkflowMidFunction(), context);

		BillMetaWorkflowSetting workflowSetting = context.getMidBillContext().getBillMetaData().getWorkflowSetting();
		for (BillMetaWorkflowFunExtendItem extendItem : workflowSetting.FuncExtends.Elements) {
			Object newFuncInst = null;
			try {
				// Extension classes are loaded through MidInvokeDynamicMethod's class loader. A
				// class that fails to load is logged and skipped, and the loop goes on to the next
				// one.
				newFuncInst = RttiUtil.instance(extendItem.ImplClass, MidInvokeDynamicMethod.getClassLoader());
			} catch (Exception e) {
				DebugUtil.error(extendItem.ImplClass + "加载失败", e);
			}

			// An instance that does not implement IWorkflowMidFunction is dropped without a
			// message.
			if (newFuncInst != null && newFuncInst instanceof IWorkflowMidFunction) {
				IWorkflowMidFunction workflowMidFunction = (IWorkflowMidFunction) newFuncInst;
				registerFunction(workflowMidFunction, context);
			}
		}
	}

	public static void registerFunction(IWorkflowMidFunction fun, MWorkflowExecContext context) throws Throwable {
		MBillFormula.registerFunction(fun);
	}

	public final Object evaluate(String context, String pos) throws Throwable {
		// The current extend context is saved so that it can be put back after evaluation.
		Object ec = _context.getMidBillContext().getExtendContext();
		_context.getMidBillContext().setExtendContext(_context);

		Object ret = _context.getMidBillContext().getMidExp().evaluate(context, pos);

		_context.getMidBillContext().setExtendContext(ec);
		return ret;
	}

	public boolean evaluateBoolean(String c, String p) throws Throwable {
		Object ret = evaluate(c, "check boolean");
		Boolean b = VariantConvertor.toBoolean(ret);
		
		return b;
	}

	public String evaluateString(String c, String p) throws Throwable {
		Object ret = evaluate(c, p);
		return VariantConvertor.toString(ret);
	}

}
