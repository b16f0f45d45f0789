/*
 * Wraps one workflow instance with what the manager needs: a state, a modify counter checked
 * against the database, and an enter count and last access time for eviction order. Each callback
 * runs through the synchronized syncEnter. It reads the WF_Instance row for update and reloads
 * when the stored ModifyID is newer or nothing is loaded. It then runs the callback and commits
 * the data cache. Work on other instances (killing, ending, sync notices, starting sub instances)
 * is posted as internal commands through InstanceManager.serviceEnter. Around those calls the
 * context is switched to the parent view and restored afterward. A failing callback marks the
 * transaction failed and may reload the instance and run a configured exception handler.
 */
package com.vellelia.myerp.workflow.engine.container;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.InstanceMode;
import com.vellelia.myerp.workflow.common.InstanceNodeItem;
import com.vellelia.myerp.workflow.common.InstanceState;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.data.InstanceData;
import com.vellelia.myerp.workflow.data.row.DInstance;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.action.SynchronizedCallBack;
import com.vellelia.myerp.workflow.engine.cmd.WFInstanceExceptionHelper;
import com.vellelia.myerp.workflow.engine.container.internalcmd.InstanceEnd;
import com.vellelia.myerp.workflow.engine.container.internalcmd.StartEmbbedInstance;
import com.vellelia.myerp.workflow.engine.container.internalcmd.SubInstanceKill;
import com.vellelia.myerp.workflow.engine.container.internalcmd.SyncInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.seed.WorkflowSeed;
import com.vellelia.myerp.workflow.mid.service.WFInstanceException;
import com.vellelia.myerp.workflow.model.attribute.ExceptionEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

public class InstanceContainer implements Comparable {
	// 容器规则相关变量
	private WFInstance instance = null;

	private int instanceID = -1;

	/**
	 * Mirrors WF_Instance.ModifyID; instanceLock compares it with the database, and each entry
	 * increments it before the callback runs.
	 */
	private int modifyID = 0;

	// 以下变量是为了快速判断容器属性，避免频繁的查实例
	private int parentInstanceID = -1;

	/**
	 * Counts syncEnter calls and is never decremented; compareTo uses it as a tie-breaker.
	 */
	private Integer enterCount = 0;

	/**
	 * Refreshed on each syncEnter; compareTo only looks at whole minutes.
	 */
	private Long lastAccessTime = System.currentTimeMillis();

	private int state = ContainerState.EMPTY;

	/**
	 * The lock is the container itself, so getState and setState share a monitor with synchronized
	 * syncEnter. A state read from another thread, such as the manager's sweep, waits while a
	 * callback runs.
	 */
	private final Object stateLock = this;

	/**
	 * Set on syncEnter's error paths; serviceEnter drops the container from the manager when it is
	 * true.
	 */
	private boolean needRemove = false;

	public InstanceContainer(int _instanceID, MWorkflowExecContext context) {
		super();
		instanceID = _instanceID;
		NewInstacneVars newInstanceVars = context.getNewInstacneVars();

		// Builds the instance in memory only when the context's NewInstacneVars are for this exact
		// ID and not MAIN, as set by startSubInstance. Otherwise the container stays EMPTY and
		// loads on its first instanceLock.
		if (newInstanceVars != null && newInstanceVars.getInstanceID() == _instanceID && newInstanceVars.getInstanceMode() != InstanceMode.MAIN) {

			String WFKey = newInstanceVars.getWFKey();
			MBillContext midContext = context.getMidBillContext();
			Integer workflowID = BPMConfigUtil.getWorkflowIDByKey(WFKey, midContext);

			InstanceData instanceData = new InstanceData(newInstanceVars.getInstanceID());
			instanceData.setWorkflowID(workflowID);
			instanceData.setRefDocID(newInstanceVars.getBillID(), newInstanceVars.getDocType(), null);
			instanceData.setMetaKey(newInstanceVars.getMetaKey());
			// A fresh sub instance starts NOTOPEN; the creator also becomes its default operator.
			instanceData.setInstanceState(InstanceState.NOTOPEN);
			instanceData.setParentInstanceID(newInstanceVars.getParentInstanceID());
			parentInstanceID = newInstanceVars.getParentInstanceID();
			instanceData.setSubNodeID(newInstanceVars.getNodeID());
			instanceData.setSyncParent(newInstanceVars.getSyncInstanceID());
			instanceData.setInstanceMode(newInstanceVars.getInstanceMode());
			int creatorID = newInstanceVars.getCreatorID();
			instanceData.setCreatorID(creatorID);
			instanceData.setDefaultOperatorID(creatorID);

			instance = new WFInstance(midContext, instanceData, WFKey);
			// Persists the new instance before any callback runs; the container is then set to
			// OPEN.
			instance.getDataCache().commit(context);
			// 这里，设置为OPEN状态
			this.setState(ContainerState.OPEN);
		}
	}

	/**
	 * Reads the row's ModifyID through getResultSetForUpdate. It reloads when the database is
	 * ahead, for example database 5 against a local 4 after another container saved, or when
	 * nothing has been loaded yet.
	 */
	public void instanceLock(MWorkflowExecContext context) throws Throwable {
		String sql = "select ModifyID from Wf_instance where instanceID= " + this.instanceID;
		BKRowSet rs = context.getDBM().getResultSetForUpdate(sql);
		rs.bkFirst();
		int dbID = rs.bkGetInt(1);
		rs.close();

		// instance未被初始化或实例更新了，强制刷新一次
		if (dbID > modifyID || getState() == ContainerState.EMPTY) {
			this.reload(context);
		}

	}

	public synchronized Object syncEnter(SynchronizedCallBack callBack, MWorkflowExecContext context) throws Throwable {
		// Counts the entry and stamps the access time before locking, so both feed the manager's
		// eviction order even if the callback fails.
		int count = enterCount.intValue();
		count++;
		enterCount = Integer.valueOf(count);

		context.setActiveContainer(this);
		lastAccessTime = System.currentTimeMillis();

		// Locking and reloading come before the context switch, so the callback sees current data.
		instanceLock(context);

		try {
			context.changeContext4EmbInstance(instance);
			// ACCESSED while the callback runs and OPEN afterward, so the manager's overflow sweep
			// only evicts idle containers.
			setState(ContainerState.ACCESSED);
			// 递增修改号
			modifyID++;
			// The incremented modifyID is written into the instance data and saved by the commit
			// below. Other containers for the same ID then see a higher ModifyID and reload.
			instance.getDataCache().getInstance().getInstance().setModifyID(modifyID);
			Object retObj = instance.syncEnter(callBack, context);
			setState(ContainerState.OPEN);
			// 后处理
			instance.getDataCache().commit(context);
			context.setActiveContainer(null);
			return retObj;
		} catch (Throwable e) {
			// Marks the database transaction failed whatever happens next.
			context.getDBM().setFail();
			// Without a reload the container is flagged for removal and the error is rethrown.
			// With a reload, a WFInstanceException with a matching handler is swallowed and null
			// is returned, and the container is still removed. Any other error resets the flag,
			// keeps the container and rethrows.
			if (callBack.needReloadAfterException()) {
				needRemove = true;

				// 重新加载实例
				this.reload(context);

				if (e instanceof WFInstanceException) {
					WFInstanceException exception = (WFInstanceException) e;
					boolean dealed = false;
					ExceptionEntry entry = WFInstanceExceptionHelper.getEntry(exception, context);
					if (entry != null) {
						if (entry.getAction() != null) {
							String script = entry.getAction();
							// The handler's script runs through the workflow expression evaluator
							// under the label 异常处理.
							context.getWorkflowMidExp().evaluate(script, "异常处理");
						}
						// 路由为1时结束实例
						if (entry.getRoute() == 1) {
							// Ending runs on the freshly reloaded instance and is committed at
							// once.
							this.instance.end(context);
							this.instance.getDataCache().commit(context);
						}
						dealed = true;
					}

					// 没有配置异常处理，抛出
					if (!dealed) {
						needRemove = false;
						throw e;
					}
					// Returning null tells the caller the exception was handled.
					return null;
				} else {
					needRemove = false;
					throw e;
				}
			} else {
				needRemove = true;
				throw e;
			}
		}
	}

	/**
	 * Replaces the in-memory instance with one built from the instance ID and resyncs modifyID and
	 * parentInstanceID; the container state is left unchanged.
	 */
	private void reload(MWorkflowExecContext context) {
		instance = new WFInstance(instanceID, context.getMidBillContext());
		modifyID = instance.getDataCache().getInstance().getInstance().getModifyID();

		parentInstanceID = instance.getDataCache().getInstance().getInstance().getParentInstanceID();
	}

	public boolean isOpen() {
		if (getState() == ContainerState.OPEN) {
			return true;
		}
		return false;

	}

	public boolean isDead() {
		if (getState() == ContainerState.FINISHED) {
			return true;
		}
		return false;
	}

	public Integer getID() {
		return instanceID;
	}

	/**
	 * Orders by last access minute, then by enter count. For example, access times of 61000 ms and
	 * 119000 ms are both minute 1, so enter counts 3 and 5 decide and the first sorts earlier. The
	 * manager evicts from the front of this order.
	 */
	public int compareTo(InstanceContainer another) {
		Long minuteTime = new Long(lastAccessTime.longValue() / 1000 / 60);
		Long minuteTime2 = new Long(another.lastAccessTime.longValue() / 1000 / 60);

		int minComp = minuteTime.compareTo(minuteTime2);
		if (minComp == 0) {
			return enterCount.compareTo(another.enterCount);
		}

		return minComp;
	}

	private int getState() {
		synchronized (stateLock) {
			return state;
		}
	}

	private void setState(int state) {
		synchronized (stateLock) {
			this.state = state;
		}
	}

	public int getParentInstanceID() {
		return parentInstanceID;
	}

	/**
	 * Child IDs are collected and the row set closed before the nested serviceEnter calls. Each
	 * child is killed as its own SubInstanceKill command while the context shows the parent view,
	 * and the view is restored at the end.
	 */
	public void killAllSubInstances(MWorkflowExecContext context) throws Throwable {
		ArrayList subInstanceIds = new ArrayList();

		String sql = "select instanceID from WF_instance where ParentInstanceID=?";
		BKRowSet rowSet = context.getDBM().getPrepareResultSet(sql, new Object[] { instanceID });
		if (rowSet.bkSize() > 0) {
			rowSet.bkFirst();
			while (!rowSet.bkIsAfterLast()) {
				subInstanceIds.add(Integer.valueOf(rowSet.bkGetInt(1)));
				rowSet.bkNext();
			}
		}

		rowSet.close();

		// back to parent view
		MWorkflowExecContext temp = context.getView4EmbInstance();
		for (Iterator iterator = subInstanceIds.iterator(); iterator.hasNext();) {
			int subInstanceID = ((Integer) iterator.next()).intValue();
			SubInstanceKill toKill = new SubInstanceKill(subInstanceID);
			InstanceManager.getContainerManager().serviceEnter(toKill, context);
		}
		context.reloadView(temp);

	}

	/**
	 * Same as killAllSubInstances but for a caller-supplied set of IDs; checked exceptions escape
	 * undeclared.
	 */
	public void killInstances4Trace(HashSet instanceIDs, MWorkflowExecContext context) {
		try {
			// back to parent view
			MWorkflowExecContext temp = context.getView4EmbInstance();
			for (Iterator iterator = instanceIDs.iterator(); iterator.hasNext();) {
				int subInstanceID = ((Integer) iterator.next()).intValue();
				SubInstanceKill toKill = new SubInstanceKill(subInstanceID);
				InstanceManager.getContainerManager().serviceEnter(toKill, context);
			}
			context.reloadView(temp);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public void killInstance(boolean all, MWorkflowExecContext context) throws Throwable {
		// FINISHED lets the manager's next sweep drop the container; with all set, direct children
		// are also killed.
		setState(ContainerState.FINISHED);
		if (all) {
			this.killAllSubInstances(context);
		}
	}

	public void instanceEnd(MWorkflowExecContext context) throws Throwable {
		// The commit comes before the state change and the notices below, so the instance's end is
		// saved first.
		instance.getDataCache().commit(context);
		setState(ContainerState.FINISHED);

		// instanceMode
		DInstance dInstance = instance.getDataCache().getInstance().getInstance();
		int mode = dInstance.getInstanceMode();
		int parentInstanceID = dInstance.getParentInstanceID();
		int subNodeID = dInstance.getSubNodeID();

		// In any of the four sync modes, the parent is told through an InstanceEnd command with
		// the end flag true. In other modes, each instance in the sync set gets a SyncInstance
		// notice with true.
		if (mode == InstanceMode.EMBBED_SYNC || mode == InstanceMode.SUB_SYNC || mode == InstanceMode.Spilt_End_SYNC || mode == InstanceMode.Spilt_START_SYNC) {
			InstanceEnd toEnd = new InstanceEnd(parentInstanceID, instance.getInstanceID(), mode, subNodeID, true);
			InstanceManager.getContainerManager().serviceEnter(toEnd, context);
			return;
		} else {
			// 通知同步点上的实例
			TreeMap instanceNodes = instance.getDataCache().getInstanceSync().getSyncSet();
			Collection<InstanceNodeItem> valueOfSync = instanceNodes.values();
			for (Iterator iterator = valueOfSync.iterator(); iterator.hasNext();) {
				InstanceNodeItem item = (InstanceNodeItem) iterator.next();
				SyncInstance toSync = new SyncInstance(instance.getInstanceID(), item.getInstanceID(), item.getNodeID(), item.getRelationKey(), true);
				InstanceManager.getContainerManager().serviceEnter(toSync, context);
			}
			return;
		}

	}

	/**
	 * Mirrors instanceEnd with the flag false. Only the two split modes notify the parent;
	 * EMBBED_SYNC and SUB_SYNC fall to the sync-set branch.
	 */
	public void instanceStartSync(MWorkflowExecContext context) throws Throwable {
		DInstance dInstance = instance.getDataCache().getInstance().getInstance();
		int mode = dInstance.getInstanceMode();
		int parentInstanceID = dInstance.getParentInstanceID();
		int subNodeID = dInstance.getSubNodeID();

		if (mode == InstanceMode.Spilt_START_SYNC || mode == InstanceMode.Spilt_End_SYNC) {
			InstanceEnd toEnd = new InstanceEnd(parentInstanceID, instance.getInstanceID(), mode, subNodeID, false);
			InstanceManager.getContainerManager().serviceEnter(toEnd, context);
			return;
		} else {
			// 通知同步点上的实例
			TreeMap instanceNodes = instance.getDataCache().getInstanceSync().getSyncSet();
			Collection<InstanceNodeItem> valueOfSync = instanceNodes.values();
			for (Iterator iterator = valueOfSync.iterator(); iterator.hasNext();) {
				InstanceNodeItem item = (InstanceNodeItem) iterator.next();
				SyncInstance toSync = new SyncInstance(instance.getInstanceID(), item.getInstanceID(), item.getNodeID(), item.getRelationKey(), false);
				InstanceManager.getContainerManager().serviceEnter(toSync, context);
			}
			return;
		}

	}

	public void startSubInstance(String expectedWfKey, int instanceMode, int nodeID, String metaKey, int billID, int docType, MWorkflowExecContext context) {
		// Takes one new ID from WorkflowSeed and delegates.
		int instanceID = WorkflowSeed.applyID(context.getMidBillContext(), 1);
		this.startSubInstance(instanceID, expectedWfKey, instanceMode, nodeID, metaKey, billID, docType, context);
	}

	/**
	 * Commits the parent first and switches to the parent view. It then leaves NewInstacneVars on
	 * the context so the new container's constructor builds the child. The child inherits this
	 * instance's sync parent and the current operator as creator.
	 */
	public void startSubInstance(int instanceID, String expectedWfKey, int instanceMode, int nodeID, String metaKey, int billID, int docType, MWorkflowExecContext context) {
		try {
			// 存储
			instance.getDataCache().commit(context);
			// back to parent view
			MWorkflowExecContext temp = context.getView4EmbInstance();
			// 一切准备就绪，可以启动子实例
			NewInstacneVars vars = new NewInstacneVars();
			vars.setBillID(billID);
			vars.setDocType(docType);
			vars.setInstanceID(instanceID);
			vars.setMetaKey(metaKey);
			vars.setParentInstanceID(this.instanceID);
			vars.setWFKey(expectedWfKey);
			vars.setInstanceMode(instanceMode);
			vars.setNodeID(nodeID);
			vars.setSyncInstanceID(instance.getDataCache().getInstance().getInstance().getSyncParent());
			vars.setCreatorID(context.getOperatorID());
			context.setNewInstacneVars(vars);

			// Posting StartEmbbedInstance makes the manager create the container that consumes the
			// vars above.
			StartEmbbedInstance toStart = new StartEmbbedInstance(instanceID);
			InstanceManager.getContainerManager().serviceEnter(toStart, context);
			context.reloadView(temp);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * True when at least one child of this instance was created at targetNodeID.
	 */
	public boolean isSubInstanceCreate(MWorkflowExecContext context, int targetNodeID, int targetDocType) {
		try {
			String sql = "select instanceID from WF_instance where ParentInstanceID=? and SubNodeID=?";
			BKRowSet rs = context.getDBM().getPrepareResultSet(sql, new Object[] { this.instanceID, targetNodeID });
			boolean retVal = false;
			if (rs.bkSize() > 0) {
				retVal = true;
			}
			rs.close();

			return retVal;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Adds the IDs of this instance's children at nodeID to the caller's set; IDs already present
	 * are kept once.
	 */
	public void querySubInstance(MWorkflowExecContext context, int nodeID, HashSet subInstances) {
		try {
			String sql = "select InstanceID from WF_Instance where ParentInstanceID=" + instanceID + " and SubNodeID=" + nodeID;
			DBManager dbm = context.getDBM();
			BKRowSet rs = dbm.getResultSet(sql);
			if (rs.bkSize() > 0) {
				rs.bkFirst();
				while (!rs.bkIsAfterLast()) {
					subInstances.add(rs.bkGetInt(1));
					rs.bkNext();
				}
			}
			rs.close();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public boolean isNeedRemove() {
		return needRemove;
	}

	/**
	 * Bridges raw Comparable to the typed compareTo; a non-container argument fails the cast.
	 */
	@Override
	public int compareTo(Object o) {
		return compareTo((InstanceContainer) o);
	}

	// 不声明地抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast rethrows the original Throwable unchanged.
		throw (T) thrown;
	}
}
