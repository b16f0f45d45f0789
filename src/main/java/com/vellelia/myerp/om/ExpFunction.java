/*
 * Resolves and runs custom functions whose formula text is defined in metadata. A name is looked
 * up first in the bill table's own function definitions, then in the metadata-wide collection.
 * Evaluation binds the formula's declared parameter names to the call's arguments and evaluates
 * the formula in a nested context. Dependency parsing binds the same names to the argument AST
 * nodes instead. The metadata and its formula collection are cached in static fields shared by all
 * instances.
 */
package com.vellelia.myerp.om;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaExpFormulaCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.globalformula.ParseDependVisitor;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.ASTRoot;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.IExpContext;
import com.vellelia.myerp.exp.debug.ExpEvaluaterDebug;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.IFunctionParseDepend;
import com.vellelia.myerp.exp.dependence.IParseExpDepend;
import com.vellelia.myerp.exp.dependence.ParsedExp;

/**
 * 用于管理元数据配置的自定义函数解析与执行
 * 
 *
 */
public class ExpFunction implements IFunctionParseDepend {
	private static BillMetaData metaData = null;			// 元数据
	/**
	 * This cache is replaced whenever a different BillMetaData is passed to init. An instance
	 * built with a null table uses whatever was cached last.
	 */
	private static BillMetaExpFormulaCollection expFormulas = null;
															// 与元数据关联，当元数据更新时自动刷新
	private BillMetaLinkedTable metaTable = null;
	public ExpFunction(BillMetaLinkedTable metaTable) {
		super();
		init(metaTable);
		this.metaTable = metaTable;
	}
	
	/**
	 * A null table leaves the static cache unchanged.
	 */
	private static void init(BillMetaLinkedTable metaTable) {
		if (metaTable != null) {
			init(metaTable.getParentMetaData());
		}
	}
	
	private static void init(BillMetaData meta) {
		assert(meta != null);
		if (metaData == null || !metaData.equals(meta)) {
			metaData = meta;
			expFormulas = meta.getExpFormulaCollection();
		}
	}
	
	/**
	 * Table-level definitions shadow global ones with the same name.
	 */
	private static BillMetaExpFormula getExpFormula(BillMetaLinkedTable metaTable, String functionName) {
		if (metaTable != null && metaTable.expFunctions != null) {	// 单据表中定义的函数优先
			if (metaTable.expFunctions.exists(functionName)) {
				return metaTable.expFunctions.Item(functionName);
			}
		}
		// Refreshes the cache from this table's metadata before the global lookup.
		init(metaTable);
		if (expFormulas != null && expFormulas.exists(functionName)) {
			return expFormulas.Item(functionName);
		} else {
			return null;
		}
	}
	
	public boolean hasFunction(String functionName) {
		if (this.getExpFormula(metaTable, functionName) != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public Object functionEval(IExpContext context, String functionName, Object[] para, IDependence dependence) throws Throwable {
		assert(metaTable != null);
		assert(hasFunction(functionName) == true);
		try {
			BillMetaExpFormula expFormula = getExpFormula(metaTable, functionName);
			HashMapKeyIgnoreCase<Object> expFunctionParas = null;
			// Arguments bind to the declared names by position, for example paras [a, b] called
			// with (1, 2) gives {a=1, b=2}. A formula with no parameters gets a null map.
			if (expFormula.getPara().length > 0) {
				assert(expFormula.getPara().length == para.length);
				expFunctionParas = new HashMapKeyIgnoreCase<Object>();
				for(int i=0; i<para.length; i++) {
					expFunctionParas.put(expFormula.getPara()[i], para[i]);	
				}
			}
			Exp exp = Exp.getInstance();
			// The nested context resolves these names, so a parameter shadows nothing in the
			// caller's context.
			IExpContext newContext = context.newContext(expFunctionParas); 
			Object result = null;
			
			// A debugging evaluator is given the formula object and the dependency collector so it
			// can trace the call.
			if (newContext instanceof ExpEvaluaterDebug) {
				result = ((ExpEvaluaterDebug)newContext).evaluate(expFormula, EControlProperty.epFormula, expFormula.Formula, "", dependence);
			}
			else {
				result = exp.eval(newContext, expFormula.Formula);
			}
			if (result instanceof DelayExp) {
				((DelayExp) result).setOverride();
			}
			return result;
		} catch (Throwable e) {
			throw e;
		}
	}
	
	@Override  // 解析公式中的依赖关系
	public void parseDepend(String functionName, ASTFunOp node, IParseExpDepend globalExpProcess) throws Throwable {
		BillMetaExpFormula expFormula = getExpFormula(metaTable, functionName);
		HashMapKeyIgnoreCase<Object> expFunctionParas = null;
		if (expFormula.getPara().length > 0) {
			// Each declared parameter is bound to the matching argument subtree, so a parameter
			// reference inside the formula is tracked as the caller's argument expression.
			int nodeChildrenCount = node.jjtGetNumChildren();
			assert(expFormula.getPara().length == nodeChildrenCount);
			expFunctionParas = new HashMapKeyIgnoreCase<Object>();
			for (int i=0; i< nodeChildrenCount; i++) {
				expFunctionParas.put(expFormula.getPara()[i], node.jjtGetChild(i));
			}
		}
		
		ParsedExp parsedExp = globalExpProcess.getParsedExp();
		ASTRoot root = parsedExp.getFormulaRoot(node, expFormula.Formula);
		
		// The push and pop must stay paired so that nested custom-function calls see their own
		// parameter bindings.
		globalExpProcess.pushExpFunctionParas(expFunctionParas);
		root.jjtAccept(new ParseDependVisitor(), globalExpProcess);
		globalExpProcess.popExpFunctionParas();
	}
}
