package com.vellelia.myerp.expression;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;

import java.util.Iterator;

public class ExpressionFunction$loadExpressionBillsImpl implements IUIFunctionImpl {
	public ExpressionFunction$loadExpressionBillsImpl(ExpressionFunction function) {
	}
	
	@Override
	public Object eval(BillViewer billViewer, String fctName, Object[] values) throws Throwable  {
		// The current bill key comes from the viewer variable __metaTableKey.
		String metaTableKey = VarUtil.toString(billViewer.evaluate("GetVariable(__metaTableKey)", ""));
		// Output is "caption,key" pairs joined by ";", with the current bill first under a fixed
		// caption, e.g. "当前单据,A;Bill B,B".
		String result = "当前单据," + metaTableKey;
		for(Iterator it = BillUIHelp.getBillMetaData().MetaTables.values().iterator(); it.hasNext();){
			BillMetaTable metaTable = (BillMetaTable) it.next();
			String key = metaTable.Key;
			String caption = metaTable.Caption;
			// Preset bills are left out, and the current bill is skipped, ignoring case, so it
			// appears only once.
			if(DesignerConfigUtil.isPresetBill(key) || key.equalsIgnoreCase(metaTableKey)){
				continue;
			}
			result += ";" + caption + "," + key;
		}
		return result;
	}
}
