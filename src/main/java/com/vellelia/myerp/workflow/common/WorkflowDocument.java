/*
 * Carries one workflow request: a command code, workflow and instance identifiers, a referenced
 * bill with its type, and several payload lists. The payloads are positional data items, keyed
 * variables, row sets, and extra data and extra row sets kept as parallel key/value lists with
 * case-insensitive keys. Callers fill it through the set and add methods. toBytes writes every
 * field in a fixed order through an ObjectOutputStream, and parse on another instance reads that
 * same order back, replacing its state, so the two methods must change together. Payload lists
 * start null and are created on the first add, and an empty list survives a round trip only as
 * null.
 */
package com.vellelia.myerp.workflow.common;

import com.vellelia.myerp.common.rowset.BKRowSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class WorkflowDocument {

	/**
	 * Initial value of _cmdID, so a document whose command was never set reports -1.
	 */
	public static final int invalidCommand = -1;

	/**
	 * Command codes are written as the first int of the byte form; the numbering has gaps, and
	 * each code must stay distinct from every other.
	 */
	public static final int takeWorkItem = 0;

	public static final int startInstance = 1;

	public static final int recallWorkItem = 2;

	public static final int queryInstance = 4;

	public static final int commitWorkItemFinished = 5;

	public static final int queryWorkflowProcess = 7;

	public static final int updateWorkflowProcess = 8;

	public static final int queryWorkflowUserRight = 9;

	public static final int updateWorkflowUserRight = 10;

	public static final int updateInstanceProp = 11;

	public static final int checkWorkItemValid = 12;

	public static final int getVar = 13;

	public static final int updateInstanceDefaultOperator = 14;

	public static final int downloadWorkflowDef = 101;

	public static final int saveWorkflowDef = 102;

	public static final int deleteWorkflowDef = 103;

	public static final int deployWorkflowDef = 104;

	public static final int undeployWorkflowDef = 105;

	public static final int queryWorkItemList = 106;

	public static final int downloadWorkItemDef = 107;

	public static final int updateWorkItemDef = 108;

	public static final int queryInstanceList = 110;

	public static final int queryInstanceAttachBillByBillID = 112;

	public static final int queryOperatorOfRole = 113;

	public static final int queryOperatorOfEmployee = 114;

	public static final int queryEmployeeOfDepartment = 115;

	public static final int queryWorkflowDefList = 116;

	public static final int assignOperatorCmd = 119;

	public static final int operatorReplaceCmd = 120;

	public static final int insertWorkFlowApplyCmd = 124;

	public static final int insertBillPermDtlCmd = 128;

	public static final int insertBillPermCmd = 129;

	public static final int updateWorkItemForManagementCmd = 130;

	public static final int deleteWorkFlowInstanceCmd = 131;

	public static final int startSubInstance = 132;

	public static final int batchUpdateWorkItemDef = 133;

	public static final int batchAssignOperatorCmd = 134;

	public static final int updateWorkflowMapCmd = 135;

	public static final int queryWorkflowMapCmd = 136;

	public static final int queryAuditOpinionByInstanceID = 139;

	public static final int stopWorkflowDef = 144;

	public static final int reStartInstanceCmd = 146;

	public static final int reStartInstanceByBillCmd = 148;

	public static final int queryWorkflowDeployByKeyCmd = 150;

	public static final int queryWorkflowGroupCmd = 151;

	public static final int updateGroupItemCmd = 152;

	public static final int updateWorkflowGroupCmd = 153;

	public static final int copyNewWorkflowCmd = 155;

	public static final int isWorkflowStartedCmd = 156;

	public static final int canStartSubInstanceCmd = 157;

	public static final int assistanceCmd = 158;

	public static final int deliverWorkitemCmd = 159;

	public static final int getUseableWFItemsCmd = 160;

	public static final int openCCCmd = 161;

	public static final int addCCCmd = 162;

	public static final int getWFNodeItemsCmd = 165;

	public static final int getOAInstanceFlowChart = 166;

	public static final int queryDelegateDataCmd = 167;

	public static final int addDelegateDataCmd = 168;

	public static final int queryWorkflowItemsCmd = 169;

	public static final int updateDelegateDataCmd = 170;

	public static final int deleteDelegateDataCmd = 171;

	public static final int startInstanceWithActionCmd = 172;

	public static final int reloadWFSettingCmd = 173;

	public static final int transferWorkitemCmd = 175; // 工作项待办转交

	public static final int queryBPMDefListCmd = 176;
	
	public static final int applyNewBPMIDCmd = 177;

	public static final int triggerWorkItemActiveCmd = 178;
	
	public static final int applyNewTimeOutIDCmd = 179;
	
	public static final int instanceUndoCmd = 180; //流程实例撤消
	
	public static final int workflowUpgradeCmd = 181; //流程升级
	
	public static final int assignNextNodeOperatorCmd = 182; //为下节点添加审批人
	
	public static final int deleteInstanceDataDirectCmd = 183; //直接删除流程实例数据
	
	public static final int transitToCmd = 184;
	
	public static final int updateWorkitemInfoCmd = 185; // 更新工作项信息
	
	public static final int transmitWorkitemCmd = 186; // 转办

	private int _cmdID = invalidCommand;

	private int _workflowID = -1;

	private String _workflowKey = "";

	private String _workflowName = "";

	private String _metaKey = "";

	private int _versionID = -1;

	private int _instanceID = -1;

	private int _parentInstanceID = -1;

	/**
	 * Type of the referenced bill; the one-argument setRefBillID resets it to 0.
	 */
	private int _refDocType = 0;

	private int _refBillID = -1;

	private byte[] _refDocValue = null;

	/**
	 * Positional data items (WorkflowDataItem), created by the first addData.
	 */
	private ArrayList arrData = null;

	/**
	 * Keyed variables (WorkflowPairDataItem), kept in insertion order; unlike the extra data
	 * lists, duplicate keys are allowed here.
	 */
	private ArrayList arrVariable = null;

	private ArrayList arrRowSet = null;

	/**
	 * Keys for arrExData: entry i here names entry i there, and addExData and clearExData keep
	 * both lists the same length.
	 */
	private ArrayList arrExKey = null;

	private ArrayList arrExData = null;

	/**
	 * Keys for arrExRowSet, aligned by index with it in the same way that arrExKey is aligned with
	 * arrExData.
	 */
	private ArrayList arrExRowSetKey = null;

	private ArrayList arrExRowSet = null;

	public void setCmdID(int cmdid) {
		_cmdID = cmdid;
	}

	public int getCmdID() {
		return _cmdID;
	}

	public void setWorkflowID(int workflowid) {
		_workflowID = workflowid;
	}

	public int getWorkflowID() {
		return _workflowID;
	}

	public void setWorkflowKey(String key) {
		_workflowKey = key;
	}

	public String getWorkflowKey() {
		return _workflowKey;
	}

	public void setMetaKey(String metaKey) {
		this._metaKey = metaKey;
	}

	public String getMetaKey() {
		return this._metaKey;
	}

	public void setInstanceID(int instanceID) {
		_instanceID = instanceID;
	}

	public int getInstanceID() {
		return _instanceID;
	}

	public void setParentInstanceID(int parentInstanceID) {
		_parentInstanceID = parentInstanceID;
	}

	public int getParentInstanceID() {
		return _parentInstanceID;
	}

	/**
	 * Resetting the type to 0 means a reused document does not keep the type from an earlier
	 * two-argument call.
	 */
	public void setRefBillID(int refbillid) {
		_refBillID = refbillid;
		_refDocType = 0;
	}

	public void setRefBillID(int refbillid, int type) {
		_refBillID = refbillid;
		_refDocType = type;
	}

	public int getRefBillID() {
		return _refBillID;
	}

	public void setWorkflowName(String name) {
		_workflowName = name;
	}

	public String getWorkflowName() {
		return _workflowName;
	}

	public void setVersionID(int version) {
		_versionID = version;
	}

	public int getVersionID() {
		return _versionID;
	}

	public void addData(int type, Object value) {
		if (arrData == null)
			arrData = new ArrayList();
		WorkflowDataItem item = new WorkflowDataItem();
		item.type = type;
		item.value = value;
		arrData.add(item);
	}

	/**
	 * Keeps the list object; toBytes then writes a count of 0, and parse turns that back into
	 * null.
	 */
	public void clearData() {
		if (arrData != null)
			arrData.clear();
	}

	/**
	 * Throws NullPointerException if nothing was added or parse left the list null, so check
	 * getValueCount first.
	 */
	public Object getValue(int index) {
		WorkflowDataItem item = (WorkflowDataItem) arrData.get(index);
		return item.value;
	}

	public int getValueCount() {
		if (arrData == null)
			return 0;
		return arrData.size();
	}

	public void addVariable(String key, int type, Object value) {
		if (arrVariable == null)
			arrVariable = new ArrayList();
		WorkflowPairDataItem item = new WorkflowPairDataItem();
		item.key = key;
		item.type = type;
		item.value = value;
		arrVariable.add(item);
	}

	public void clearVariable() {
		if (arrVariable != null)
			arrVariable.clear();
	}

	public WorkflowPairDataItem getVariable(int index) {
		return (WorkflowPairDataItem) arrVariable.get(index);
	}

	public int getVariableCount() {
		if (arrVariable == null)
			return 0;
		return arrVariable.size();
	}

	public void addRowSet(BKRowSet ds) {
		if (arrRowSet == null)
			arrRowSet = new ArrayList();
		arrRowSet.add(ds);
	}

	public BKRowSet getRowSet(int index) {
		return (BKRowSet) arrRowSet.get(index);
	}

	public int getRowSetCount() {
		if (arrRowSet == null)
			return 0;
		return arrRowSet.size();
	}

	/**
	 * Writes the count, then each item through its own write; a null list and an empty list both
	 * write 0.
	 */
	private void writeValue(ObjectOutputStream out, ArrayList arr)
			throws IOException {
		if (arr != null) {
			out.writeInt(arr.size());
			for (Iterator iter = arr.iterator(); iter.hasNext();) {
				WorkflowDataItem item;
				item = (WorkflowDataItem) iter.next();
				item.write(out);
			}
		} else {
			out.writeInt(0);
		}
	}

	/**
	 * A count of 0 yields null rather than an empty list, matching the lazy creation in the add
	 * methods.
	 */
	private ArrayList readValue(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		ArrayList ret = null;
		int size = in.readInt();
		if (size == 0)
			ret = null;
		else {
			ret = new ArrayList();
			for (int i = 0; i < size; i++) {
				WorkflowDataItem item = new WorkflowDataItem();
				item.read(in);
				ret.add(item);
			}
		}

		return ret;
	}

	/**
	 * writeUTF throws NullPointerException on a null key and UTFDataFormatException when the key's
	 * modified UTF-8 form exceeds 65535 bytes.
	 */
	private void writeKey(ObjectOutputStream out, ArrayList arr)
			throws IOException {
		if (arr != null) {
			out.writeInt(arr.size());
			for (Iterator iter = arr.iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				out.writeUTF(key);
			}
		} else {
			out.writeInt(0);
		}
	}

	private ArrayList readKey(ObjectInputStream in) throws IOException {
		ArrayList ret = null;
		int size = in.readInt();
		if (size == 0)
			ret = null;
		else {
			ret = new ArrayList();
			for (int i = 0; i < size; i++)
				ret.add(in.readUTF());
		}
		return ret;
	}

	/**
	 * Each row set is written with writeExternal rather than writeObject, so no class data is
	 * stored, and readRowSet must construct the BKRowSet itself before calling readExternal.
	 */
	private void writeRowSet(ObjectOutputStream out, ArrayList arr)
			throws IOException {
		if (arr != null) {
			out.writeInt(arr.size());
			for (Iterator iter = arr.iterator(); iter.hasNext();) {
				BKRowSet rowset = (BKRowSet) iter.next();
				rowset.writeExternal(out);
			}
		} else {
			out.writeInt(0);
		}
	}

	private ArrayList readRowSet(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		ArrayList arr = null;
		int size = in.readInt();
		if (size == 0)
			arr = null;
		else {
			arr = new ArrayList();
			for (int i = 0; i < size; i++) {
				BKRowSet rowset = new BKRowSet();
				rowset.readExternal(in);
				arr.add(rowset);
			}
		}
		return arr;
	}

	/**
	 * The field order here is the byte format: the header ints and strings, then data, extra keys,
	 * extra data, variables, row sets, extra row-set keys and extra row sets. writeUTF throws on
	 * null, so none of the string fields may be set to null before this call.
	 */
	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(baos);
		out.writeInt(_cmdID);
		out.writeInt(_workflowID);
		out.writeUTF(_workflowKey);
		out.writeUTF(_workflowName);
		out.writeInt(_versionID);
		out.writeInt(_instanceID);
		out.writeInt(_parentInstanceID);
		out.writeInt(_refDocType);
		out.writeInt(_refBillID);
		out.writeUTF(this._metaKey);
		writeValue(out, arrData);
		writeKey(out, arrExKey);
		writeValue(out, arrExData);
		// Variables use the same count-then-items layout, and each item writes its key ahead of
		// its inherited fields.
		if (arrVariable != null) {
			out.writeInt(arrVariable.size());
			for (Iterator iter = arrVariable.iterator(); iter.hasNext();) {
				WorkflowPairDataItem item;
				item = (WorkflowPairDataItem) iter.next();
				item.write(out);
			}
		} else {
			out.writeInt(0);
		}
		writeRowSet(out, arrRowSet);
		writeKey(out, arrExRowSetKey);
		writeRowSet(out, arrExRowSet);
		// ObjectOutputStream buffers primitive writes in blocks; without this flush, trailing
		// bytes would be missing from toByteArray.
		out.flush();
		baos.flush();
		byte ret[] = baos.toByteArray();
		return ret;
	}

	/**
	 * Reads in exactly the toBytes order, because reading any field out of place shifts every
	 * later value. Every field read here is overwritten, and lists stored with a count of 0 become
	 * null.
	 */
	public void parse(byte[] bytes) throws IOException,
			ClassNotFoundException {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ObjectInputStream in = new ObjectInputStream(bais);
		_cmdID = in.readInt();
		_workflowID = in.readInt();
		_workflowKey = in.readUTF();
		_workflowName = in.readUTF();
		_versionID = in.readInt();

		_instanceID = in.readInt();
		_parentInstanceID = in.readInt();
		_refDocType = in.readInt();
		_refBillID = in.readInt();
		this._metaKey = in.readUTF();
		arrData = readValue(in);
		arrExKey = readKey(in);
		arrExData = readValue(in);
		int size = in.readInt();
		if (size == 0)
			arrVariable = null;
		else {
			arrVariable = new ArrayList();
			for (int i = 0; i < size; i++) {
				WorkflowPairDataItem item = new WorkflowPairDataItem();
				item.read(in);
				arrVariable.add(item);
			}
		}
		arrRowSet = readRowSet(in);
		arrExRowSetKey = readKey(in);
		arrExRowSet = readRowSet(in);
	}

	/**
	 * Linear case-insensitive search that returns the first matching index or -1; for keys
	 * ["Amount", "Rate"], the key "rate" gives 1. The list must not be null.
	 */
	private int checkKey(ArrayList arr, String key) {
		int index = -1;
		int size = arr.size();
		for (int i = 0; i < size; i++) {
			String item = (String) arr.get(i);
			if (item.equalsIgnoreCase(key)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * An existing key, compared ignoring case, updates that item in place and keeps its first
	 * spelling and position; a new key is appended to both lists. For example, addExData("Qty", 1,
	 * 5) followed by addExData("qty", 2, 7) leaves one entry with key "Qty", type 2 and value 7.
	 */
	public void addExData(String key, int type, Object value) {
		// Both lists are created together, so arrExKey is non-null whenever arrExData is, which
		// checkKey requires.
		if (arrExData == null) {
			arrExData = new ArrayList();
			arrExKey = new ArrayList();
		}
		int i = checkKey(arrExKey, key);
		WorkflowDataItem item = null;
		if (i == -1) {
			item = new WorkflowDataItem();
			arrExData.add(item);
			arrExKey.add(key);
		} else {
			item = (WorkflowDataItem) arrExData.get(i);
		}
		item.type = type;
		item.value = value;
	}

	/**
	 * Both lists are cleared together so that index alignment holds.
	 */
	public void clearExData() {
		if (arrExData != null)
			arrExData.clear();
		if (arrExKey != null)
			arrExKey.clear();
	}

	/**
	 * Uses the same numbering as getExDataKey; throws NullPointerException when no extra data
	 * exists.
	 */
	public Object getExValue(int index) {
		WorkflowDataItem item = (WorkflowDataItem) arrExData.get(index);
		return item.value;
	}

	public WorkflowDataItem getExDataItem(int index) {
		WorkflowDataItem item = (WorkflowDataItem) arrExData.get(index);
		return item;
	}

	public int getExValueCount() {
		if (arrExData == null)
			return 0;
		else
			return arrExData.size();
	}

	public String getExDataKey(int index) {
		String key = (String) arrExKey.get(index);
		return key;
	}

	/**
	 * A matching key, compared ignoring case, replaces the row set at its index and keeps the
	 * first key spelling; otherwise both lists grow by one.
	 */
	public void addExRowSet(String key, BKRowSet rowset) {
		if (arrExRowSet == null) {
			arrExRowSet = new ArrayList();
			arrExRowSetKey = new ArrayList();
		}
		int i = checkKey(arrExRowSetKey, key);
		if (i == -1) {
			arrExRowSet.add(rowset);
			arrExRowSetKey.add(key);
		} else {
			arrExRowSet.set(i, rowset);
		}
	}

	public BKRowSet getExRowSet(int index) {
		return (BKRowSet) arrExRowSet.get(index);
	}

	public String getExRowSetKey(int index) {
		return (String) arrExRowSetKey.get(index);
	}

	public int getExRowSetCount() {
		if (arrExRowSet == null)
			return 0;
		else
			return arrExRowSet.size();
	}

	/**
	 * Returns 0 unless the two-argument setRefBillID was used or parse read a different value.
	 */
	public int getRefDocType() {
		return this._refDocType;
	}
}
