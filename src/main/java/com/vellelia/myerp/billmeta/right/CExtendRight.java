package com.vellelia.myerp.billmeta.right;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;

/**
 * The formula of an extended right (Key), read from the ExtendRight elements of MetaRight.
 */
public class CExtendRight extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private String key = "";
	private String formula = "";

	public CExtendRight() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key == null ? "" : key;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula == null ? "" : formula;
	}


	@Override
	public String getMetaName() {
		return "ExtendRight";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.key = XMLPropertyBag.readAttribute(element, "Key", "");
		this.formula = XMLPropertyBag.readAttribute(element, "Formula", "");
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.key, "");
		XMLPropertyBag.writeAttribute(element, "Formula", this.formula, "");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.key = StringUtil.readUTF(in);
		this.formula = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.key);
		StringUtil.writeUTF(out, this.formula);
	}
}
