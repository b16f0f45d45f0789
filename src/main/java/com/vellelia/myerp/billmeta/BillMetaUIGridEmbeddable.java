package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.mid.schema.Field;

/**
 * A picture or chart laid over a grid: its place and size, and the field that holds it.
 */
public class BillMetaUIGridEmbeddable extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public BillMetaUIGridEmbeddable() {
		Field = new BillMetaField(this);
	}

	public EControlType ControlType;
	public BillMetaField Field;
	public int Height;
	public boolean IsStretch;
	public int Left;
	public String TemplatePath;
	public int Top;
	public int Width;

	@Override
	public String getMetaName() {
		return "BillMetaUIGridEmbeddable";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", (String) null);
		String sControlType = XMLPropertyBag.readAttribute(element, "ControlType", (String) null);
		this.ControlType = sControlType == null ? null : EControlType.parse(sControlType);
		this.Height = XMLPropertyBag.readAttributeInt(element, "Height", 0);
		this.IsStretch = XMLPropertyBag.readAttribute(element, "IsStretch", false);
		this.Left = XMLPropertyBag.readAttributeInt(element, "Left", 0);
		this.TemplatePath = XMLPropertyBag.readAttribute(element, "TemplatePath", (String) null);
		this.Top = XMLPropertyBag.readAttributeInt(element, "Top", 0);
		this.Width = XMLPropertyBag.readAttributeInt(element, "Width", 0);
		this.Field = new BillMetaField(this);
		XMLPropertyBag.readProperties(doc, "BillMetaField", element, this.Field, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, (String) null);
		if (this.ControlType != null) {
			XMLPropertyBag.writeAttribute(element, "ControlType", this.ControlType.toString());
		}
		XMLPropertyBag.writeAttribute(element, "Height", Integer.valueOf(this.Height), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "IsStretch", Boolean.valueOf(this.IsStretch), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "Left", Integer.valueOf(this.Left), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "TemplatePath", this.TemplatePath, (String) null);
		XMLPropertyBag.writeAttribute(element, "Top", Integer.valueOf(this.Top), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "Width", Integer.valueOf(this.Width), Integer.valueOf(0));
		XMLPropertyBag.writeProperties(doc, "BillMetaField", element, this.Field, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readUTF(in);
		int iControlType = in.readInt();
		this.ControlType = iControlType == Integer.MIN_VALUE ? null : EControlType.getObject(iControlType);
		this.Height = in.readInt();
		this.IsStretch = in.readBoolean();
		this.Left = in.readInt();
		this.TemplatePath = StringUtil.readUTF(in);
		this.Top = in.readInt();
		this.Width = in.readInt();
		this.Field = new BillMetaField(this);
		this.Field.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		out.writeInt(this.ControlType == null ? Integer.MIN_VALUE : this.ControlType.get());
		out.writeInt(this.Height);
		out.writeBoolean(this.IsStretch);
		out.writeInt(this.Left);
		StringUtil.writeUTF(out, this.TemplatePath);
		out.writeInt(this.Top);
		out.writeInt(this.Width);
		this.Field.writeExternal(out);
	}
}
