/*
 * Expression evaluator for text-import scripts, bound to a TxtStock that supplies the bill
 * document, the viewer and the current text line. functionEval resolves a name in this order: the
 * para function, the document's ExpFunction, the shared text functions registered from
 * BillTxtFunction, then the common expression context. The text-function map is static and filled
 * on first construction. newContext creates a fresh evaluator on the same stock that carries the
 * given parameters, and clear drops the stock.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.ExpEvaluater;
import com.vellelia.myerp.exp.IExpContext;
import com.vellelia.myerp.om.CommonExpContext;
import com.vellelia.myerp.om.ExpFunction;

public class BillTxtExp extends ExpEvaluater implements IExpEvaluate{
	
	private TxtStock stock = null;
	/**
	 * Re-read from BillUIExp on every construction and shared by all instances.
	 */
	private static CommonExpContext commonExpContext = null;
	private static HashMapKeyIgnoreCase<ITxtFunction> txtFunctions=null;
	public BillTxtExp(TxtStock stock) throws Throwable{
		this.stock=stock;
		// Without a stock there is no document, so expFunction stays unset and document functions
		// are skipped in functionEval.
		if(this.stock!=null){
			BillMetaLinkedTable metaTable = this.stock.getBillDoc().getMetaTable();
			this.expFunction = new ExpFunction(metaTable);			
		}
		commonExpContext=BillUIExp.getCommonExpContext();
		if(txtFunctions==null)
			registerTxtFunctions();		
	}

	public IExpContext newContext(HashMapKeyIgnoreCase<Object> expFunctionParas) {
		try {
			BillTxtExp result = new BillTxtExp(this.stock);
			result.expFunctionParas = expFunctionParas;
			return result;
		}catch(Throwable ex){
			throw BKException.dealEx(ex);
		}
	}
	
	protected static void registerTxtFunctions() {
		assert txtFunctions == null;

		txtFunctions = new HashMapKeyIgnoreCase<ITxtFunction>();
		
		registerFunction(new BillTxtFunction());				
	}
	
	/**
	 * Every name is stored lower-cased to match the lower-cased lookup in functionEval; a later
	 * function with the same name replaces an earlier one.
	 */
	private static void registerFunction(ITxtFunction function) {
		if (function.getNames() != null){
			for(String name:function.getNames()){
				txtFunctions.put(name.toLowerCase(), function);
			}
			
		}
	}	
	
	@Override
	@Deprecated
	public Object functionEval(String name, Object[] paras) {
		try{	
			if(isParaFunction(name)){
				return this.getPara(VariantConvertor.toString(paras[0]));
			}
			if(this.expFunction!=null && this.expFunction.hasFunction(name)){
				return this.expFunction.functionEval(this, name, paras,null);
			}
			if(txtFunctions!=null && txtFunctions.containsKey(name.toLowerCase())) {
				return txtFunctions.get(name.toLowerCase()).eval(this.stock, name, paras);
			}
			// When commonExpContext is set it answers every remaining name, with a null document
			// if there is no stock; the BillUIExp fallback and the final true are reached only
			// when it is null.
			if(commonExpContext!=null){
				BillDocument doc = null;
				if(this.stock!=null)
					doc=this.stock.getBillDoc();
				return commonExpContext.functionEval(doc, name, paras);
			}
			else {
				if(this.stock.getIBillViewer() instanceof BillViewer)
					return new BillUIExp((BillViewer)this.stock.getIBillViewer()).functionEval(name,paras);
			}		
			return true;
		} catch(Throwable ex){
			 throw BKException.dealEx(ex);
		}
	}

	@Override
	public final Object evaluate(String exp, String des) throws Throwable {
		// Evaluates through the shared Exp instance with this object as the expression context.
		Object ret =  Exp.getInstance().eval(this, exp);
		return ret;
	}
	
	@Override
	public void clear(){
		super.clear();
		stock=null;
	}
}
