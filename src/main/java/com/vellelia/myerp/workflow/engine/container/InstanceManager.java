/*
 * Keeps one InstanceContainer per instance ID for the whole process. serviceEnter gets or creates
 * the callback's container and runs the callback through its syncEnter. It drops the container
 * afterward if the container flagged itself for removal. Lookup and creation run under the
 * manager's lock, which also runs a periodic sweep. The sweep removes finished containers and
 * then, above the high size, evicts open containers toward the low size.
 */
package com.vellelia.myerp.workflow.engine.container;

import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.engine.action.SynchronizedCallBack;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class InstanceManager {

	// singlon
	private static InstanceManager instance = null;

	/**
	 * Creates the manager on first call and returns the same one afterward.
	 */
	public static InstanceManager getContainerManager() {
		if (instance == null) {
			instance = new InstanceManager();
		}
		return instance;
	}

	private HashMap containers = null;

	private Long lastCleanTime = null;
	
	private final Object lock = this;

	private InstanceManager() {
		containers = new HashMap();
		lastCleanTime = Long.valueOf(0);
	}

	/**
	 * Discards every cached container by swapping in an empty map; later requests create fresh
	 * ones.
	 */
	public void refresh4CADSwitch() {
		containers = new HashMap();
	}

	public Object serviceEnter(SynchronizedCallBack callback, MWorkflowExecContext context) throws Throwable {
		int instanceID = callback.getInstanceID();
		InstanceContainer container = getOrCreateContainer(instanceID, context);

		try {
			// The callback runs outside the manager lock; the container's synchronized syncEnter
			// serializes work on one instance.
			return container.syncEnter(callback, context);
		} finally {
			// In finally, so a container flagged during a failed callback is removed even as the
			// error propagates.
			if (container.isNeedRemove()) {
				removeContainer(instanceID);
			}
		}
	}

	private void removeContainer(int instanceID) {
		synchronized (lock) {
			containers.remove(Integer.valueOf(instanceID));
		}
	}

	private InstanceContainer getOrCreateContainer(int instanceID, MWorkflowExecContext context) {
		synchronized (lock) {
			InstanceContainer container = (InstanceContainer) containers.get(Integer.valueOf(instanceID));
			if (container == null) {
				container = new InstanceContainer(instanceID, context);
				containers.put(Integer.valueOf(instanceID), container);
			}

			// 垃圾收集机制
			BillMetaWorkflowSetting billMetaWorkflowSetting = BPMConfigUtil.getRunningSetting(context.getMidBillContext());
			int period = billMetaWorkflowSetting.getMinTime();
			int size = billMetaWorkflowSetting.getLowSize();
			int limit = billMetaWorkflowSetting.getHighSize();

			long currentTime = System.currentTimeMillis();
			// The period is in minutes: with 5, a sweep runs only after more than 300000 ms.
			// lastCleanTime starts at 0, so the first call always sweeps.
			if ((currentTime - lastCleanTime.longValue()) > period * 60 * 1000) {
				lastCleanTime = Long.valueOf(currentTime);
				// 清除已完成的容器
				ArrayList removeIDs = new ArrayList();
				for (Iterator iterator = containers.values().iterator(); iterator.hasNext();) {
					InstanceContainer c = (InstanceContainer) iterator.next();
					if (c.isDead()) {
						removeIDs.add(c.getID());
					}
				}
				// Removal happens after the scan because removing during iteration over values()
				// would throw ConcurrentModificationException.
				for (Iterator iterator = removeIDs.iterator(); iterator.hasNext();) {
					int id = ((Integer) iterator.next()).intValue();
					containers.remove(Integer.valueOf(id));
				}

				// 超过上限时，清除部分打开的容器，降到下限
				if (containers.size() > limit) {
					lastCleanTime = Long.valueOf(currentTime);
					// Example: with high size 100, low size 80 and 120 containers left, 40 should
					// go. Only OPEN containers are candidates, so EMPTY and ACCESSED ones survive.
					int overLoadCount = containers.size() - size;
					ArrayList needArray = new ArrayList();

					for (Iterator iterator = containers.values().iterator(); iterator.hasNext();) {
						InstanceContainer c = (InstanceContainer) iterator.next();
						if (c.isOpen()) {
							needArray.add(c);
						}
					}
					// If there are no more open containers than the overload, all are removed;
					// otherwise the overload count is taken from the front of the sort.
					if (overLoadCount >= needArray.size()) {
						for (Iterator iterator = needArray.iterator(); iterator.hasNext();) {
							InstanceContainer ic = (InstanceContainer) iterator.next();
							containers.remove(ic.getID());
						}
					} else {
						Object[] objs = needArray.toArray();
						// Sorts by InstanceContainer.compareTo: earliest access minute first, then
						// fewest entries.
						Arrays.sort(objs);
						for (int i = 0; i < overLoadCount; i++) {
							InstanceContainer toRemove = (InstanceContainer) objs[i];
							containers.remove(toRemove.getID());
						}
					}
				}
			}
			return container;
		}
	}

}
