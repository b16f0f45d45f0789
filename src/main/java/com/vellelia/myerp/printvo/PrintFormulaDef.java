package com.vellelia.myerp.printvo;

public class PrintFormulaDef {

	public PrintFormulaDef() {
	}

	public String caption;
	public String formulaKey;

}
