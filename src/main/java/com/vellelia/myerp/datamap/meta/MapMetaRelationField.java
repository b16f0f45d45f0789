/*
 * Identifies one field by its bill, table and field keys. These three strings are stored as XML
 * attributes or, in the same order, through StringUtil's UTF helpers. The key joins all three with
 * hyphens.
 */
package com.vellelia.myerp.datamap.meta;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MapMetaRelationField  extends KeyPairObject implements Externalizable
{
	public String billKey;
	public String tableKey;
	public String fieldKey;

	public MapMetaRelationField() {
		super();
	}
	public MapMetaRelationField(XMLPropertyBagBaseObject _parent) {
		super();
		this.setParentItem(_parent);
	}
	
	@Override
	public String getMetaName() {
		return "RelationField";
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// The read order must match writeExternal: bill, then table, then field.
		this.billKey = StringUtil.readInternUTF(in);
		this.tableKey = StringUtil.readInternUTF(in);
		this.fieldKey = StringUtil.readInternUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.billKey);
		StringUtil.writeUTF(out, this.tableKey);
		StringUtil.writeUTF(out, this.fieldKey);
	}
	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.billKey = XMLPropertyBag.readAttribute(element, "BillKey", "");
		this.tableKey = XMLPropertyBag.readAttribute(element, "TableKey", "");
		this.fieldKey = XMLPropertyBag.readAttribute(element, "FieldKey", "");
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		// Each attribute is written with an empty-string default, the same default ReadProperties
		// uses when reading.
		XMLPropertyBag.writeAttribute(element, "BillKey", this.billKey, "");
		XMLPropertyBag.writeAttribute(element, "TableKey", this.tableKey, "");
		XMLPropertyBag.writeAttribute(element, "FieldKey", this.fieldKey, "");
	}

	@Override
	public String getKey() {
		// Bill "SO", table "Head" and field "Amount" give "SO-Head-Amount". Parts that themselves
		// contain hyphens can make different triples produce the same key.
		return this.billKey + "-" + this.tableKey + "-" + this.fieldKey;
	}
}
