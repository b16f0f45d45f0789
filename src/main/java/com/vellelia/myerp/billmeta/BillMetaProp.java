package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The properties a user set for one component (Key: the component name), such as its font.
 */
public class BillMetaProp extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public BillMetaProp() {
		UIFont = new BillMetaUIFont(this);
	}

	public BillMetaProp(XMLPropertyBagBaseObject parent) {
		this();
		setParentItem(parent);
	}

	public BillMetaUIFont UIFont;

	@Override
	public String getMetaName() {
		return "BillMetaProp";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		XMLPropertyBag.readProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, "");
		XMLPropertyBag.writeProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readUTF(in);
		this.UIFont.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		this.UIFont.writeExternal(out);
	}
}
