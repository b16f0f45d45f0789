/*
 * Supplies the print designer with the fields of a linked bill meta table: each field whose Expand
 * flag is false becomes a key/caption pair. No outside formulas are offered.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.printvo.IPrintDataBindingInfo;
import com.vellelia.myerp.printvo.PrintFieldDef;
import com.vellelia.myerp.printvo.PrintFormulaDef;

import java.util.ArrayList;

/**
 * 单据打印数据绑定信息
 */
public class PrintDesignerPrintDataBindingInfo implements IPrintDataBindingInfo {

	public PrintDesignerPrintDataBindingInfo(BillMetaLinkedTable metaTable) {
		this.metaTable = metaTable;
	}

	private BillMetaLinkedTable metaTable = null;

	/**
	 * Clears the list before filling it, so the caller's previous contents are lost. Fields are
	 * added in the collection's index order, and 0 is always returned.
	 */
	public int getAllField(ArrayList<PrintFieldDef> fieldSet) {
		PrintFieldDef fieldDef = null;
		BillMetaField field = null;
		fieldSet.clear();
		BillMetaFieldCollection fields = this.metaTable.MetaFields;
		for(int i = 0; i < fields.Count(); i++) {
			field = fields.Item(i);
			if(!field.Expand) {
				fieldDef = new PrintFieldDef();
				fieldDef.fieldKey = field.Key;
				fieldDef.fieldCaption = field.Caption;
				fieldSet.add(fieldDef);
			}
		}
		return 0;
	}

	@Override
	public int getOutsideFormula(ArrayList<PrintFormulaDef> formulaSet) {
		return 0;
	}
}
