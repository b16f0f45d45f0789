/*
 * Describes one source table of a bill: key, table index, alias and an owned collection of fields
 * created by init. The binary form is key, alias, index, then the fields. The XML form keeps Key,
 * TableIndex and TableNameAlias as attributes, with the fields under a FieldCollection child
 * element.
 */
package com.vellelia.myerp.datamap.meta.bill;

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

public class MapMetaTable extends KeyPairObject implements Externalizable {

	// 表索引
	private int tableIndex = -1;
	// 表别名
	private String tableNameAlias = "";
	private String Key;
	/**
	 * Set in init by both constructors. readExternal and the XML methods fill this existing
	 * collection rather than replacing it.
	 */
	private MapMetaFieldCollection fields = null;

	public MapMetaTable() {
		init();
	}

	public MapMetaTable(XMLPropertyBagBaseObject Parent) {
		init();
		this.setParentItem(Parent);
	}

	private void init() {
		fields = new MapMetaFieldCollection(this);
	}
	
	@Override
	public String getMetaName() {
		return "Table";
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readInternUTF(in);
		this.tableNameAlias = StringUtil.readInternUTF(in);
		this.tableIndex = in.readInt();
		this.fields.readExternal(in);
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		StringUtil.writeUTF(out, this.tableNameAlias);
		out.writeInt(this.tableIndex);
		this.fields.writeExternal(out);
	}

	public void setTableIndex(int tableIndex) {
		this.tableIndex = tableIndex;
	}
	
	public int getTableIndex() {
		return this.tableIndex;
	}
	
	public void setTableNameAlias(String tableNameAlias) {
		this.tableNameAlias = tableNameAlias;
	}
	
	public String getTableNameAlias() {
		return this.tableNameAlias;
	}

	@Override
	public String getKey() {
		return this.Key;
	}

	public void setKey(String Key) {
		this.Key = Key;
	}

	@Override
	public void ReadProperties(Document doc, Element curItem, int version) {
		Key = XMLPropertyBag.readAttribute(curItem, "Key", "");

		// When these attributes are missing, tableIndex becomes -1 and the alias empty, the same
		// defaults WriteProperties passes.
		this.tableIndex = XMLPropertyBag.readAttributeInt(curItem, "TableIndex", -1);
		this.tableNameAlias = XMLPropertyBag.readAttribute(curItem, "TableNameAlias", "");
		XMLPropertyBag.readProperties(doc, "FieldCollection", curItem, fields, version);
	}

	@Override
	public void WriteProperties(Document doc, Element curItem, int version) {
		XMLPropertyBag.writeAttribute(curItem, "Key", Key);
		XMLPropertyBag.writeAttribute(curItem, "TableIndex", tableIndex, -1);
		XMLPropertyBag.writeAttribute(curItem, "TableNameAlias", tableNameAlias, "");
		XMLPropertyBag.writeProperties(doc, "FieldCollection", curItem, fields, version);
	}

	public MapMetaFieldCollection getMapFields() {
		return this.fields;
	}

}
