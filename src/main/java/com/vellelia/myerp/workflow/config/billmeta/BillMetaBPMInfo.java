/*
 * Describes one process entry: its numeric id, key, version id, state, creator info, name, deploy
 * time, type and type info. The stream layout is fixed (id, key, version id, state, then five
 * strings), and readExternal and writeExternal must change together. In XML, each field is an
 * attribute defaulting to -1 or "", except Type, which defaults to "WORKFLOW". The key is the id
 * as text, which is how the enclosing collection finds entries by id.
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

public class BillMetaBPMInfo extends KeyPairObject implements Externalizable{
	private Integer bpmId;

	private String bpmKey;

	private Integer versionId;

	private Integer bpmState;
	
	private String createInfo;

	private String bpmName;
	
	private String deployTime;
	
	private String type;
	private String typeInfo;

	/**
	 * type starts empty here, while ReadProperties uses "WORKFLOW" when the attribute is missing,
	 * so a constructed info and one read from a bare element differ in type.
	 */
	public BillMetaBPMInfo(){
		this.bpmId=new Integer(-1);
		this.bpmKey="";
		this.versionId=new Integer(-1);
		this.bpmState=new Integer(-1);
		this.createInfo="";
		this.bpmName="";
		this.deployTime="";
		this.type = "";
		this.typeInfo = "";
	}

	public String getMetaName(){
		return "BillMetaBPMInfo";
	}

	public void readExternal(ObjectInput input) throws IOException{
		// The ints and strings alternate in this order; a mismatch with writeExternal would shift
		// every later field.
		this.bpmId=new Integer(input.readInt());
		this.bpmKey= StringUtil.readUTF(input);
		this.versionId=new Integer(input.readInt());
		this.bpmState=new Integer(input.readInt());
		this.createInfo= StringUtil.readUTF(input);
		this.bpmName= StringUtil.readUTF(input);
		this.deployTime= StringUtil.readUTF(input);
		this.type= StringUtil.readUTF(input);
		this.typeInfo = StringUtil.readUTF(input);
	}

	public void writeExternal(ObjectOutput output) throws IOException{
		// bpmId, versionId and bpmState must not be null here, because intValue is called on each.
		output.writeInt(this.bpmId.intValue());
		StringUtil.writeUTF(output, this.bpmKey);
		output.writeInt(this.versionId.intValue());
		output.writeInt(this.bpmState.intValue());
		StringUtil.writeUTF(output, this.createInfo);
		StringUtil.writeUTF(output, this.bpmName);
		StringUtil.writeUTF(output, this.deployTime);
		StringUtil.writeUTF(output, this.type);
		StringUtil.writeUTF(output, this.typeInfo);
	}

	public String getKey(){
		// For example, bpmId 7 gives the key "7", the same text
		// BillMetaBPMInfoCollection.getNOWFBPMInfo builds from an int id.
		return this.bpmId.toString();
	}

	public void ReadProperties(Document doc,Element element,int metaVersion){
		bpmId=new Integer(XMLPropertyBag.readAttributeInt(element,"BPMID",-1));
		bpmKey=XMLPropertyBag.readAttribute(element,"BPMKey","");
		versionId=new Integer(XMLPropertyBag.readAttributeInt(element,"VersionID",-1));
		bpmState=new Integer(XMLPropertyBag.readAttributeInt(element,"BPMState",-1));
		createInfo=XMLPropertyBag.readAttribute(element,"CreateInfo","");
		bpmName=XMLPropertyBag.readAttribute(element,"BPMName","");
		deployTime=XMLPropertyBag.readAttribute(element,"DeployTime","");
		// Entries whose XML lacks a Type attribute are treated as type "WORKFLOW".
		this.type=XMLPropertyBag.readAttribute(element,"Type","WORKFLOW");
		this.typeInfo = XMLPropertyBag.readAttribute(element, "TypeInfo", "");
	}

	public void WriteProperties(Document doc,Element element,int metaVersion){

		XMLPropertyBag.writeAttribute(element,"BPMID",this.bpmId,-1);
		XMLPropertyBag.writeAttribute(element,"BPMKey",this.bpmKey,"");
		XMLPropertyBag.writeAttribute(element,"VersionID",this.versionId,-1);
		XMLPropertyBag.writeAttribute(element,"BPMState",this.bpmState,-1);
		XMLPropertyBag.writeAttribute(element,"CreateInfo",this.createInfo,"");
		XMLPropertyBag.writeAttribute(element,"BPMName",this.bpmName,"");
		XMLPropertyBag.writeAttribute(element,"DeployTime",this.deployTime,"");
		// Writing uses the same "WORKFLOW" default that reading does.
		XMLPropertyBag.writeAttribute(element,"Type",this.type,"WORKFLOW");
		XMLPropertyBag.writeAttribute(element,"TypeInfo",this.typeInfo,"");
	}

	public String getTypeInfo() {
		return typeInfo;
	}

	public void setTypeInfo(String typeInfo) {
		this.typeInfo = typeInfo;
	}

	public Integer getBPMID(){
		return bpmId;
	}

	public void setBPMID(Integer id){
		this.bpmId=id;
	}

	public String getBPMKey(){
		return this.bpmKey;
	}

	public void setBPMKey(String key){
		this.bpmKey=key;
	}

	public Integer getVersionID(){
		return this.versionId;
	}

	public void setVersionID(Integer vid){
		versionId=vid;
	}

	public Integer getBPMState(){
		return bpmState;
	}

	public void setBPMState(Integer state){
		bpmState=state;

	}

	public String getCreateInfo(){
		return createInfo;
	}

	public void setCreateInfo(String create){
		createInfo=create;
	}

	public void setBPMName(String name){
		this.bpmName=name;

	}

	public String getBPMName(){
		return bpmName;

	}
	public String getDeployTime() {
		return deployTime;
	}

	public void setDeployTime(String deployTime) {
		this.deployTime = deployTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
