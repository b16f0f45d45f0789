package com.vellelia.myerp.billmeta;

/**
 * How the metadata is prepared after it is read: the bill designer keeps the text as written,
 * while the runtime tidies it (for example "/*br*&#47;" line marks in table names).
 */
public class BillMetaPreproccess extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private static boolean forBillDesigner = false;

	public BillMetaPreproccess() {
	}

	public static boolean isForBillDesigner() {
		return forBillDesigner;
	}

	public static void setForBillDesigner(boolean designer) {
		forBillDesigner = designer;
	}

	@Override
	public String getMetaName() {
		return "BillMetaPreproccess";
	}
}
