/*
 * Keeps the top-level list of BPM groups. The stream form is a count followed by each group's
 * recursive form, and readExternal parents each new group to this collection and appends it.
 */
package com.vellelia.myerp.workflow.config.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class BillMetaBPMGroupCollection extends GenericKeyCollection<BillMetaBPMGroup> implements Externalizable{
	public BillMetaBPMGroupCollection(){
		// The item meta name here is the same string BillMetaBPMGroup.getMetaName returns.
		super(BillMetaBPMGroup.class,"BillMetaBPMGroup");
	}

	public String getMetaName(){
		return "BillMetaBPMGroupCollection";
	}

	public void readExternal(ObjectInput input) throws IOException{
		int i;
		int count=input.readInt();

		// Items are appended without clearing first, so reading into a non-empty collection adds
		// to what is already there.
		for(i=0;i<count;i++){
			BillMetaBPMGroup item=new BillMetaBPMGroup();
			item.setParentItem(this);
			item.readExternal(input);
			super.Add(item);
		}

	}

	public void writeExternal(ObjectOutput output) throws IOException{
		int count,i;

		count=super.Count();

		output.writeInt(count);

		for(i=0;i<count;i++){
			BillMetaBPMGroup item=super.Item(i);

			item.writeExternal(output);
		}

	}
}
