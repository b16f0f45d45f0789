/*
 * Turns an expression variable into its caption. It looks first among the fields of the bound meta
 * table, then among the tables of its parent metadata. A match with an empty caption gives the
 * variable name itself, and no match gives null. Numeric constants pass through as written.
 */
package com.vellelia.myerp.expression;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpNode;

public class DefaultExpVariableTranslater implements IExpVariableTranslater {
	// 用于将变量翻译成中文描述的元数据表
	private final BillMetaLinkedTable metaTable;

	public DefaultExpVariableTranslater(BillMetaLinkedTable metatable) {
		metaTable = metatable;
	}

	@Override
	public String transferVariable(ExpNode node) {
		String keyVar = node.getText();
		String orgiResult = null;
		if (metaTable.MetaFields.exists(keyVar)) {
			String result = metaTable.MetaFields.ItemNotNull(keyVar).Caption;
			if (result != null && result.length() > 0) {
				orgiResult = result;
			} else {
				orgiResult = keyVar;
			}
		}
		// orgiResult is non-null only when the name is a field, so tables are searched only for
		// names that are not fields.
		if (orgiResult != null) {
			return orgiResult;
		}

		String tableResult = null;
		if (metaTable.getParentMetaData().MetaTables.exists(keyVar)) {
			String result = metaTable.getParentMetaData().MetaTables.ItemNotNull(keyVar).Caption;
			if (result != null && result.length() > 0) {
				tableResult = result;
			} else {
				tableResult = keyVar;
			}
		}
		if (tableResult != null) {
			return tableResult;
		}

		// Null means neither lookup matched, leaving the caller to keep the raw text or search
		// further.
		return null;
	}

	@Override
	public String transferConstantNumeric(ExpNode node) {
		return node.getText();
	}

}
