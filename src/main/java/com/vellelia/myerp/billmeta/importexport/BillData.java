package com.vellelia.myerp.billmeta.importexport;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One imported value: the key of the field and its value, which may be a code of a dictionary
 * item or a formula starting with "=".
 */
public class BillData extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private String key = "";

	private String value = "";

	public BillData() {
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String getMetaName() {
		return "BillData";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		key = XMLPropertyBag.readAttribute(element, "Key", "");
		value = XMLPropertyBag.readAttribute(element, "Value", "");
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", key, "");
		XMLPropertyBag.writeAttribute(element, "Value", value, "");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		key = StringUtil.readUTF(in);
		value = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, key);
		StringUtil.writeUTF(out, value);
	}
}
