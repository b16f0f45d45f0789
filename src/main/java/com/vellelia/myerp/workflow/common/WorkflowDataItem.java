/*
 * Carries one typed value through WFSerialization. The stream holds the int type code, then a
 * boolean saying whether a value follows, then a payload whose layout depends on the code. For
 * this reason read must consume exactly what write produced, code by code and in the same order. A
 * code that neither switch handles writes only the header, and read then leaves value as it was.
 */
package com.vellelia.myerp.workflow.common;

import com.vellelia.myerp.workflow.common.transmission.Var;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowEntryInfo;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

/**
 * type must match the runtime class of value, because write casts according to the code. For
 * example, type 1 with a String value fails with ClassCastException.
 */
public class WorkflowDataItem implements WFSerialization {
	public int type = -1;
	public Object value = null;

	@Override
	public void write(ObjectOutputStream os) throws IOException {
		os.writeInt(this.type);
		// ‘null’值处理
		if (this.value == null) {
			os.writeBoolean(false);
		} else {
			os.writeBoolean(true);
			switch (this.type) {
			case 3:
				// writeUTF uses modified UTF-8 with a two-byte length, so a string longer than
				// 65535 encoded bytes cannot be written.
				os.writeUTF((String) this.value);
				break;
			case 4:
				// byte[]
				byte[] buf = (byte[]) this.value;
				// The length prefix lets read allocate an array of exactly the right size before
				// filling it.
				os.writeInt(buf.length);
				os.write(buf);
				break;
			case 1:
				os.writeInt((Integer) this.value);
				break;
			case 2:
				os.writeDouble((Double) this.value);
				break;
			case 5:
				os.writeBoolean((Boolean) this.value);
				break;
			case 7:
				// Dates are written as epoch milliseconds. For the Timestamp code, any precision
				// below a millisecond is dropped.
				os.writeLong(((Date) this.value).getTime());
				break;
			case 14:
				os.writeLong(((Timestamp) this.value).getTime());
				break;
			case 17:
				// The string form keeps the scale, so 1.50 reads back as 1.50 and not as 1.5.
				os.writeUTF(((BigDecimal) this.value).toString());
				break;
			case 8:
				WorkItem workItem = (WorkItem) this.value;
				workItem.write(os);
				break;
			case 12:
				// This code falls back on standard Java serialization, so the value must be
				// Serializable.
				os.writeObject(this.value);
				break;
			case 13:
				Var v = (Var) this.value;
				os.writeUTF(v.nodeKey);
				os.writeUTF(v.varKey);
				os.writeObject(v.value);
				break;
			case 9:
				ArrayList<WorkItem> list = (ArrayList) this.value;

				// Each list is written as its size followed by its elements, and read loops that
				// many times to rebuild it.
				os.writeInt(list.size());
				for (WorkItem s : list) {
					s.write(os);
				}
				break;
			case 10:
				ArrayList<Integer> list2 = (ArrayList) this.value;

				os.writeInt(list2.size());
				for (int i : list2) {
					os.writeInt(i);
				}
				break;
			case 11:
				ArrayList<String> list3 = (ArrayList) this.value;

				os.writeInt(list3.size());
				for (String s : list3) {
					os.writeUTF(s);
				}
				break;
			case 15:
				BillMetaWorkflowInfo workflowGeneralInfo = (BillMetaWorkflowInfo) this.value;
				workflowGeneralInfo.writeExternal(os);
				break;
			case 16:
				BillMetaWorkflowEntryInfo workflowInfo = (BillMetaWorkflowEntryInfo) this.value;
				workflowInfo.writeExternal(os);
				break;
			}
		}
	}

	@Override
	public void read(ObjectInputStream os) throws IOException, ClassNotFoundException {
		this.type = os.readInt();
		boolean isNotNull = os.readBoolean();
		if (isNotNull) {
			switch (this.type) {
			case 3:
				this.value = os.readUTF();
				break;
			case 4:
				int length = os.readInt();
				byte[] buf = new byte[length];

				int offset = 0;
				// A single read may return fewer bytes than requested, so the loop continues from
				// the new offset. With length 10 and a first read of 6, the next call fills the
				// last 4 bytes.
				offset += os.read(buf, offset, length);
				while (offset < length) {
					offset += os.read(buf, offset, length - offset);
				}
				this.value = buf;
				break;
			case 1:
				this.value = os.readInt();
				break;
			case 2:
				this.value = os.readDouble();
				break;
			case 5:
				this.value = os.readBoolean();
				break;
			case 7:
				long time = os.readLong();
				this.value = new Date(time);
				break;
			case 14:
				long time2 = os.readLong();
				this.value = new Timestamp(time2);
				break;
			case 17:
				this.value = new BigDecimal(os.readUTF());
				break;
			case 8:
				WorkItem workItem = new WorkItem();
				workItem.read(os);
				this.value = workItem;
				break;
			case 12:
				this.value = os.readObject();
				break;
			case 13:
				String nodeKey = os.readUTF();
				String varKey = os.readUTF();
				// nodeKey, varKey and value are read in the order write emitted them, and only
				// then is the Var rebuilt.
				Object value = os.readObject();
				this.value = new Var(nodeKey, varKey, value);
				break;
			case 9:
				ArrayList<WorkItem> list = new ArrayList<WorkItem>();

				int size = os.readInt();
				for (int i = 0; i < size; i++) {
					WorkItem s = new WorkItem();
					s.read(os);
					list.add(s);
				}

				this.value = list;
				break;
			case 10:
				ArrayList<Integer> list2 = new ArrayList<Integer>();

				int sizeInt = os.readInt();
				for (int i = 0; i < sizeInt; i++) {
					int s = os.readInt();
					list2.add(s);
				}
				this.value = list2;
				break;
			case 11:
				ArrayList<String> list3 = new ArrayList<String>();
				int sizeStr = os.readInt();
				for (int i = 0; i < sizeStr; i++) {
					list3.add(os.readUTF());
				}
				this.value = list3;
				break;
			case 15:
				BillMetaWorkflowInfo workflowGeneralInfo = new BillMetaWorkflowInfo();
				workflowGeneralInfo.readExternal(os);
				this.value = workflowGeneralInfo;
				break;
			case 16:
				BillMetaWorkflowEntryInfo workflowInfo = new BillMetaWorkflowEntryInfo();
				workflowInfo.readExternal(os);
				this.value = workflowInfo;
				break;
			}
		} else {
			// Clearing the value here matters when an instance is read twice, because an old value
			// would otherwise survive a null entry.
			this.value = null;
		}
	}
}
