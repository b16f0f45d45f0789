/*
 * Models a source table in a push mapping: key, source type, filter, data source, alias, table
 * index, grid-filter flag and diagram position, plus an owned collection of target tables. It
 * persists as XML attributes with a nested target-table collection, or as a binary stream in a
 * fixed field order that ends with the target tables. The type starts as Table and is replaced
 * only when a non-empty type string is read. The IMapMetaTable getters expose these same fields
 * and report no row trigger.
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

public class MapMetaSourceTable extends KeyPairObject implements Externalizable, IMapMetaTable{
	
    private String Key;
    public EMapSourceType Type;
    public String Filter = null;
    public boolean IsIgnoreGridFilter = false;
    public String DataSource = null;
    private int startX;
    private int startY;
    /**
     * Stays -1 until set through setTableIndex or read from XML or the binary stream.
     */
    private int tableIndex = -1;
    private String tableNameAlias = "";
    private MapMetaTargetTableCollection targetTables = null;

	public MapMetaSourceTable(){
	    init();
	}
	
	public MapMetaSourceTable(XMLPropertyBagBaseObject _parent){
	    this.setParentItem(_parent);
	    init();
	}
	
	/**
	 * Both constructors call this, so Type starts as Table and the target collection always exists
	 * with this table as its parent.
	 */
	private void init(){
		Type = EMapSourceType.Table;
		targetTables = new MapMetaTargetTableCollection(this);
	}

	@Override
	public String getMetaName() {
		return "MapMetaSourceTable";
	}
	
	@Override
	public void setTableIndex(int _tableIndex){
		this.tableIndex = _tableIndex;
	}
	
	@Override
	public int getTableIndex()	{
		return this.tableIndex;
	}
	
	public void setTableNameAlias(String _alias){
		this.tableNameAlias = _alias;
	}
	
	public String getTableNameAlias()	{
		return this.tableNameAlias;
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The order mirrors writeExternal. The type string sits between key and filter but is
		// parsed only after the alias is read. Location is not in this stream, so startX and
		// startY keep their current values.
		this.Key = StringUtil.readInternUTF(in);
		String sType = StringUtil.readInternUTF(in);
		this.Filter = StringUtil.readInternUTF(in);
		this.tableNameAlias = StringUtil.readInternUTF(in);
		// An empty or null type string keeps the current Type, which is Table for a new instance.
		if (sType != null && sType.length() > 0){
			this.Type = EMapSourceType.parse(sType);
		}
		this.tableIndex = in.readInt();
		this.IsIgnoreGridFilter = in.readBoolean();
		this.DataSource = StringUtil.readInternUTF(in);
		// Target tables come last, as in writeExternal, and are read into the collection that init
		// built.
		this.targetTables.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		StringUtil.writeUTF(out, EMapSourceType.toString(this.Type));
		StringUtil.writeUTF(out, this.Filter);
		StringUtil.writeUTF(out, this.tableNameAlias);
		out.writeInt(this.tableIndex);
		out.writeBoolean(this.IsIgnoreGridFilter);
		StringUtil.writeUTF(out, this.DataSource);
		this.targetTables.writeExternal(out);
	}

	@Override
	public String getKey() {
		return this.Key;
	}

	public void setKey(String _key) {
		this.Key = _key;
	}

	@Override
	public int getStartX() {
		return startX;
	}

	@Override
	public void setStartX(int startX) {
		this.startX = startX;
	}

	@Override
	public int getStartY() {
		return startY;
	}

	@Override
	public void setStartY(int startY) {
		this.startY = startY;
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		// With no Type attribute, the default is Table's own string, so parsing yields Table.
		String sType = XMLPropertyBag.readAttribute(element, "Type", EMapSourceType.toString(EMapSourceType.Table));
		if (sType != null && sType.length() > 0){
			this.Type = EMapSourceType.parse(sType);
		}
		
		this.Filter = XMLPropertyBag.readAttribute(element, "Filter", "");
		// The location is an "x,y" string. When it is absent, "100,100" gives startX 100 and
		// startY 100. A value with no comma or a non-number throws.
		String location = XMLPropertyBag.readAttribute(element, "Location", "100,100");
		this.startX = Integer.parseInt(location.split(",")[0]);
		this.startY = Integer.parseInt(location.split(",")[1]);
		this.tableIndex = XMLPropertyBag.readAttributeInt(element, "TableIndex", -1);
		this.IsIgnoreGridFilter = XMLPropertyBag.readAttribute(element, "IsIgnoreGridFilter", Boolean.valueOf(false));
		this.tableNameAlias = XMLPropertyBag.readAttribute(element, "TableNameAlias", "");
		this.DataSource = XMLPropertyBag.readAttribute(element, "DataSource", "");
		XMLPropertyBag.readProperties(doc, "MapMetaTargetTableCollection", element, this.targetTables, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key,"");
		XMLPropertyBag.writeAttribute(element, "TableIndex",  Integer.valueOf(this.tableIndex), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(element, "TableNameAlias", this.tableNameAlias, "");
		
		XMLPropertyBag.writeAttribute(element, "Type", EMapSourceType.toString(this.Type));
		XMLPropertyBag.writeAttribute(element, "Filter", this.Filter, "");
		XMLPropertyBag.writeAttribute(element, "IsIgnoreGridFilter", Boolean.valueOf(this.IsIgnoreGridFilter),Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(element, "DataSource", this.DataSource, "");
		XMLPropertyBag.writeAttribute(element, "Location", startX+","+startY,"");
		// Target tables are written after all attributes, under the same tag name that
		// ReadProperties reads.
		XMLPropertyBag.writeProperties(doc, "MapMetaTargetTableCollection", element, this.targetTables, flag);
	}
	
	public MapMetaTargetTableCollection getMapTargetTables(){
		return this.targetTables;
	}

	@Override
	public String getFilter() {
		return this.Filter;
	}

	@Override
	public String getRowTrigger() {
		// Source tables carry no row trigger, so this always returns null.
		return null;
	}

	@Override
	public boolean isIgnoreGridFilter() {
		return this.IsIgnoreGridFilter;
	}

	@Override
	public EMapSourceType getSourceType() {
		return this.Type;
	}

	@Override
	public String getDataSource() {
		return this.DataSource;
	}
}
