/*
 * Pairs a BPM key with a type string. The pair is stored as two UTF strings in the stream (key
 * first) and as the BPMKey and Type attributes in XML.
 */
package com.vellelia.myerp.workflow.config.billmeta;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaBPMFamily extends KeyPairObject implements Externalizable {
	public static final String METANAME = "BillMetaBPMFamily";
	private String bpmKey;
	private String type;

	/**
	 * Both fields start empty, matching the "" defaults ReadProperties uses for missing
	 * attributes.
	 */
	public BillMetaBPMFamily(){
		this.bpmKey="";
		this.type="";
	}
	public String getMetaName(){
		return METANAME;
	}

	public void readExternal(ObjectInput input) throws IOException{
		// The key is read before the type, mirroring writeExternal.
		this.bpmKey=StringUtil.readUTF(input);
		this.type=StringUtil.readUTF(input);
	}

	public void writeExternal(ObjectOutput output) throws IOException{
		StringUtil.writeUTF(output,bpmKey);
		StringUtil.writeUTF(output,type);
	}

	/**
	 * A family's key is its BPM key, so a group's keyed collection finds families by BPM key
	 * rather than by type.
	 */
	public String getKey(){
		return this.bpmKey;
	}

	public void ReadProperties(Document doc,Element element,int metaVersion){
		bpmKey=XMLPropertyBag.readAttribute(element,"BPMKey","");
		type=XMLPropertyBag.readAttribute(element,"Type","");
	}

	public void WriteProperties(Document doc,Element element,int metaVersion){
		XMLPropertyBag.writeAttribute(element,"BPMKey",bpmKey,"");
		XMLPropertyBag.writeAttribute(element,"Type",type,"");
	}

	public String getBPMKey(){
		return bpmKey;
	}

	public void setBPMKey(String key){
		this.bpmKey=key;
	}

	public String getType(){
		return type;
	}

	public void setType(String type){
		this.type=type;
	}

}
