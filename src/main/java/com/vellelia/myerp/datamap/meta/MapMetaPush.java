/*
 * Holds the top level of a push mapping: one collection of source tables, created in both
 * constructors with this object as its parent. Reading or writing a push, in binary or as XML, is
 * handed straight to that collection, which in turn reads or writes each source table. As a
 * result, a push carries no data of its own beyond its source tables.
 */
package com.vellelia.myerp.datamap.meta;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MapMetaPush extends KeyPairObject implements Externalizable{

    private MapMetaSourceTableCollection sourceTables = null;
    
    public MapMetaPush(){
        init();
    }
    
    public MapMetaPush(XMLPropertyBagBaseObject _parent){
        this.setParentItem(_parent);
        init();
    }

    private void init(){
        sourceTables = new MapMetaSourceTableCollection(this);
    }
    
    @Override
    public String getMetaName() {
        return "Push";
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Rebuilds the collection if it is missing, so the delegation below never hits a null;
        // init has normally already built it.
        if(sourceTables == null){
            sourceTables = new MapMetaSourceTableCollection(this);
        }
        this.sourceTables.readExternal(in);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        if(sourceTables == null){
            sourceTables = new MapMetaSourceTableCollection(this);
        }
        this.sourceTables.writeExternal(out);
    }
    
    @Override
    public String getKey() {
        return null;
    }

    @Override
    public void ReadProperties(Document doc, Element element, int flag) {
        XMLPropertyBag.readProperties(doc, "MapMetaSourceTableCollection", element, this.sourceTables, flag);
    }

    @Override
    public void WriteProperties(Document doc, Element element, int flag) {
        XMLPropertyBag.writeProperties(doc, "MapMetaSourceTableCollection", element, this.sourceTables, flag);
    }

    public MapMetaSourceTableCollection getSourceTables() {
        return sourceTables;
    }

}
