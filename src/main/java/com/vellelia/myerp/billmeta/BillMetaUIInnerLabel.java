package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.common.EnumAlignment;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

public class BillMetaUIInnerLabel extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	public BillMetaUIInnerLabel() {
		UIFont = new BillMetaUIFont(this);
	}

	public BillMetaUIInnerLabel(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
		UIFont = new BillMetaUIFont(this);
	}

	public String PanelKey;
	public BillMetaUIFont UIFont;
	public EnumAlignment alignment;
	public String background;
	public String color;
	public int height;
	public int left;
	public int top;
	public EnumAlignment valignment;
	public int width;

	@Override
	public String getMetaName() {
		return "BillMetaUIInnerLabel";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.PanelKey = XMLPropertyBag.readAttribute(element, "PanelKey", (String) null);
		XMLPropertyBag.readProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
		String salignment = XMLPropertyBag.readAttribute(element, "alignment", (String) null);
		this.alignment = salignment == null ? null : EnumAlignment.parse(salignment);
		this.background = XMLPropertyBag.readAttribute(element, "background", (String) null);
		this.color = XMLPropertyBag.readAttribute(element, "color", (String) null);
		this.height = XMLPropertyBag.readAttributeInt(element, "height", 0);
		this.left = XMLPropertyBag.readAttributeInt(element, "left", 0);
		this.top = XMLPropertyBag.readAttributeInt(element, "top", 0);
		String svalignment = XMLPropertyBag.readAttribute(element, "valignment", (String) null);
		this.valignment = svalignment == null ? null : EnumAlignment.parse(svalignment);
		this.width = XMLPropertyBag.readAttributeInt(element, "width", 0);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "PanelKey", this.PanelKey, (String) null);
		XMLPropertyBag.writeProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
		if (this.alignment != null) {
			XMLPropertyBag.writeAttribute(element, "alignment", this.alignment.toString());
		}
		XMLPropertyBag.writeAttribute(element, "background", this.background, (String) null);
		XMLPropertyBag.writeAttribute(element, "color", this.color, (String) null);
		XMLPropertyBag.writeAttribute(element, "height", Integer.valueOf(this.height), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "left", Integer.valueOf(this.left), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "top", Integer.valueOf(this.top), Integer.valueOf(0));
		if (this.valignment != null) {
			XMLPropertyBag.writeAttribute(element, "valignment", this.valignment.toString());
		}
		XMLPropertyBag.writeAttribute(element, "width", Integer.valueOf(this.width), Integer.valueOf(0));
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.PanelKey = StringUtil.readUTF(in);
		this.UIFont.readExternal(in);
		int ialignment = in.readInt();
		this.alignment = ialignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(ialignment);
		this.background = StringUtil.readUTF(in);
		this.color = StringUtil.readUTF(in);
		this.height = in.readInt();
		this.left = in.readInt();
		this.top = in.readInt();
		int ivalignment = in.readInt();
		this.valignment = ivalignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(ivalignment);
		this.width = in.readInt();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.PanelKey);
		this.UIFont.writeExternal(out);
		out.writeInt(this.alignment == null ? Integer.MIN_VALUE : this.alignment.get());
		StringUtil.writeUTF(out, this.background);
		StringUtil.writeUTF(out, this.color);
		out.writeInt(this.height);
		out.writeInt(this.left);
		out.writeInt(this.top);
		out.writeInt(this.valignment == null ? Integer.MIN_VALUE : this.valignment.get());
		out.writeInt(this.width);
	}
}
