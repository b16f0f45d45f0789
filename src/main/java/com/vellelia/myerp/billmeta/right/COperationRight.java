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
 * The precondition of an operation (Key), read from the OperationRight elements of MetaRight.
 */
public class COperationRight extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private String key = "";
	private String preCondition = "";

	public COperationRight() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key == null ? "" : key;
	}

	public String getPreCondition() {
		return preCondition;
	}

	public void setPreCondition(String preCondition) {
		this.preCondition = preCondition == null ? "" : preCondition;
	}


	@Override
	public String getMetaName() {
		return "OperationRight";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.key = XMLPropertyBag.readAttribute(element, "Key", "");
		this.preCondition = XMLPropertyBag.readAttribute(element, "PreCondition", "");
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.key, "");
		XMLPropertyBag.writeAttribute(element, "PreCondition", this.preCondition, "");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.key = StringUtil.readUTF(in);
		this.preCondition = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.key);
		StringUtil.writeUTF(out, this.preCondition);
	}
}
