/*
 * Holds BillMetaWorkflowInfo items in a keyed collection and writes them to a binary stream as a
 * count followed by each item's fields, read back in the same layout.
 */
package com.vellelia.myerp.workflow.config.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class BillMetaWorkflowInfoCollection extends GenericKeyCollection<BillMetaWorkflowInfo> implements Externalizable {
	
	public BillMetaWorkflowInfoCollection() {
		super(BillMetaWorkflowInfo.class,"BillMetaWorkflowInfo");		
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		int cnt = this.Count();
		out.writeInt(cnt);
		for (int i = 0; i < cnt; i++) {
			BillMetaWorkflowInfo item = this.Item(i);
			item.writeExternal(out);
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException {
		int cnt = in.readInt();
		for (int i = 0; i < cnt; i++) {
			BillMetaWorkflowInfo item = new BillMetaWorkflowInfo();
			// Parent is set before reading, then the filled item is added; items already present
			// are not cleared, and a zero count leaves the collection as it was.
			item.setParentItem(this);
			item.readExternal(in);
			this.Add(item);
		}
	}

	@Override
	public String getMetaName() {
		return "BillMetaWorkflowInfoCollection";
	}
}
