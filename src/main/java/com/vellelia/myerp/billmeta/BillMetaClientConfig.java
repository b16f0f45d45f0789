package com.vellelia.myerp.billmeta;

/**
 * Client settings taken from the global settings when the metadata is loaded.
 */
public class BillMetaClientConfig extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	public BillMetaClientConfig() {
	}

	/**
	 * The characters text boxes refuse unless they set their own; the same default as the text
	 * controls use.
	 */
	public static String DefaultInvalidChars = "%*\\\"+?><:";

	@Override
	public String getMetaName() {
		return "BillMetaClientConfig";
	}
}
