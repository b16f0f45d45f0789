/*
 * Holds the metadata of one target table in a data map: its key, table index, alias, row-insert
 * trigger formula, canvas position, and a collection of field edges that it owns and parents. The
 * same state travels two ways. readExternal/writeExternal use a fixed-order binary stream that
 * carries no coordinates. ReadProperties/WriteProperties use XML attributes plus a nested
 * FieldEdgeCollection element, and that is the only path that carries Location.
 */
package com.vellelia.myerp.datamap.meta;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.datamap.meta.type.EMapSourceType;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MapMetaTargetTable extends KeyPairObject implements Externalizable, IMapMetaTable {

	// 表索引
	private int tableIndex = -1;
	// 表别名
	private String tableNameAlias = "";
	// 插入行触发公式
	private String rowTrigger = "";

	/**
	 * Canvas coordinates, set only from the XML Location attribute or the setters. The binary
	 * stream omits them, so a new table filled by readExternal keeps 0,0.
	 */
	private int startX, startY;
	private String Key;
	/**
	 * Created in init by both constructors with this table as owner, so readExternal and the XML
	 * methods fill it without a null check.
	 */
	private MapMetaFieldEdgeCollection fieldEdges = null;

	public MapMetaTargetTable() {
		init();
	}

	public MapMetaTargetTable(XMLPropertyBagBaseObject Parent) {
		init();
		this.setParentItem(Parent);
	}

	private void init() {
		fieldEdges = new MapMetaFieldEdgeCollection(this);
	}
	
	@Override
	public String getMetaName() {
		return "MapMetaTargetTable";
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readInternUTF(in);
		this.tableNameAlias = StringUtil.readInternUTF(in);
		this.tableIndex = in.readInt();
		this.rowTrigger = StringUtil.readInternUTF(in);
		this.fieldEdges.readExternal(in);
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		StringUtil.writeUTF(out, this.tableNameAlias);
		out.writeInt(this.tableIndex);
		StringUtil.writeUTF(out, this.rowTrigger);
		this.fieldEdges.writeExternal(out);
	}

	@Override
	public void setTableIndex(int tableIndex) {
		this.tableIndex = tableIndex;
	}
	
	@Override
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
	public int getStartX() {
		return startX;
	}

	@Override
	public void setStartX(int x) {
		this.startX = x;
	}

	@Override
	public int getStartY() {
		return this.startY;
	}

	@Override
	public void setStartY(int y) {
		this.startY = y;
	}

	@Override
	public void ReadProperties(Document doc, Element curItem, int version) {
		Key = XMLPropertyBag.readAttribute(curItem, "Key", "");

		// Location is "x,y": "120,45" gives startX 120 and startY 45, and a missing attribute
		// falls back to 100,100. A value without a comma makes location[1] throw
		// ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
		String[] location = XMLPropertyBag.readAttribute(curItem, "Location", "100,100").split(",");
		startX = Integer.parseInt(location[0]);
		startY = Integer.parseInt(location[1]);
		
		this.tableIndex = XMLPropertyBag.readAttributeInt(curItem, "TableIndex", -1);
		this.tableNameAlias = XMLPropertyBag.readAttribute(curItem, "TableNameAlias", "");
		this.rowTrigger = XMLPropertyBag.readAttribute(curItem, "RowTrigger", "");
		XMLPropertyBag.readProperties(doc, "FieldEdgeCollection", curItem, fieldEdges, version);
	}

	@Override
	public void WriteProperties(Document doc, Element curItem, int version) {
		XMLPropertyBag.writeAttribute(curItem, "Key", Key);
		// For TableIndex, TableNameAlias and RowTrigger, the last argument matches the default
		// ReadProperties uses when the attribute is absent.
		XMLPropertyBag.writeAttribute(curItem, "TableIndex", tableIndex, -1);
		XMLPropertyBag.writeAttribute(curItem, "TableNameAlias", tableNameAlias, "");
		XMLPropertyBag.writeAttribute(curItem, "Location", startX + "," + startY, "");
		XMLPropertyBag.writeAttribute(curItem, "RowTrigger", rowTrigger, "");
		XMLPropertyBag.writeProperties(doc, "FieldEdgeCollection", curItem, fieldEdges, version);
	}

	public MapMetaFieldEdgeCollection getMapFieldEdges() {
		return this.fieldEdges;
	}

	@Override
	public String getFilter() {
		return "";
	}

	@Override
	public boolean isIgnoreGridFilter() {
		return false;
	}

	@Override
	public EMapSourceType getSourceType() {
		return null;
	}

	@Override
	public String getDataSource() {
		return null;
	}

	@Override
	public String getRowTrigger() {
		return rowTrigger;
	}

	public void setRowTrigger(String rowTrigger) {
		this.rowTrigger = rowTrigger;
	}
	
}
