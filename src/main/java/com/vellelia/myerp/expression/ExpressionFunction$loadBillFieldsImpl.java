package com.vellelia.myerp.expression;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;

public class ExpressionFunction$loadBillFieldsImpl implements IUIFunctionImpl {
	public ExpressionFunction$loadBillFieldsImpl(ExpressionFunction function) {
	}

	@Override
	public Object eval(BillViewer billViewer, String fctName, Object[] values) throws Throwable  {
		// values[0] names the meta table whose fields are listed, values[1] is the rowset key, and
		// values[2], if given, is a filter.
		String metaTableKey = VarUtil.toString(values[0]);
		if(StringUtil.isBlankOrNull(metaTableKey)){
			// A blank table key leaves the document's rowset unchanged and still reports success.
			return Boolean.valueOf(true);
		}
		int ckey = VarUtil.toInt(values[1]);
		String filter = "";
		if(values.length > 2){
			filter = VarUtil.toString(values[2]).toLowerCase();
		}
		// The rowset layout comes from the viewer's own meta table, while the rows come from the
		// fields of metaTableKey.
		BKRowSet tmpRst = (BKRowSet) billViewer.getMetaTable().MetaFields.generateADORst(ckey);

		BillMetaFieldCollection metaFields = BillUIHelp.getMetaTable(metaTableKey).MetaFields;
		
		for(BillMetaField field : metaFields.values()){
			if(!StringUtil.isBlankOrNull(filter)){
				boolean b1 = field.Key.toLowerCase().indexOf(filter) != -1;
				// A null caption never matches, so such fields pass the filter only through their
				// key.
				boolean b2 = field.Caption == null ? false : field.Caption.toLowerCase().indexOf(filter) != -1;
				if(!b1 && !b2){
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
