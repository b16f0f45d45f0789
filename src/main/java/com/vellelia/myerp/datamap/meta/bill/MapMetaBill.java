/*
 * Describes one bill in a data map: its key, entity type, canvas position and an owned collection
 * of MapMetaTable entries. The binary form writes the key, the entity type, then the table
 * collection. The XML form stores Key, EntityType and Location as attributes and the tables under
 * a TableCollection child element. Coordinates exist only in the XML form.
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

public class MapMetaBill extends KeyPairObject implements Externalizable {
	private int startX = 0, startY = 0;

	private String Key = "";

	/**
	 * -1 is the default passed when writing XML, and on a new bill it is also what reading yields
	 * when EntityType is absent.
	 */
	private int entityType = -1;

	private MapMetaTableCollection tableCollection = null;
	
	public MapMetaBill() {
		init();
	}

	public MapMetaBill(XMLPropertyBagBaseObject parent) {
		this.setParentItem(parent);
		init();
	}
	
	private void init() {
		tableCollection = new MapMetaTableCollection(this);
	}
	
	@Override
	public String getMetaName() {
		return "Bill";
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Order must match writeExternal: key, entity type, then the table collection.
		this.Key = StringUtil.readInternUTF(in);
		this.entityType = in.readInt();
		
		if (tableCollection == null) {
			tableCollection = new MapMetaTableCollection(this);
		}
		tableCollection.readExternal(in);
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		out.writeInt(this.entityType);
		
		if (tableCollection == null) {
			tableCollection = new MapMetaTableCollection(this);
		}
		tableCollection.writeExternal(out);
	}

	public void setKey(String Key) {
		this.Key = Key;
	}
	

	public int getStartX() {
		return startX;
	}

	public void setStartX(int x) {
		this.startX = x;
	}

	public int getStartY() {
		return this.startY;
	}

	public void setStartY(int y) {
		this.startY = y;
	}

	public int getEntityType() {
		return this.entityType;
	}

	public void setEntityType(int entityType) {
		this.entityType = entityType;
	}

	@Override
	public void ReadProperties(Document doc, Element curItem, int version) {
		Key = XMLPropertyBag.readAttribute(curItem, "Key", "");
		// Passing the current entityType as the default keeps its value when the attribute is
		// missing, which is -1 on a fresh bill.
		entityType = XMLPropertyBag.readAttributeInt(curItem, "EntityType", entityType);
		
		// Location "30,80" sets startX 30 and startY 80, and without the attribute both become 0.
		// A value lacking a comma or holding non-digits throws.
		String[] location = XMLPropertyBag.readAttribute(curItem, "Location", "0,0").split(",");
		startX = Integer.parseInt(location[0]);
		startY = Integer.parseInt(location[1]);

		XMLPropertyBag.readProperties(doc, "TableCollection", curItem, tableCollection, version);
	}

	@Override
	public void WriteProperties(Document doc, Element curItem, int version) {
		XMLPropertyBag.writeAttribute(curItem, "Key", Key, "");
		XMLPropertyBag.writeAttribute(curItem, "EntityType", entityType, -1);
		XMLPropertyBag.writeAttribute(curItem, "Location", startX + "," + startY, "0,0");
		XMLPropertyBag.writeProperties(doc, "TableCollection", curItem, tableCollection, version);
	}
	
	public MapMetaTableCollection getTables() {
		return this.tableCollection;
	}


	@Override
	public String getKey() {
		return this.Key;
	}
}
