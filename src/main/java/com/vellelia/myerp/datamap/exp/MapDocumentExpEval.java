/*
 * Evaluates expressions in a shared bill context against one fixed bill document, which is the
 * context's current document only while each call runs. evaluateBoolean converts the same result
 * with TypeConvert.getBoolean. Both methods rethrow any failure unchanged.
 */
package com.vellelia.myerp.datamap.exp;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.exp.ParseException;
import com.vellelia.myerp.exp.TypeConvert;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class MapDocumentExpEval implements IMapExpEval{
	public MBillContext billContext = null;
	private BillDocument billDoc = null;
	
	public MapDocumentExpEval(MBillContext billContext, BillDocument billDoc) {
		this.billDoc= billDoc;
		this.billContext = billContext;
		
	}

	@Override
	public Object evaluate(String similarPath, String expression) {
		try {
			// The context's current document is swapped out and then put back, so afterwards the
			// caller still sees its own document, even when the evaluation throws.
			BillDocument currBillDoc = billContext.getBillDoc();
			billContext.setBillDoc(this.billDoc);
			Object rntObj;
			try {
				rntObj = billContext.evaluate(similarPath,expression);
			} finally {
				billContext.setBillDoc(currBillDoc);
			}
			return rntObj;
		} catch (Throwable e) {
			// Rethrows the original throwable as it is, checked exceptions included, instead of
			// wrapping it.
			throw sneakyThrow(e);
		}
	}
	
	@Override
	public boolean evaluateBoolean(String similarPath, String expression) throws ParseException {
		try {
			BillDocument currBillDoc = billContext.getBillDoc();
			billContext.setBillDoc(this.billDoc);
			Object rntObj;
			try {
				rntObj = billContext.evaluate(similarPath,expression);
			} finally {
				billContext.setBillDoc(currBillDoc);
			}
			
			// The conversion runs after the caller's document is restored, so a conversion failure
			// also leaves the context as it was.
			return TypeConvert.getBoolean(rntObj);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// 原样抛出异常，无需声明受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
