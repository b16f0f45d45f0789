/*
 * Declares paired getters and setters for text case, maximum length and a lawless-character
 * string.
 */
package com.vellelia.myerp.billform.type;

import com.vellelia.myerp.common.EnumTextCase;

public interface IUnitMultiText {
	void setTextCase(EnumTextCase textCase);

	EnumTextCase getTextCase();

	void setMaxLength(int maxLength);

	int getMaxLength();

	void setLawlessChar(String lawlessChar);

	String getLawlessChar();
}
