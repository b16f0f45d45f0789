package com.vellelia.myerp.billform.prop;

import com.vellelia.myerp.common.IMetaResourceResolver;

import java.awt.Frame;
import java.io.IOException;

/**
 * Formula editor used by property editors. show opens it modally; isAffirm and getFormula report
 * the last result.
 */
public interface IFormulaEdit {

	void show(Frame frame, String key, String text1, String text2, Object fields, String formula) throws IOException;

	void setResourceResolver(IMetaResourceResolver resolver);

	boolean isAffirm();

	String getFormula();
}
