package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.common.EColumnType;

/**
 * One column of a grid, matched by VirtualKey: its width (null when the column keeps the width of
 * its cells), whether it is hidden, its EColumnType value and dimension.
 */
public class BillMetaUIGridColumn extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	public BillMetaUIGridColumn() {
	}

	public BillMetaUIGridColumn(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
	}

	public String ColumnName;
	public boolean Hidden;
	public String VirtualKey;
	public Integer Width;
	public int columnType;
	public BillMetaDimension dimension;

	public String getKey() {
		return VirtualKey;
	}

	/**
	 * Sets the dimension text; a blank text removes the dimension.
	 */
	public void setDimension(String text) {
		if (StringUtil.isBlankOrNull(text)) {
			this.dimension = null;
			return;
		}
		if (this.dimension == null) {
			this.dimension = new BillMetaDimension(this);
		}
		this.dimension.setDimension(text);
	}

	@Override
	public String getMetaName() {
		return "BillMetaUIGridColumn";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.ColumnName = XMLPropertyBag.readAttribute(element, "ColumnName", (String) null);
		this.Hidden = XMLPropertyBag.readAttribute(element, "Hidden", false);
		this.VirtualKey = XMLPropertyBag.readAttribute(element, "VirtualKey", (String) null);
		String sWidth = XMLPropertyBag.readAttribute(element, "Width", (String) null);
		this.Width = sWidth == null ? null : Integer.valueOf(XMLPropertyBag.readAttributeInt(element, "Width", 0));
		String sColumnType = XMLPropertyBag.readAttribute(element, "ColumnType", (String) null);
		this.columnType = sColumnType == null ? 0 : EColumnType.parse(sColumnType).get();
		this.dimension = (BillMetaDimension) XMLPropertyBag.readProperties(doc, "BillMetaDimension", element, BillMetaDimension.class, this, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "ColumnName", this.ColumnName, (String) null);
		XMLPropertyBag.writeAttribute(element, "Hidden", Boolean.valueOf(this.Hidden), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "VirtualKey", this.VirtualKey, (String) null);
		XMLPropertyBag.writeAttribute(element, "Width", this.Width, (Integer) null);
		if (this.columnType != EColumnType.etConstFixColumn) {
			XMLPropertyBag.writeAttribute(element, "ColumnType", EColumnType.getObject(this.columnType).toString());
		}
		XMLPropertyBag.writeProperties(doc, "BillMetaDimension", element, this.dimension, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.ColumnName = StringUtil.readUTF(in);
		this.Hidden = in.readBoolean();
		this.VirtualKey = StringUtil.readUTF(in);
		this.Width = in.readBoolean() ? Integer.valueOf(in.readInt()) : null;
		this.columnType = in.readInt();
		this.dimension = SerializeUtil.readDimension(in, this);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.ColumnName);
		out.writeBoolean(this.Hidden);
		StringUtil.writeUTF(out, this.VirtualKey);
		out.writeBoolean(this.Width != null);
		if (this.Width != null) {
			out.writeInt(this.Width.intValue());
		}
		out.writeInt(this.columnType);
		SerializeUtil.writeObject(out, this.dimension);
	}
}
