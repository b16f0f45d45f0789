package com.vellelia.myerp.expression;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.billui.itemui.ExpressionInput.Formula;
import com.vellelia.myerp.billui.itemui.ExpressionInput.FormulaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;

public class ExpressionFunction$LoadFormulaDataImpl implements IUIFunctionImpl {
	public ExpressionFunction$LoadFormulaDataImpl(ExpressionFunction function) {
	}

	@Override
	public Object eval(BillViewer billViewer, String fctName, Object[] values) throws Throwable  {
		// values[0] is the key of the rowset to fill; values[1], if given, is a filter.
		int ckey = VarUtil.toInt(values[0]);
		String filter = "";
		if(values.length > 1){
			// The filter is a case-insensitive substring test on formula name or caption; an empty
			// filter keeps every formula.
			filter = VarUtil.toString(values[1]).toLowerCase();
		}
		// A new, empty rowset is built for ckey and later replaces the document's rowset under
		// that key.
		BKRowSet tmpRst = (BKRowSet) billViewer.getMetaTable().MetaFields.generateADORst(ckey);
		FormulaCollection fc = ExpressionTranslater.getFormulaData().getFormulaCollection();
		for(int i = 0; i < fc.Count(); i++){
			Formula item = (Formula) fc.Item(i);
			if(StringUtil.isBlankOrNull(filter) 
					|| item.Name.toLowerCase().indexOf(filter) >= 0
					|| item.Caption.toLowerCase().indexOf(filter) >= 0){
				tmpRst.bkInsertRow();
				tmpRst.bkUpdateString("normalFormulaName", item.Name);
				tmpRst.bkUpdateString("normalFormulaCaption", item.Caption);
				tmpRst.bkUpdateString("normalFormulaResult", item.Result);
			}
		}
		// Commits the inserted rows before the rowset is handed to the document.
		tmpRst.bkUpdateBatch();
		billViewer.getBillDoc().setRst(ckey, tmpRst);
		return Boolean.valueOf(true);
	}

}
