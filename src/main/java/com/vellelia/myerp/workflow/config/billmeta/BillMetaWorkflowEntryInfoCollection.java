/*
 * Keeps an ordered list of BillMetaWorkflowEntryInfo items under a parent node, with binary
 * round-tripping and two in-place cleanups of the backing Elements list. writeExternal emits a
 * count followed by each item's own data, and readExternal reads that same layout back, so the two
 * must change together. removeByBPMKey and removeRepeat both edit Elements directly and do not
 * affect the stream format.
 */
package com.vellelia.myerp.workflow.config.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import unnamed.BpmEntryComparator;

public class BillMetaWorkflowEntryInfoCollection extends GenericNoKeyCollection<BillMetaWorkflowEntryInfo> implements Externalizable{
	/**
	 * Meta name reported for the collection itself; entryInfoMetaName is the name handed to the
	 * superclass for its items.
	 */
	private static String metaName = "BillMetaWorkflowEntryInfoCollection";
	private static String entryInfoMetaName ="BillMetaWorkflowEntryInfo";
	@Override
	public String getMetaName() {
		return metaName;
	}
	public BillMetaWorkflowEntryInfoCollection() {
		super(BillMetaWorkflowEntryInfo.class,entryInfoMetaName);
	}
	
	public BillMetaWorkflowEntryInfoCollection(XMLPropertyBagBaseObject item){
		super(BillMetaWorkflowEntryInfo.class,entryInfoMetaName);
		setParentItem(item);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException {
		int cnt = in.readInt();
		for (int i = 0; i < cnt; i++) {
			// Each item gets this collection as its parent before its fields are read, and items
			// are appended in stream order.
			BillMetaWorkflowEntryInfo item = new BillMetaWorkflowEntryInfo(this);
			item.readExternal(in);
			this.Add(item);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(this.Count());
		for (Iterator iterator = this.values().iterator(); iterator.hasNext();) {
			BillMetaWorkflowEntryInfo item = (BillMetaWorkflowEntryInfo) iterator.next();
			item.writeExternal(out);
		}
	}
	/**
	 * 按照BPMKey移除节点
	 * @param bpmKey
	 */
	public void removeByBPMKey(String bpmKey){
		// Walks from the end so removing index i does not shift elements not yet checked; a null
		// bpmKey throws, while an item whose own BPM key is null is kept.
		for(int i =Elements.size()-1;i>=0;i--){
			if(bpmKey.equalsIgnoreCase(Elements.get(i).getBPMKey())){
				Elements.remove(i);
			}
		}
	}
	/**
	 * 去重
	 */
	public void removeRepeat(){
		ArrayList<BillMetaWorkflowEntryInfo> tempList= new ArrayList<BillMetaWorkflowEntryInfo>();
		// Elements are copied out and the list emptied, then refilled with the first item of each
		// group the comparator ranks equal, keeping the original order; e.g. X1, Y, X2 where X1
		// and X2 compare equal becomes X1, Y.
		tempList.addAll(Elements);
		Elements.clear();
		TreeSet<BillMetaWorkflowEntryInfo> set =new TreeSet<BillMetaWorkflowEntryInfo>(new BpmEntryComparator(this));
		for(BillMetaWorkflowEntryInfo cEntry : tempList){
			if(set.contains(cEntry))
				continue;
			Elements.add(cEntry);
			set.add(cEntry);
		}
	}
}
