package com.vellelia.myerp.printvo;

/**
 * A formula offered in the print designer: the formula text and the caption shown for it.
 */
public class PrintFormulaDef {

	public String formulaKey;
	public String caption;

	public PrintFormulaDef(String formulaKey, String caption) {
		this.formulaKey = formulaKey;
		this.caption = caption;
	}

	@Override
	public String toString() {
		return caption;
	}
}
