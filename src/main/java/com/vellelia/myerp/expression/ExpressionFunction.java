package com.vellelia.myerp.expression;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections.map.CaseInsensitiveMap;

import unnamed.SetCaretPositionFunction;
import unnamed.FillParaListFunction;
import unnamed.TextPaneTextFunction;
import unnamed.ExpressionHighlightFunction;
import unnamed.CaretPositionFunction;
import unnamed.TranslateExpressionFunction;

/**
 * Runs expression-editor UI functions by looking up the implementation registered under the
 * function name.
 */
public class ExpressionFunction implements IUIFunction {

	@Override
	public Object eval(BillViewer billViewer, String fctName, Object[] value) {
		try {
			// The map ignores case, so this only changes the name handed to the implementation,
			// which always gets it lowercased.
			fctName = fctName.toLowerCase();
			IUIFunctionImpl impl = (IUIFunctionImpl) impls.get(fctName);
			if (impl == null) {
				// Unknown names and any exception from the implementation leave through rethrow,
				// unwrapped, even when checked.
				throw new RuntimeException("unkown function:" + fctName);
			}
			return impl.eval(billViewer, fctName, value);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}//end eval

	/**
	 * Static and shared by every instance; each constructor call replaces all entries with
	 * implementations bound to the newest instance.
	 */
	private static CaseInsensitiveMap impls = new CaseInsensitiveMap();

	public ExpressionFunction() {
		impls.put("TranslateExpressionByMetaTable", new TranslateExpressionFunction(this, (byte) 0));
		impls.put("SetExpressionStyle", new ExpressionHighlightFunction(this, (byte) 0));
		impls.put("FillParaList", new FillParaListFunction(this, (byte) 0));
		impls.put("getCaretPosition4RichText", new CaretPositionFunction(this, (byte) 0));
		impls.put("SetCaretPosition4RichText", new SetCaretPositionFunction(this, (byte) 0));
		impls.put("GetEditingValue", new TextPaneTextFunction(this, (byte) 0));
		impls.put("LoadFormulaData", new ExpressionFunction$LoadFormulaDataImpl(this));
		impls.put("GetExpNodePathResutl", new ExpressionFunction$GetExpNodePathResutlImpl(this));	
		impls.put("loadExpressionBills", new ExpressionFunction$loadExpressionBillsImpl(this));
		impls.put("loadBillFields", new ExpressionFunction$loadBillFieldsImpl(this));
		
	}

	/**
	 * CaseInsensitiveMap stores keys lowercased, so these names come back in lowercase, not as
	 * registered.
	 */
	public String[] getNames() {
		ArrayList list = new ArrayList();
		Set set = impls.keySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			String key = (String) it.next();
			list.add(key);
		}
		return (String[]) list.toArray(new String[0]);
	}// end getNames

	public static ExpressionTranslater getTranslater() {
		return translater;
	}

	/**
	 * Returns its argument so a caller can set and use the translater in one expression.
	 */
	public static ExpressionTranslater setTranslater(ExpressionTranslater translater) {
		ExpressionFunction.translater = translater;
		return translater;
	}

	/**
	 * Static, so a single translater is shared across all viewers.
	 */
	private static ExpressionTranslater translater;

	public static final Color[] colors = { new Color(0, 128, 0), new Color(153, 0, 204), new Color(128, 0, 0),
			new Color(0, 204, 51), new Color(255, 102, 0), new Color(204, 0, 153), new Color(0, 0, 255) };

	// 不声明受检异常而直接重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so a checked Throwable is thrown as is; the return type
		// lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}

}
