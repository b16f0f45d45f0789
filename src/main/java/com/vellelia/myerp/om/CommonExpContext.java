/*
 * Evaluates expressions in which a function call is resolved in a fixed order: the parameter
 * function, then formulas defined in metadata (through ExpFunction), then a shared registry of
 * common function objects. The registry is static and is filled lazily under the class lock.
 * Classes named in the metadata are loaded once, the first time any constructor is given metadata,
 * and a fixed set of built-in function classes is loaded once. newContext creates a nested context
 * for a metadata formula's parameters and keeps the same document, so document-level functions
 * still resolve inside custom formulas.
 */
package com.vellelia.myerp.om;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.com.web.WebFormula;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.ExpEvaluater;
import com.vellelia.myerp.exp.IExpContext;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.IFunctionParseDepend;
import com.vellelia.myerp.exp.dependence.IParseExpDepend;
import com.vellelia.myerp.om.BillOmEx.BillOmExFormula;
import com.vellelia.myerp.om.BillOmLib.BillDocFunction;

/**
 * @desc 公式上下文, 也包含了单据函数。
 *
 */
public class CommonExpContext extends ExpEvaluater implements IFunctionParseDepend {
	/**
	 * Keys are lower-cased names, shared by every instance. A later registration of the same name
	 * replaces the earlier one, so which class wins depends on whether the metadata load or the
	 * fixed load ran first.
	 */
	private static HashMapKeyIgnoreCase<ICommonFunction> functions = null;	// 公用可用函数
	private static boolean isLoadFunctionInMetaData = false;	// 从MetaData中加载过
	private static boolean isLoadFunctionFixed = false;			// 固定加载的公用公式
	//
	private BillDocument doc = null;		// 非null时表示处理单据级公用函数。
										    // 取值时, 单据级公用函数先从单据中查找，如果找不到则按公用可加载函数定义
	public CommonExpContext() {
		super();				
		//
		registerFunction((BillMetaData)null);
		expFunction = new ExpFunction(null); // 不关联单据表
	}

	/**
	 * doc must be non-null; its metadata drives both the function registration and the formula
	 * lookup.
	 */
	public CommonExpContext(BillDocument doc) {
		super();
		
		registerFunction(doc.getParentMetaData());
		this.doc = doc;
		expFunction = new ExpFunction(doc.getMetaTable());
	}

	/**
	 * Registers the metadata-named functions but binds no document and no bill table.
	 */
	public CommonExpContext(BillMetaData meta) {
		super();
		
		registerFunction(meta);
		expFunction = new ExpFunction(null); // 不关联单据表
	}

	@Override
	public IExpContext newContext(HashMapKeyIgnoreCase<Object> expFunctionParas) {
		CommonExpContext result = null;
		// Keeps the document, so functions evaluated inside a custom formula see the same bill.
		if (doc != null) {
			result = new CommonExpContext(doc);
		} else {
			result = new CommonExpContext();	
		}
		// These are the formula parameters that the nested context resolves by name.
		result.expFunctionParas = expFunctionParas;
		return result;
	}
	
	// 根据元数据中的配置, 初始化公用函数类
	private static void registerFunction(BillMetaData meta) {
		// The outer check skips the lock on the common path, and the inner check stops two threads
		// from loading twice.
		if(meta != null && isLoadFunctionInMetaData == false) {
			synchronized(CommonExpContext.class) { 
				if(isLoadFunctionInMetaData == false) {
					if(functions == null) {
						functions = new HashMapKeyIgnoreCase<ICommonFunction>();
					}
					// A semicolon-separated list of class names relative to com.vellelia.myerp.om.
					// Blank entries are skipped.
					String sExtendFormula = meta.MetaFormulaProgID.GetFormulaProgID("BillDocument");		
					for(String className:sExtendFormula.split(";")) {
						if (StringUtil.isBlankOrNull(className)) {
							continue;
						}
						Object instance = null;
						try {
							DebugUtil.debug("register ComFunction 2:" + className);
							// Class names are resolved under the com.vellelia.myerp.om package. A
							// failed load or instantiation is logged, and instance stays null, so
							// the instanceof test below skips that entry.
							Class cls = Class.forName("com.vellelia.myerp.om." + className);	
							instance = cls.newInstance();
						} catch (Throwable e) {
							DebugUtil.error("register CommonFunction:" + className + " error", e);
						}
						if (!(instance instanceof ICommonFunction)) {
							continue;
						}
						DebugUtil.debug("register CommonFunction:" + className);
						assert(instance instanceof ICommonFunction);
						ICommonFunction function = (ICommonFunction) instance;
						registerFunction(function);
					}
					// The flag is set even when some entries failed, so failed classes are not
					// retried.
					isLoadFunctionInMetaData = true;
				}
			}
		}
		// Runs on every construction whether or not metadata was given, so the built-in functions
		// are always present.
		if(isLoadFunctionFixed == false) {
			synchronized(CommonExpContext.class) { 
				if(isLoadFunctionFixed == false) {			
					if(functions == null) {
						functions = new HashMapKeyIgnoreCase<ICommonFunction>();
					}
					registerFunction(new BillDocFunction());
					registerFunction(new BillOmExFormula());
					registerFunction(new MetaTableFunction());
					registerFunction(new WebFormula());
					isLoadFunctionFixed = true;
				}
			}
		}
	}
	
	// 注册公用函数类
	private static void registerFunction(ICommonFunction function) {
		// Every non-empty name maps to the same function object, for example "Now" from
		// MetaTableFunction becomes key "now".
		if (function.getNames() != null) {
			DebugUtil.debug("register CommonFunction:" + StringUtil.join(function.getNames(), ","));
			for(String name : function.getNames()) {
				if (name.length() > 0) {
					String key = name.toLowerCase();
					functions.put(key, function);
				}
			}
		}
	}

	public Object functionEval(BillDocument doc, String name, Object[] paras) throws Throwable {
		return functionEval(doc, name, paras, null);
	}

	/**
	 * 带依赖项的调用
	 */
	public Object functionEval(BillDocument doc, String name, Object[] paras, IDependence dependItems) throws Throwable {
		// The parameter function returns the value of the parameter named by its first argument.
		if (this.isParaFunction(name)) {
			return this.getPara(VariantConvertor.toString(paras[0]));
		} else if (this.expFunction.hasFunction(name)) {
			return this.expFunction.functionEval(this, name, paras, dependItems);
		} else if (this.functions.containsKey(name.toLowerCase())) {
			ICommonFunction commonFunction = this.functions.get(name.toLowerCase());
			if (commonFunction instanceof ICommonFunction2) {
				ICommonFunction2 commonFunction2 = (ICommonFunction2)commonFunction;
				return commonFunction2.eval(doc, name, paras, dependItems);
			} else {
				return commonFunction.eval(doc, name, paras);
			}
		} else {
			// An unknown function is logged and evaluates to true instead of throwing.
			DebugUtil.error("Function " + name + " NOT IMPL!");

			return true;
		}
	}
	
	@Override
	public void parseDepend(String name, ASTFunOp node, IParseExpDepend globalExpProcess) throws Throwable {
		// The parameter function adds no dependencies. For any other known name, flow continues to
		// the registry check below, so a registry function that implements IFunctionParseDepend
		// can report its own dependencies.
		if (this.isParaFunction(name)) {
		} else if (this.expFunction != null && this.expFunction.hasFunction(name)) {
			this.expFunction.parseDepend(name, node, globalExpProcess);
			
		} else if (this.functions.containsKey(name.toLowerCase())) {
		} else {
			DebugUtil.error("Function " + name + " NOT IMPL!");
			return;
		}
		
		ICommonFunction function = this.functions.get(name.toLowerCase());
		if (function instanceof IFunctionParseDepend) {
			((IFunctionParseDepend) function).parseDepend(name, node, globalExpProcess);
		}
	}
	
	@Override
	@Deprecated // 用 functionEval(BillDocument doc, String name, Object[] paras) 替代
	public final Object functionEval(String name, Object[] paras) throws Throwable {
		return functionEval(this.doc, name, paras);
	}

	@Override
	public final Object evaluate(String exp, String des) throws Throwable {
		// A null result is turned into true, the same default as an unknown function.
		Object ret = Exp.getInstance().eval(this, exp);
		return ret==null? true : ret;
	}

	@Override
	public boolean existPara(String name) {
		return false;
	}

	@Override
	public void clear() {
		super.clear();
		// After clear, newContext builds document-less contexts.
		this.doc = null;
	}
}
