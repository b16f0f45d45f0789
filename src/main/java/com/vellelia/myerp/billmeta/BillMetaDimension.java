package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

/**
 * The dimension (维度) of a grid, grid row, column or field, as the text the designer edits.
 */
public class BillMetaDimension extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private String dimension = "";

	public BillMetaDimension() {
	}

	public BillMetaDimension(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
	}

	public void setDimension(String dimension) {
		this.dimension = dimension == null ? "" : dimension;
	}

	public String toCaption() {
		return dimension;
	}

	@Override
	public String getMetaName() {
		return "BillMetaDimension";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.dimension = XMLPropertyBag.readAttribute(element, "Dimension", "");
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Dimension", this.dimension, "");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.dimension = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.dimension);
	}
}
