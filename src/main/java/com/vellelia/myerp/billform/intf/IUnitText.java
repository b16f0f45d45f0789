/*
 * Declares text input settings: letter case, maximum length, disallowed characters, and password,
 * multi-line, multi-language and trim flags.
 */
package com.vellelia.myerp.billform.intf;

import com.vellelia.myerp.common.EnumTextCase;

public interface IUnitText {

	void setTextCase(EnumTextCase textCase);

	EnumTextCase getTextCase();

	void setMaxLength(int maxLength);

	int getMaxLength();

	void setLawlessChar(String lawlessChar);

	String getLawlessChar();

	/**
	 * These last four flags have no getters, so they can only be written through this interface.
	 */
	void setIsPassword(boolean isPassword);

	void setMultiLine(boolean isMultiLine);

	void setMultiLang(boolean isMultiLang);

	void setIsTrim(boolean isTrim);
}
