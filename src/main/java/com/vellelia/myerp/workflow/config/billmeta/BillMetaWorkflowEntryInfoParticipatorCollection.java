/*
 * Collects participator rules for a workflow entry and serializes them as a count followed by each
 * participator's own binary fields. The superclass is used raw, so items come back as Object and
 * are cast to BillMetaWorkflowEntryInfoParticipator on write.
 */
package com.vellelia.myerp.workflow.config.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;

public class BillMetaWorkflowEntryInfoParticipatorCollection extends GenericNoKeyCollection implements Externalizable{
	private static String participatorMetaName = "BillMetaWorkflowEntryInfoParticipator";
	
	public BillMetaWorkflowEntryInfoParticipatorCollection(){
		super(BillMetaWorkflowEntryInfoParticipator.class,participatorMetaName);
	}
	
	public BillMetaWorkflowEntryInfoParticipatorCollection(XMLPropertyBagBaseObject item){
		super(BillMetaWorkflowEntryInfoParticipator.class,participatorMetaName);
		setParentItem(item);
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(this.Count());
		for (Iterator iterator = this.values().iterator(); iterator.hasNext();) {
			BillMetaWorkflowEntryInfoParticipator item = (BillMetaWorkflowEntryInfoParticipator) iterator.next();
			item.writeExternal(out);
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException {
		// Reads the count written by writeExternal, then builds that many participators with this
		// collection as parent and appends them in stream order; a count of zero adds nothing.
		int cnt = in.readInt();
		for (int i = 0; i < cnt; i++) {
			BillMetaWorkflowEntryInfoParticipator item = new BillMetaWorkflowEntryInfoParticipator(this);
			item.readExternal(in);
			this.Add(item);
		}
	}

	@Override
	public String getMetaName() {
		return "BillMetaWorkflowEntryInfoParticipatorCollection";
	}
}
