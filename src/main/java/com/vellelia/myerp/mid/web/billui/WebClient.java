/*
 * Holds the state of one web client: viewers cached by view ID, the view ID focused last in each
 * context, and three per-context FIFO queues of pending new-dialog, new-tab and changed-tab
 * context IDs. Most calls stamp activeTime. checkOverTime hands this client and each of its
 * viewers to the shared cache strategy. Removing a view schedules its delayed destruction through
 * TimerMgr and records the task in destroyTasks, which isDestroyed reads. get restores viewers
 * whose bill viewer is null through the strategy and evicts them when that fails.
 */
package com.vellelia.myerp.mid.web.billui;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IWebBillFormModelBean;
import com.vellelia.myerp.common.intf.IWebBillViewer;
import com.vellelia.myerp.common.intf.IWebClient;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.time.TimerMgr;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.exception.BKException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.WebClientTimerAction;

public class WebClient implements IWebClient, Serializable {

	/**
	 * <pre>
	 * [说明]
	 * 用于控制显式的数据，即与前台数据直接想关联的数据
	 * </pre>
	 */
	private transient ConcurrentHashMap changeTabContexts = new ConcurrentHashMap(64);
	private transient ConcurrentHashMap newTabContexts = new ConcurrentHashMap(64);
	private transient ConcurrentHashMap newDialogContexts = new ConcurrentHashMap(64);
	/**
	 * Maps a context ID to the view ID focused last in it. getFocusViewer resolves that ID through
	 * get, so a reload can happen there.
	 */
	private transient Map focusViewIDs = new ConcurrentHashMap(64);
	private transient Map viewCache = new ConcurrentHashMap(64); // 客户缓冲Map

	public transient volatile Map destroyTasks = new HashMap(64); // 将被清理的BillViewer Map(key：ViewerID,Value：TimerMgr.INSTANCE中的索引)

	/**
	 * Milliseconds from System.currentTimeMillis. Set at construction and refreshed by most
	 * methods, but not by containsKey, isDestroyed or checkOverTime.
	 */
	private long activeTime;

	private String clientID;

	/**
	 * Starts out equal to the client ID.
	 */
	private String diskAddress;

	private IClientCacheStrategy cacheStrategy;

	WebClient(IClientCacheStrategy cacheStrategy, String clientID) {
		this.cacheStrategy = cacheStrategy;
		this.clientID = clientID;
		diskAddress = clientID;
		this.setActiveTime();
	}

	/**
	 * Same effect as clearClient; pending tasks in destroyTasks are left as they are.
	 */
	public void closeClient() {
		clearClient();
	}

	@Override
	public void clearClient() {
		this.setActiveTime();
		this.changeTabContexts.clear();
		this.newTabContexts.clear();
		this.newDialogContexts.clear();
		this.focusViewIDs.clear();
		this.viewCache.clear();
	}

	public void closeContext(String viewID) {
		this.setActiveTime();
		IWebBillViewer viewer;
		// The requested view is removed first, so a second call for the same ID returns here
		// without closing anything again.
		if ((viewer = (IWebBillViewer) this.viewCache.remove(viewID)) == null)
			return;

		IBillViewer billViewer;
		// 对象使用完毕之后使用close掉
		if ((billViewer = viewer.getBillViewer()) != null) {
			// 找到最底层的子Viewer
			while (billViewer.getBillChild() != null) {
				// Descends to the deepest child so that closing runs from the bottom up.
				billViewer = billViewer.getBillChild();
			}

			// The climb stops only at a viewer with no parent, so any ancestors above the starting
			// viewer are also closed and evicted.
			IBillViewer billParent;
			// closeContext的东西立即destroy掉
			while (billViewer != null) {
				// try/finally保证即使close失败也从缓存中移除
				billParent = billViewer.getBillParent();

				String childViewID = billViewer.getViewID();
				try {
					CloseUtil.close(billViewer);
				} finally {
					// Each viewer is evicted by its own ID. If close throws, the exception leaves
					// the method after this removal, and the viewers above it are not closed.
					this.viewCache.remove(childViewID);
				}

				billViewer = billParent;
			}
		}
	}

	/**
	 * Appends to the queue for the context and creates the queue on first use. After adds of "a"
	 * then "b", removeNewDialogContext returns "a", then "b", then null.
	 */
	public void addNewDialogContext(String contextID, String newContextID) {
		this.setActiveTime();
		if (!this.newDialogContexts.containsKey(contextID))
			this.newDialogContexts.put(contextID, new ArrayList());
		((ArrayList) this.newDialogContexts.get(contextID)).add(newContextID);
	}

	/**
	 * Returns null both for an unknown context and for an empty queue; the emptied list stays in
	 * the map.
	 */
	public String removeNewDialogContext(String contextID) {
		this.setActiveTime();

		if (!this.newDialogContexts.containsKey(contextID))
			return null;

		ArrayList list = (ArrayList) this.newDialogContexts.get(contextID);
		if (list.size() > 0)
			return (String) list.remove(0);
		return null;
	}

	/**
	 * Same queue pattern as the new-dialog queue.
	 */
	public void addNewTabContext(String contextID, String newContextID) {
		this.setActiveTime();
		if (!this.newTabContexts.containsKey(contextID))
			this.newTabContexts.put(contextID, new ArrayList());
		((ArrayList) this.newTabContexts.get(contextID)).add(newContextID);
	}

	public String removeNewTabContext(String contextID) {
		this.setActiveTime();

		if (!this.newTabContexts.containsKey(contextID))
			return null;

		ArrayList list = (ArrayList) this.newTabContexts.get(contextID);
		if (list.size() > 0)
			return (String) list.remove(0);
		return null;
	}

	/**
	 * Same queue pattern as the new-dialog queue.
	 */
	public void addChangeTabContext(String contextID, String newContextID) {
		this.setActiveTime();
		if (!this.changeTabContexts.containsKey(contextID))
			this.changeTabContexts.put(contextID, new ArrayList());
		((ArrayList) this.changeTabContexts.get(contextID)).add(newContextID);
	}

	public String removeChangeTabContext(String contextID) {
		this.setActiveTime();

		if (!this.changeTabContexts.containsKey(contextID))
			return null;

		ArrayList list = (ArrayList) this.changeTabContexts.get(contextID);
		if (list.size() > 0)
			return (String) list.remove(0);
		return null;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getDiskAddress() {
		return diskAddress;
	}

	public void setDiskAddress(String diskAddress) {
		this.diskAddress = diskAddress;
	}

	public boolean containsKey(String viewID) {

		return this.viewCache.containsKey(viewID);
	}

	public boolean isDestroyed(String viewID) {
		// True means no destroy task is recorded for the ID, which also covers views that were
		// never removed.
		if (!this.destroyTasks.containsKey(viewID))
			return true;
		return false;
	}

	public void setFocusViewer(String contextID, IBillViewer viewer) {
		this.setActiveTime();

		IWebBillViewer viewer1;
		// A different viewer under the same ID is only logged; the focus still moves to that ID.
		if ((viewer1 = this.get(viewer.getViewID())) != null && viewer1.getBillViewer() != viewer) {
			DebugUtil.asert(true);
			DebugUtil.error("WebClient.setFocusViewer时发现缓存中的Viewer和参数Viewer不同但viewID相同");
		}

		this.focusViewIDs.put(contextID, viewer.getViewID());
	}

	public IWebBillViewer getFocusViewer(String contextID) {
		this.setActiveTime();

		if (this.focusViewIDs.containsKey(contextID))
			return this.get((String) this.focusViewIDs.get(contextID));
		else
			return null;
	}

	public String removeFocusViewer(String contextID) {
		this.setActiveTime();
		return (String) this.focusViewIDs.remove(contextID);
	}

	/**
	 * A destroy task is scheduled and recorded even when no viewer is cached under viewID, so
	 * isDestroyed then returns false for that ID.
	 */
	public IWebBillViewer remove(String viewID) {
		this.setActiveTime();
		IWebBillViewer viewer = (IWebBillViewer) this.viewCache.get(viewID);
		// Clears the focus entry keyed by the viewer's context, whichever view that entry
		// currently points to.
		if (viewer != null)
			this.focusViewIDs.remove(viewer.getContextID());
		this.viewCache.remove(viewID);
		int addTimerTask = TimerMgr.INSTANCE.addTimerTask(3, new WebClientTimerAction(this, viewID), true);
		this.destroyTasks.put(viewID, addTimerTask);
		return viewer;
	}

	public void set(String viewID, IWebBillViewer viewer) {
		this.setActiveTime();
		// Null viewers are ignored, since ConcurrentHashMap rejects null values.
		if (viewer != null) {
			viewer.setActiveTime();
			this.viewCache.put(viewID, viewer);
		}
	}

	/**
	 * With initViewer true, a wrapper whose bill viewer is null is reloaded: it must have a disk
	 * address, the strategy supplies the model bean, and the wrapper then drops its disk address
	 * and is stamped active. If any piece is missing, the entry is evicted and null is returned.
	 */
	public IWebBillViewer get(String viewID, boolean initViewer) {
		this.setActiveTime();

		if (viewID == null) {
			return null;
		}

		IWebBillViewer viewer;
		if ((viewer = (IWebBillViewer) this.viewCache.get(viewID)) == null) {
			return null;
		}

		try {
			// Locking the wrapper stops two callers from reloading the same view at once.
			synchronized (viewer) {
				// 如果数据是被序列化过的
				// 这里获取的数据是已经被反序列化回来的
				if (initViewer && viewer.getBillViewer() == null) {
					if (viewer.getDiskAddress() == null) { // 记录磁盘地址的地方空了也需要删掉缓存
						this.viewCache.remove(viewID);
						return null;
					}

					IWebBillFormModelBean billFormModelBean;
					if ((billFormModelBean = cacheStrategy.getBillFormModelBean(this, viewer)) != null) {
						viewer.setBillFormModel(billFormModelBean);
						viewer.setDiskAddress(null);
						viewer.setActiveTime();
					} else {
						this.viewCache.remove(viewID);
						return null;
					}
				}
			}
		} catch (Throwable e) {
			// On any error the entry is evicted and the wrapper is reset before the error is
			// rethrown as a BKException, so the next call sees a miss instead of half-loaded
			// state.
			this.viewCache.remove(viewID);
			viewer.setBillFormModel(null);
			viewer.setDiskAddress(null);
			viewer.setActiveTime();
			throw BKException.dealEx(e);
		}
		return viewer;
	}

	/**
	 * The default lookup always tries to reload spilled data.
	 */
	public IWebBillViewer get(String viewID) {
		return this.get(viewID, true);
	}

	/**
	 * A live key view of the cache, not a copy.
	 */
	public Set getKeySets() {
		return this.viewCache.keySet();
	}

	public Map getViewCache() {
		return viewCache;
	}

	public void setActiveTime() {
		activeTime = System.currentTimeMillis();
	}

	public long getActiveTime() {
		return activeTime;
	}

	public void checkOverTime() {
		try {
			// A client that is judged overtime as a whole is handed to the strategy, and its
			// viewers are then not checked one by one.
			if (cacheStrategy.isClientOverTime(this)) {
				cacheStrategy.dealClientOverTime(this);
				return;
			}

			String[] keys;
			// The key array is a snapshot, so the loop can run while views are added or removed.
			synchronized (viewCache) {
				keys = (String[]) this.viewCache.keySet().toArray(new String[0]);
			}

			WebBillViewer viewer;
			for (String viewID : keys) {
				if (StringUtil.isBlankOrNull(viewID)) {
					continue;
				}
				try {
					// The cast and the strategy calls sit in a per-view try block, so one bad
					// entry is only logged.
					viewer = (WebBillViewer) this.viewCache.get(viewID);

					// On every pass each view is either registered or unregistered as overtime.
					if (cacheStrategy.isBillViewerOverTime(viewer)) {
						cacheStrategy.registBillViewerOverTime(viewer);
					} else {
						cacheStrategy.unregistBillViewerOverTime(viewer);
					}
				} catch (Throwable e) {
					DebugUtil.error(e);
				}
			}
		} catch (Throwable e1) {
			DebugUtil.error(e1);
		}
	}
}
