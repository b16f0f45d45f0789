/*
 * Describes one mapping relation between a source bill and a target bill. It holds a key, a
 * caption, both bill keys and a diagram start position for each side. These are persisted either
 * as XML attributes or as six UTF strings. It also owns a linked relation that is loaded lazily
 * through a file resolver under a lock, and cached until a reload is asked for. Both readers build
 * a fresh, unloaded linked relation from Key and Caption but leave the loaded flag as it was.
 */
package com.vellelia.myerp.datamap.meta;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.IFileResolver;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MapMetaRelation extends KeyPairObject implements Externalizable
{
	private static final long serialVersionUID = 1L;  
	
	public String Key;
	public String Caption;
	public String srcBillKey;
	public String tgtBillKey;
	/**
	 * Cache flag for linkedRelation: once true, the stored relation is returned as is, even when
	 * it is null.
	 */
	private boolean isLinkedLoaded = false;
	private MapMetaLinkedRelation linkedRelation = null;
	
	//The location
	public int srcStartX = -1;
	public int srcStartY = -1;
	public int tgtStartX = -1;
	public int tgtStartY = -1;
	
	public MapMetaRelation()
	{
		super();
	}
	
	public MapMetaRelation(XMLPropertyBagBaseObject _parent)
	{
		super();
		this.setParentItem(_parent);
	}
		
	public void setMapMetaLinkedRelation(MapMetaLinkedRelation _linkedRelation)
	{
		this.linkedRelation = _linkedRelation;
		// A null argument clears the relation but leaves the flag unchanged, so an earlier load
		// still counts as done.
		if (linkedRelation != null){
			isLinkedLoaded = true;
		}
	}
	
	@Override
	public String getMetaName() {
		return "MapMetaRelation";
	}
	
	@Override
	public void ReadProperties(Document doc, Element element, int flag)
	{
		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		this.Caption = XMLPropertyBag.readAttribute(element, "Caption", "");
		this.srcBillKey = XMLPropertyBag.readAttribute(element, "SourceBillKey", "");
		this.tgtBillKey = XMLPropertyBag.readAttribute(element, "TargetBillKey", "");
		// Each location is an "x,y" string: "120,45" gives X 120 and Y 45, and a missing attribute
		// falls back to "-1,-1". A value with no comma or a non-number throws, since nothing here
		// catches it.
		String[] locations = XMLPropertyBag.readAttribute(element, "SourceLocation", "-1,-1").split(",");
		this.srcStartX = Integer.parseInt(locations[0]);
		this.srcStartY = Integer.parseInt(locations[1]);
		
		locations = XMLPropertyBag.readAttribute(element, "TargetLocation", "-1,-1").split(",");
		this.tgtStartX = Integer.parseInt(locations[0]);
		this.tgtStartY = Integer.parseInt(locations[1]);
		
		this.linkedRelation = new MapMetaLinkedRelation(this.Key, this.Caption);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag)
	{
		XMLPropertyBag.writeAttribute(element, "Key", this.Key);
		XMLPropertyBag.writeAttribute(element, "Caption", this.Caption);
		XMLPropertyBag.writeAttribute(element, "SourceBillKey", this.srcBillKey);
		XMLPropertyBag.writeAttribute(element, "TargetBillKey", this.tgtBillKey);
		
		XMLPropertyBag.writeAttribute(element, "SourceLocation", this.srcStartX+","+this.srcStartY);
		XMLPropertyBag.writeAttribute(element, "TargetLocation", this.tgtStartX+","+this.tgtStartY);
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException	{
		// Fields are read in exactly the order writeExternal writes them: key, caption, source
		// bill, target bill, then the two location strings.
		this.Key = in.readUTF().intern();
		this.Caption = in.readUTF().intern();
		this.srcBillKey = in.readUTF().intern();
		this.tgtBillKey = in.readUTF().intern();
		
		String[] locations = in.readUTF().intern().split(",");
		this.srcStartX = Integer.parseInt(locations[0]);
		this.srcStartY = Integer.parseInt(locations[1]);
		
		locations = in.readUTF().intern().split(",");
		this.tgtStartX = Integer.parseInt(locations[0]);
		this.tgtStartY = Integer.parseInt(locations[1]);
		
		this.linkedRelation = new MapMetaLinkedRelation(this.Key, this.Caption);
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeUTF(this.Key);
		out.writeUTF(this.Caption);
		out.writeUTF(this.srcBillKey);
		out.writeUTF(this.tgtBillKey);
		out.writeUTF(this.srcStartX+","+this.srcStartY);
		out.writeUTF(this.tgtStartX+","+this.tgtStartY);
	}

	@Override
	public String getKey() {
		return this.Key;
	}
	
	public boolean isLinkedTableLoad(){
		return this.isLinkedLoaded;
	}
	
	public String getLinkedTableFile(){
		// Gives the file the linked relation is named after: Key "SaleOrder" yields
		// "saleorder.xml".
		return (this.Key + ".xml").toLowerCase();
	}
	
	public MapMetaLinkedRelation getLinkedRelationEx(IFileResolver fileResolver, boolean reload){
		// Clearing the flag makes the next lookup build and load a new linked relation.
		if(reload){
			this.isLinkedLoaded = false;
		}
		return this.internalLinkedTableEx(fileResolver);
	}

	private MapMetaLinkedRelation internalLinkedTableEx(IFileResolver fileResolver){
		// The check runs once without the lock, so loaded calls skip synchronization. It runs
		// again inside the lock, so only one thread performs the load.
		if(this.isLinkedLoaded == false){
	    	synchronized(this){
		    	if(this.isLinkedLoaded == false){
			    	try{
			    		this.linkedRelation = new MapMetaLinkedRelation(this.Key, this.Caption);
						// A failed load leaves null but still sets the flag, so later calls return
						// null without retrying until a reload is requested.
						if (this.linkedRelation.load(fileResolver) == false){
							this.linkedRelation = null;
						}
			    		this.isLinkedLoaded = true;
			    	}
			    	catch(Throwable e){
			    		e.printStackTrace();
			    	}
		    	}
	    	}
		}
		return this.linkedRelation;
	}
	
	public MapMetaLinkedRelation getLinkedRelation(){
		// Loads through the resolver given to setResolver, which is null until that call.
		return this.internalLinkedTableEx(this.resolver);
	}
	
    private IFileResolver resolver = null;
    public void setResolver(IFileResolver resolver){
    	this.resolver = resolver;
    }

	public boolean isLinkedLoaded() {
		return this.isLinkedLoaded;
	}
}
