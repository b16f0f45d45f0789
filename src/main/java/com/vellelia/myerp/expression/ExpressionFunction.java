/*
 * Dispatches named UI functions that a bill viewer calls for the expression editor. The
 * constructor registers one implementation per name in a static map, and eval lowers the name,
 * looks it up and delegates. Any throwable is rethrown unchanged through an unchecked path. The
 * nested implementations fill a document row set with formulas or with another bill's fields, each
 * narrowed by an optional filter. Another builds a "caption,key" list of bills. The class also
 * holds a shared static ExpressionTranslater and a fixed color palette.
 */
package com.vellelia.myerp.expression;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.billui.itemui.ExpressionInput.Formula;
import com.vellelia.myerp.billui.itemui.ExpressionInput.FormulaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;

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

public class ExpressionFunction implements IUIFunction {

	@Override
	public Object eval(BillViewer billViewer, String fctName, Object[] value) {
		try {
			fctName = fctName.toLowerCase();
			// The map ignores key case, so "FillParaList" and "fillparalist" reach the same
			// implementation.
			IUIFunctionImpl impl = (IUIFunctionImpl) impls.get(fctName);
			if (impl == null) {
				// Unregistered names fail here rather than returning a value.
				throw new RuntimeException("unkown function:" + fctName);
			}
			return impl.eval(billViewer, fctName, value);
		} catch (Throwable e) {
			// Checked exceptions from implementations reach the caller as they are, with no
			// wrapping.
			throw rethrow(e);
		}
	}//end eval

	/**
	 * The map is static, so every instance shares it. Each constructor call re-puts the same keys,
	 * which binds them to the newest instance.
	 */
	private static CaseInsensitiveMap impls = new CaseInsensitiveMap();

	public ExpressionFunction() {
		impls.put("TranslateExpressionByMetaTable", new TranslateExpressionFunction(this, (byte) 0));
		impls.put("SetExpressionStyle", new ExpressionHighlightFunction(this, (byte) 0));
		impls.put("FillParaList", new FillParaListFunction(this, (byte) 0));
		impls.put("getCaretPosition4RichText", new CaretPositionFunction(this, (byte) 0));
		impls.put("SetCaretPosition4RichText", new SetCaretPositionFunction(this, (byte) 0));
		impls.put("GetEditingValue", new TextPaneTextFunction(this, (byte) 0));
		impls.put("LoadFormulaData", new LoadFormulaDataImpl(this));
		impls.put("GetExpNodePathResutl", new GetExpNodePathResutlImpl(this));	
		impls.put("loadExpressionBills", new loadExpressionBillsImpl(this));
		impls.put("loadBillFields", new loadBillFieldsImpl(this));
		
	}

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

	public static ExpressionTranslater setTranslater(ExpressionTranslater translater) {
		ExpressionFunction.translater = translater;
		return translater;
	}

	private static ExpressionTranslater translater;

	public static final Color[] colors = { new Color(0, 128, 0), new Color(153, 0, 204), new Color(128, 0, 0),
			new Color(0, 204, 51), new Color(255, 102, 0), new Color(204, 0, 153), new Color(0, 0, 255) };

	// 不声明受检异常而直接重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public static class LoadFormulaDataImpl implements IUIFunctionImpl {
		public LoadFormulaDataImpl(ExpressionFunction function) {
		}

		@Override
		public Object eval(BillViewer billViewer, String fctName, Object[] values) throws Throwable  {
			// values[0] is the row set key. values[1] is an optional filter, lowered for
			// case-insensitive substring matching.
			int ckey = VarUtil.toInt(values[0]);
			String filter = "";
			if(values.length > 1){
				filter = VarUtil.toString(values[1]).toLowerCase();
			}
			// The empty row set is generated from the current bill's field metadata for this key.
			BKRowSet tmpRst = billViewer.getMetaTable().MetaFields.generateADORst(ckey);
			FormulaCollection fc = ExpressionTranslater.getFormulaData().getFormulaCollection();
			for(int i = 0; i < fc.Count(); i++){
				Formula item = (Formula) fc.Item(i);
				// A blank filter keeps every formula. Filter "sum" keeps a formula named "SUM" or
				// one captioned "Sum of rows".
				if(StringUtil.isBlankOrNull(filter) 
						|| item.Name.toLowerCase().indexOf(filter) >= 0
						|| item.Caption.toLowerCase().indexOf(filter) >= 0){
					tmpRst.bkInsertRow();
					tmpRst.bkUpdateString("normalFormulaName", item.Name);
					tmpRst.bkUpdateString("normalFormulaCaption", item.Caption);
					tmpRst.bkUpdateString("normalFormulaResult", item.Result);
				}
			}
			// Rows are committed, then the row set is attached to the bill document under the same
			// key.
			tmpRst.bkUpdateBatch();
			billViewer.getBillDoc().setRst(ckey, tmpRst);
			return Boolean.valueOf(true);
		}

	}

	public static class GetExpNodePathResutlImpl implements IUIFunctionImpl {
		public GetExpNodePathResutlImpl(ExpressionFunction function) {
		}

		@Override
		public Object eval(BillViewer billVierwer, String fctName, Object[] values) {
			return "";
		}
	}

	public static class loadExpressionBillsImpl implements IUIFunctionImpl {
		public loadExpressionBillsImpl(ExpressionFunction function) {
		}
	
		@Override
		public Object eval(BillViewer billViewer, String fctName, Object[] values) throws Throwable  {
			// The result starts with the current bill, then appends ";caption,key" for each other
			// table. For current key A and one other table B captioned X, it is "当前单据,A;X,B".
			String metaTableKey = VarUtil.toString(billViewer.evaluate("GetVariable(__metaTableKey)", ""));
			String result = "当前单据," + metaTableKey;
			for(Iterator it = BillUIHelp.getBillMetaData().MetaTables.values().iterator(); it.hasNext();){
				BillMetaTable metaTable = (BillMetaTable) it.next();
				String key = metaTable.Key;
				String caption = metaTable.Caption;
				// Preset bills are skipped, and so is the current bill so it is not listed twice.
				if(DesignerConfigUtil.isPresetBill(key) || key.equalsIgnoreCase(metaTableKey)){
					continue;
				}
				result += ";" + caption + "," + key;
			}
			return result;
		}
	}

	public static class loadBillFieldsImpl implements IUIFunctionImpl {
		public loadBillFieldsImpl(ExpressionFunction function) {
		}

		@Override
		public Object eval(BillViewer billViewer, String fctName, Object[] values) throws Throwable  {
			String metaTableKey = VarUtil.toString(values[0]);
			// A blank table key returns at once and leaves the document's row set untouched.
			if(StringUtil.isBlankOrNull(metaTableKey)){
				return Boolean.valueOf(true);
			}
			// values[1] is the row set key. values[2] is an optional filter matched against field
			// key or caption.
			int ckey = VarUtil.toInt(values[1]);
			String filter = "";
			if(values.length > 2){
				filter = VarUtil.toString(values[2]).toLowerCase();
			}
			BKRowSet tmpRst = billViewer.getMetaTable().MetaFields.generateADORst(ckey);

			BillMetaFieldCollection metaFields = BillUIHelp.getMetaTable(metaTableKey).MetaFields;
		
			for(BillMetaField field : metaFields.values()){
				if(!StringUtil.isBlankOrNull(filter)){
					boolean keyMatches = field.Key.toLowerCase().indexOf(filter) != -1;
					// A field with a null caption can match only by its key.
					boolean captionMatches = field.Caption == null ? false : field.Caption.toLowerCase().indexOf(filter) != -1;
					if(!keyMatches && !captionMatches){
						continue;
					}
				}
				tmpRst.bkInsertRow();
				tmpRst.bkUpdateObject("FieldKey", field.Key);
				tmpRst.bkUpdateObject("FieldCaption", field.Caption);
			}
		
			billViewer.getBillDoc().setRst(ckey, tmpRst);
			return Boolean.valueOf(true);
		}

	}
}
