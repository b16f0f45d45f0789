/*
 * Keyed collection of process infos that also carries two int counters, bpmSeed and timeOutSeed.
 * The stream form is both seeds, then the count, then each info. In XML, the seeds are attributes
 * and the base collection handles the items. getNOWFBPMInfo looks up an info by numeric id and
 * keeps it only if its type is BPMType.STR_BPM.
 */
package com.vellelia.myerp.workflow.config.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.workflow.common.BPMType;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaBPMInfoCollection extends GenericKeyCollection<BillMetaBPMInfo> implements Externalizable{
	/**
	 * Both seeds are only stored, serialized and exposed through accessors here; nothing in this
	 * class advances them.
	 */
	private int bpmSeed;
	private int timeOutSeed;

	public BillMetaBPMInfoCollection(){
		super(BillMetaBPMInfo.class,"BillMetaBPMInfo");
		this.bpmSeed=0;
		this.timeOutSeed=0;
	}

	public String getMetaName(){
		return "BillMetaBPMInfoCollection";
	}

	public void readExternal(ObjectInput input) throws IOException{
		int i;
		// The seeds are read before the item count, matching writeExternal.
		this.bpmSeed=input.readInt();
		this.timeOutSeed=input.readInt();
		int count=input.readInt();

		for(i=0;i<count;i++){
			BillMetaBPMInfo info=new BillMetaBPMInfo();
			info.setParentItem(this);
			info.readExternal(input);
			// Items are appended, so reading into a non-empty collection keeps earlier entries.
			super.Add(info);
		}
	}

	public void writeExternal(ObjectOutput output) throws IOException{
		int count;
		int i;
		output.writeInt(this.bpmSeed);
		output.writeInt(this.timeOutSeed);
		count=super.Count();

		output.writeInt(count);

		for(i=0;i<count;i++){
			BillMetaBPMInfo info=super.Item(i);
			info.writeExternal(output);
		}
	}

	public void ReadProperties(Document doc,Element element,int metaVersion){
		this.bpmSeed=XMLPropertyBag.readAttributeInt(element,"BPMSeed",0);
		this.timeOutSeed=XMLPropertyBag.readAttributeInt(element,"TimeOutSeed",0);
		super.ReadProperties(doc, element, metaVersion);
	}

	public void WriteProperties(Document doc,Element element,int metaVersion){
		XMLPropertyBag.writeAttribute(element,"BPMSeed",this.bpmSeed,0);
		XMLPropertyBag.writeAttribute(element,"TimeOutSeed",this.timeOutSeed,0);
		super.WriteProperties(doc,element,metaVersion);
	}

	/**
	 * 按流程ID获取流程信息,类型不符时返回null
	 * @param bpmId 流程的id
	 * @return BillMetaBPMInfo对象
	 */
	public BillMetaBPMInfo getNOWFBPMInfo(int bpmId) {
		BillMetaBPMInfo result = null;
		// For example, id 42 becomes the key "42", matching BillMetaBPMInfo.getKey. Callers get
		// null both when no info exists and when its type differs, so they cannot tell these cases
		// apart.
		result = super.Item(""+bpmId);
		if(result !=null && !BPMType.STR_BPM.equals(result.getType())){
			result = null;
		}
		return result;
	}

	public int getBPMSeed(){
		return bpmSeed;
	}

	public void setBPMSeed(int seed){
		this.bpmSeed=seed;
	}

	public int getTimeOutSeed(){
		return timeOutSeed;
	}

	public void setTimeOutSeed(int time){
		this.timeOutSeed=time;
	}

}
