/*
 * Loads, holds and writes back every table for one workflow instance. The private constructor
 * creates one table object per kind for the instance ID and registers it in a TreeMap keyed by its
 * table number, so iteration follows ascending table number. The public constructors either
 * download every table from the database or seed only the instance and document tables from an
 * InstanceData. commit either advances the transaction ID and commits each table in ascending
 * order, or, when needRollback is set, steps the ID back and rolls back each table in descending
 * order. A newly added instance then gets its bill document updated.
 */
package com.vellelia.myerp.workflow.data;

import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.data.defination.Row;
import com.vellelia.myerp.workflow.data.defination.Table;
import com.vellelia.myerp.workflow.data.row.DInstance;
import com.vellelia.myerp.workflow.data.row.DInstanceDoc;
import com.vellelia.myerp.workflow.data.table.TAttribute;
import com.vellelia.myerp.workflow.data.table.TAutoSubmit;
import com.vellelia.myerp.workflow.data.table.TChildInstanceSync;
import com.vellelia.myerp.workflow.data.table.TDynamicWorkflow;
import com.vellelia.myerp.workflow.data.table.TEvent;
import com.vellelia.myerp.workflow.data.table.TInstance;
import com.vellelia.myerp.workflow.data.table.TInstanceDoc;
import com.vellelia.myerp.workflow.data.table.TInstanceLog;
import com.vellelia.myerp.workflow.data.table.TInstanceSync;
import com.vellelia.myerp.workflow.data.table.TLatestTransition;
import com.vellelia.myerp.workflow.data.table.TNode;
import com.vellelia.myerp.workflow.data.table.TNodeCandidateUser;
import com.vellelia.myerp.workflow.data.table.TNodeExecTree;
import com.vellelia.myerp.workflow.data.table.TNodeExecution;
import com.vellelia.myerp.workflow.data.table.TParticipator;
import com.vellelia.myerp.workflow.data.table.TTimeOutEvent;
import com.vellelia.myerp.workflow.data.table.TTransition;
import com.vellelia.myerp.workflow.data.table.TWorkItem;
import com.vellelia.myerp.workflow.data.table.TWorkitemExt;
import com.vellelia.myerp.workflow.document.mid.DocumentMid;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class InstanceDataCache {
	/**
	 * Stays -1 only until the private constructor assigns the real ID.
	 */
	private int instanceID = -1;
	/**
	 * Selects the branch taken by the next commit, and commit clears it after a successful
	 * rollback.
	 */
	private boolean needRollback = false;

	/**
	 * Maps Integer table number to Table. The sorting is what fixes processing order: if tables
	 * report 1, 2 and 3, commit visits 1, 2, 3 and rollback visits 3, 2, 1.
	 */
	private TreeMap tables = new TreeMap();

	private TNode node = null;

	private TInstance instance = null;
	private TInstanceDoc instanceDoc = null;

	private TAttribute attribute = null;

	private TNodeCandidateUser nodeCandidateUser = null;

	private TNodeExecution nodeExecution = null;

	private TWorkItem workItem = null;
	private TParticipator participator = null;

	private TLatestTransition latestTransition = null;

	private TNodeExecTree nodeExecTree = null;

	private TTransition transition = null;

	private TInstanceLog instanceLog = null;
	private TWorkitemExt workitemExt = null;
	private TDynamicWorkflow dynamicWorkflow = null;
	private TTimeOutEvent timeoutEvent = null;
	private TEvent event = null;
	private TInstanceSync instanceSync = null;
	private TChildInstanceSync childInstanceSync = null;
	private TAutoSubmit autoSubmit = null;

	/**
	 * Registration order here does not affect processing, because the map sorts by table number.
	 */
	private InstanceDataCache(int instanceID) {
		this.instanceID = instanceID;

		this.node = new TNode(instanceID);
		register(this.node);

		this.instance = new TInstance(instanceID);
		register(this.instance);
		this.instanceDoc = new TInstanceDoc(instanceID);
		register(this.instanceDoc);

		this.attribute = new TAttribute(instanceID);
		register(this.attribute);

		this.nodeCandidateUser = new TNodeCandidateUser(instanceID);
		register(this.nodeCandidateUser);

		this.nodeExecution = new TNodeExecution(instanceID);
		register(this.nodeExecution);

		this.workItem = new TWorkItem(instanceID);
		register(this.workItem);

		this.event = new TEvent(instanceID);
		register(this.event);

		this.instanceSync = new TInstanceSync(instanceID);
		register(this.instanceSync);

		this.childInstanceSync = new TChildInstanceSync(instanceID);
		register(this.childInstanceSync);

		this.participator = new TParticipator(instanceID);
		register(this.participator);

		this.latestTransition = new TLatestTransition(instanceID);
		register(this.latestTransition);

		this.nodeExecTree = new TNodeExecTree(instanceID);
		register(this.nodeExecTree);

		this.transition = new TTransition(instanceID);
		register(this.transition);

		this.instanceLog = new TInstanceLog(instanceID);
		register(this.instanceLog);

		this.workitemExt = new TWorkitemExt(instanceID);
		register(this.workitemExt);

		this.dynamicWorkflow = new TDynamicWorkflow(instanceID);
		register(this.dynamicWorkflow);

		this.timeoutEvent = new TTimeOutEvent(instanceID);
		register(this.timeoutEvent);

		this.autoSubmit = new TAutoSubmit(instanceID);
		register(this.autoSubmit);
	}

	/**
	 * put replaces an earlier table with the same number, so duplicate numbers would leave only
	 * the last one registered.
	 */
	private void register(Table table) {
		this.tables.put(Integer.valueOf(table.getTableNO()), table);
	}

	/**
	 * Each table loads its own rows in ascending table-number order and receives this cache so it
	 * can refer to the other tables.
	 */
	public InstanceDataCache(DBManager dbm, int instanceID) {
		this(instanceID);
		for (Iterator it = this.tables.values().iterator(); it.hasNext();) {
			Table table = (Table) it.next();
			table.download(dbm, this);
		}
	}

	/**
	 * Nothing is read from the database here. All tables except the instance and document tables
	 * stay as constructed.
	 */
	public InstanceDataCache(InstanceData instanceData) {
		this(instanceData.getInstanceID());
		this.instance.addRow(instanceData.getInstance());
		this.instanceDoc.addRow(instanceData.getInstanceDoc());
	}

	/**
	 * Wraps the instance row and the main document row returned by those two tables.
	 */
	public InstanceData createInstanceData() {
		DInstance linstance = this.instance.getInstance();
		DInstanceDoc linstanceDoc = this.instanceDoc.getMainDoc();
		return new InstanceData(linstance, linstanceDoc);
	}

	public void commit(MWorkflowExecContext execContext) {
		try {
			DBManager dbm = execContext.getDBM();
			// Captured before any table is written, so the bill update below depends on the state
			// the instance had when commit began.
			boolean isAddNew = this.instance.getInstance().getRowState() == Row.NEW;
			if (this.needRollback) {
				// A rollback needs a transaction ID of at least 4. For example, 3 throws BKError
				// before anything is changed.
				if (getTransactionID() < 4) {
					throw new BKError("无法继续执行撤销！");
				}

				// The +1 below targets the transaction being undone. If the ID goes from 7 to 6,
				// work items created under transaction 7 are selected.
				this.instance.getInstance().setTransactionIDAutoSubtract();

				// Participator rows and timeout events of those work items are removed before any
				// table rolls back.
				ArrayList array = this.workItem.getIDSByTransactionID(getTransactionID() + 1);
				for (Iterator it = array.iterator(); it.hasNext();) {
					int workitemID = ((Integer) it.next()).intValue();
					this.participator.reomvePPByWorkitemID(workitemID);
					this.timeoutEvent.deleteTimeOut(workitemID);
				}

				ArrayList resultTables = new ArrayList();

				// 回滚时按表序号倒序处理
				for (Iterator it = this.tables.values().iterator(); it.hasNext();) {
					Table table = (Table) it.next();
					// Inserting each table at index 0 reverses the ascending map order.
					resultTables.add(0, table);
				}

				for (Iterator it = resultTables.iterator(); it.hasNext();) {
					Table table = (Table) it.next();
					table.doRollBack(dbm, this);
				}

				// Reached only if every table rolled back without throwing; otherwise the flag
				// stays set.
				this.needRollback = false;
			} else {
				this.instance.getInstance().setTransactionIDAutoPlus();

				for (Iterator it = this.tables.values().iterator(); it.hasNext();) {
					Table table = (Table) it.next();
					table.doCommit(dbm, this);
				}
			}

			// For a new instance, the bill document found from the main document receives this
			// instance's data. Only a bill ID other than 0 and -1 also gets its
			// WorkFlow_InstanceID field set.
			if (isAddNew) {
				DocumentMid instanceBillDoc = execContext.getInstanceBillDoc(getInstanceDoc().getMainDoc());
				instanceBillDoc.transData(execContext.getMidBillContext(), this.instanceID);
				int billID = instanceBillDoc.getBillID();
				if ((billID != 0) && (billID != -1)) {
					instanceBillDoc.setFieldValue(execContext.getMidBillContext(), "WorkFlow_InstanceID", this.instanceID);
				}
			}
		} catch (Throwable thrown) {
			// Any failure, checked or not, is rethrown unchanged. Work already done by earlier
			// tables is not undone here.
			throw sneakyThrow(thrown);
		}
	}

	public int getInstanceID() {
		return this.instanceID;
	}

	public TNode getNode() {
		return this.node;
	}

	public TAttribute getAttribute() {
		return this.attribute;
	}

	public TNodeCandidateUser getNodeCandidateUser() {
		return this.nodeCandidateUser;
	}

	public TNodeExecution getNodeExecution() {
		return this.nodeExecution;
	}

	public TInstanceDoc getInstanceDoc() {
		return this.instanceDoc;
	}

	public TWorkItem getWorkItem() {
		return this.workItem;
	}

	public TEvent getEvent() {
		return this.event;
	}

	public TInstanceSync getInstanceSync() {
		return this.instanceSync;
	}

	public TChildInstanceSync getChildInstanceSync() {
		return this.childInstanceSync;
	}

	public TParticipator getParticipator() {
		return this.participator;
	}

	public TLatestTransition getLatestTransition() {
		return this.latestTransition;
	}

	public TNodeExecTree getNodeExecTree() {
		return this.nodeExecTree;
	}

	public TTransition getTransition() {
		return this.transition;
	}

	public TInstanceLog getInstanceLog() {
		return this.instanceLog;
	}

	public TWorkitemExt getWorkitemExt() {
		return this.workitemExt;
	}

	public TInstance getInstance() {
		return this.instance;
	}

	public TDynamicWorkflow getDynamicWorkflow() {
		return this.dynamicWorkflow;
	}

	public TTimeOutEvent getTimeoutEvent() {
		return this.timeoutEvent;
	}

	/**
	 * This is the value commit checks against 4 before a rollback.
	 */
	public int getTransactionID() {
		return this.instance.getInstance().getTransactionID();
	}

	public int getInstanceState() {
		return this.instance.getInstance().getInstanceState();
	}

	public boolean isNeedRollback() {
		return this.needRollback;
	}

	/**
	 * Must be set before commit for that call to roll back instead of committing.
	 */
	public void setNeedRollback(boolean needRollback) {
		this.needRollback = needRollback;
	}

	public TAutoSubmit getAutoSubmit() {
		return this.autoSubmit;
	}

	// 将受检异常原样抛出，不做包装
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because T is erased, the cast is unchecked and the original Throwable itself is thrown.
		// The return type only lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}
}
