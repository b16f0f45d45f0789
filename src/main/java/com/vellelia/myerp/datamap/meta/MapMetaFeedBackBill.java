/*
 * Describes one bill written back by a relation: its Key, a condition, a save formula and its own
 * collection of source tables. It moves between XML attributes plus a child collection and an
 * externalized stream. The stream order is Key, condition, formula, then the source tables, and
 * readExternal must consume them in exactly the order writeExternal produces.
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

public class MapMetaFeedBackBill extends KeyPairObject implements Externalizable {
	public String Key;
	/**
	 * Stored in XML under the attribute name FeedBackBillCondition, defaulting to "True" when the
	 * attribute is absent.
	 */
	public String FeedBackCondition;
    /**
     * Defaults to an empty string both here and when the attribute is missing from XML.
     */
    public String FeedBackSaveFormula = "";

	/**
	 * Created by init in both constructors with this bill as its parent.
	 */
	private MapMetaSourceTableCollection sourceTables = null;
	
	public MapMetaFeedBackBill(){
		init();
	}
	public MapMetaFeedBackBill(XMLPropertyBagBaseObject parent){
		this.setParentItem(parent);
		init();
	}
	private void init(){
		this.sourceTables = new MapMetaSourceTableCollection(this);
	}
	@Override
	public String getMetaName() {
		return MapConstDefine.MapMetaFeedBackBill;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// These three strings are read in the order writeExternal writes them, before the source
		// tables.
		this.Key = StringUtil.readInternUTF(in);
		this.FeedBackCondition = StringUtil.readInternUTF(in);
        this.FeedBackSaveFormula = StringUtil.readInternUTF(in);
		
		if(this.sourceTables == null){
			this.sourceTables = new MapMetaSourceTableCollection(this);
		}
		this.sourceTables.readExternal(in);
		
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		StringUtil.writeUTF(out, this.FeedBackCondition);
		StringUtil.writeUTF(out, this.FeedBackSaveFormula);

		if(this.sourceTables == null){
			this.sourceTables = new MapMetaSourceTableCollection(this);
		}
		this.sourceTables.writeExternal(out);
	}

	@Override
	public String getKey() {
		return this.Key;
	}
	
	
	public void setKey(String sKey) {
		this.Key = sKey;
	}
	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		// Each default here matches the one passed in WriteProperties, so a value equal to its
		// default reads back the same.
		this.FeedBackCondition  = XMLPropertyBag.readAttribute(element, "FeedBackBillCondition", "True");
        this.FeedBackSaveFormula = XMLPropertyBag.readAttribute(element, "FeedBackSaveFormula", "");

		// Source tables are read from the MapMetaSourceTableCollection child element.
		XMLPropertyBag.readProperties(doc, MapConstDefine.MapMetaSourceTableCollection, element, this.sourceTables, flag);


	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {

		XMLPropertyBag.writeAttribute(element, "Key", this.Key, "");
		XMLPropertyBag.writeAttribute(element, "FeedBackBillCondition", this.FeedBackCondition, "True");
        XMLPropertyBag.writeAttribute(element, "FeedBackSaveFormula", this.FeedBackSaveFormula, "");
		XMLPropertyBag.writeProperties(doc, MapConstDefine.MapMetaSourceTableCollection, element, this.sourceTables, flag);
	}
	
	public MapMetaSourceTableCollection getFeedBackSourceTables(){
		return sourceTables;
	}


}
