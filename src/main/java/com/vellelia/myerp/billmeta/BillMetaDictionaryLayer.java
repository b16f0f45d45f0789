package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaDictionaryLayer extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public BillMetaDictionaryLayer() {
	}

	public String PrimaryDef;
	public int PrimaryType;
	public String RefFieldKey;
	public int ReferType;

	private int dicShowStyle;

	/**
	 * How the layer is shown (1 to 3 as the layer designer sets it; 0 by default).
	 */
	public int getDicShowStyle() {
		return dicShowStyle;
	}

	public void setDicShowStyle(int dicShowStyle) {
		this.dicShowStyle = dicShowStyle;
	}

	@Override
	public String getMetaName() {
		return "BillMetaDictionaryLayer";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", (String) null);
		this.PrimaryDef = XMLPropertyBag.readAttribute(element, "PrimaryDef", (String) null);
		this.PrimaryType = XMLPropertyBag.readAttributeInt(element, "PrimaryType", 0);
		this.RefFieldKey = XMLPropertyBag.readAttribute(element, "RefFieldKey", (String) null);
		this.ReferType = XMLPropertyBag.readAttributeInt(element, "ReferType", 0);
		this.dicShowStyle = XMLPropertyBag.readAttributeInt(element, "DicShowStyle", 0);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, (String) null);
		XMLPropertyBag.writeAttribute(element, "PrimaryDef", this.PrimaryDef, (String) null);
		XMLPropertyBag.writeAttribute(element, "PrimaryType", Integer.valueOf(this.PrimaryType), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "RefFieldKey", this.RefFieldKey, (String) null);
		XMLPropertyBag.writeAttribute(element, "ReferType", Integer.valueOf(this.ReferType), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "DicShowStyle", Integer.valueOf(this.dicShowStyle), Integer.valueOf(0));
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readUTF(in);
		this.PrimaryDef = StringUtil.readUTF(in);
		this.PrimaryType = in.readInt();
		this.RefFieldKey = StringUtil.readUTF(in);
		this.ReferType = in.readInt();
		this.dicShowStyle = in.readInt();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		StringUtil.writeUTF(out, this.PrimaryDef);
		out.writeInt(this.PrimaryType);
		StringUtil.writeUTF(out, this.RefFieldKey);
		out.writeInt(this.ReferType);
		out.writeInt(this.dicShowStyle);
	}
}
