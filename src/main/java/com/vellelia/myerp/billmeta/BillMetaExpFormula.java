/*
 * Holds one named expression formula with a comma-separated parameter list and a description. It
 * is read from and written to an XML element's attributes, with the formula in its own
 * text-or-attribute slot, and it is also streamed as four strings in a fixed order. Parent linkage
 * comes from the optional constructor argument.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.Externalizable;

public class BillMetaExpFormula extends KeyPairObject implements
		Externalizable {
	public static String METANAME = "BillMetaExpFormula";

	@Override
	public String getMetaName() {
		return METANAME;
	}

	private static final long serialVersionUID = 1L;

	public BillMetaExpFormula() {
		super();
	}

	public BillMetaExpFormula(XMLPropertyBagBaseObject parent) {
		super();
		this.setParentItem(parent);
	}

	public String getKey() {
		return Key;
	}

	public String Key;
	public String para;
	public String Formula;
	public String Description;

	/**
	 * String.split drops trailing empties, so "a,b," gives ["a","b"] and "a,,b" gives
	 * ["a","","b"]. A null or empty list gives a zero-length array rather than [""].
	 */
	public String[] getPara() {
		if (para == null || para.length() == 0)
			return new String[0];
		else
			return this.para.split(",");
	}

	@Override
	public void ReadProperties(org.w3c.dom.Document doc,
			org.w3c.dom.Element element, int flag) {
		// Absent attributes read as empty strings rather than null, so getPara sees "" for a
		// missing Para. The formula uses the text/CDATA-or-attribute reader and writer pair,
		// unlike the other three properties.
		this.Key = com.vellelia.myerp.billmeta.dom.XMLPropertyBag
				.readAttribute(element, "Key", "");
		this.para = com.vellelia.myerp.billmeta.dom.XMLPropertyBag
				.readAttribute(element, "Para", "");
		this.Formula = com.vellelia.myerp.billmeta.dom.XMLPropertyBag
				.readTextCDataOrAttribute(element, "Formula", "");
		this.Description = com.vellelia.myerp.billmeta.dom.XMLPropertyBag
				.readAttribute(element, "Description", "");
	}

	@Override
	public void WriteProperties(org.w3c.dom.Document doc,
			org.w3c.dom.Element element, int flag) {
		com.vellelia.myerp.billmeta.dom.XMLPropertyBag.writeAttribute(element,
				"Key", this.Key, "");
		com.vellelia.myerp.billmeta.dom.XMLPropertyBag.writeAttribute(element,
				"Para", this.para, "");
		com.vellelia.myerp.billmeta.dom.XMLPropertyBag
				.writeTextCDataOrAttribute(doc, element, "Formula",
						this.Formula, "");
		com.vellelia.myerp.billmeta.dom.XMLPropertyBag.writeAttribute(element,
				"Description", this.Description, "");
	}

	/**
	 * Must read in the same order writeExternal writes (Key, para, Formula, Description), since
	 * the stream carries no names.
	 */
	public void readExternal(java.io.ObjectInput in)
			throws java.io.IOException, ClassNotFoundException {
		this.Key = com.vellelia.myerp.common.StringUtil.readInternUTF(in);
		this.para = com.vellelia.myerp.common.StringUtil.readInternUTF(in);
		this.Formula = com.vellelia.myerp.common.StringUtil.readInternUTF(in);
		this.Description = com.vellelia.myerp.common.StringUtil.readInternUTF(in);
	}

	public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
		com.vellelia.myerp.common.StringUtil.writeUTF(out, this.Key);
		com.vellelia.myerp.common.StringUtil.writeUTF(out, this.para);
		com.vellelia.myerp.common.StringUtil.writeUTF(out, this.Formula);
		com.vellelia.myerp.common.StringUtil.writeUTF(out, this.Description);
	}
}
