/*
 * Contract for global formula processing per bill field. It covers parsing a field's formula text
 * into a ParsedExp, reading and storing the ParsedExp held for a field, replacing expand-field
 * nodes within one, and reacting to a row inserted into a grid.
 */
package com.vellelia.myerp.billui.globalformula;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.exp.ParseException;
import com.vellelia.myerp.exp.dependence.ParsedExp;

public interface IProcessGlobalFormula {
	ParsedExp preprocessFieldGlobalFormula(BillMetaField billMetaField,
			String globalFormula) throws ParseException;

	void replaceExpandFieldNode(BillMetaField billMetaField, ParsedExp parsedExp)
			throws Throwable;

	void insertRowAfterIndex(int gridIndex, int afterRowIndex, int newRowIndex) throws Throwable;

	ParsedExp getParsedExp(BillMetaField billMetaField) throws Throwable;

	void setParsedExp(BillMetaField billMetaField, ParsedExp exp);

}
