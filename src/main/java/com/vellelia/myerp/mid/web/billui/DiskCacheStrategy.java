/*
 * Expires idle clients and bill viewers by moving a viewer's state out of memory into a disk
 * cache, and loads it back on request. saveToDisk snapshots the live viewer into a BillViewerState
 * and records the view ID as its disk address. It then writes the snapshot under clientID/viewID
 * through a static cache handler and clears the in-memory viewer; getBillFormModelBean later loads
 * that bean from the same address. Saving runs on background threads. dealBillViewerOverTime
 * starts one thread per viewer, capped at five through the static gcThreadCount.
 * registBillViewerOverTime queues viewers in pendingViewers for five lazily started worker
 * threads.
 */
package com.vellelia.myerp.mid.web.billui;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IWebBillFormModelBean;
import com.vellelia.myerp.common.intf.IWebBillViewer;
import com.vellelia.myerp.common.intf.IWebClient;
import com.vellelia.myerp.common.intf.IWebClientCacheHandler;
import com.vellelia.myerp.common.ui.IBillViewer;

import java.io.File;
import java.util.ArrayList;

import unnamed.BillViewerState;
import unnamed.DiskCacheHandler;
import unnamed.ViewerCacheTask;
import unnamed.ViewerCacheWorker;

public class DiskCacheStrategy implements IClientCacheStrategy {

	/**
	 * Static, so every instance reads and writes through the same handler.
	 */
	private static IWebClientCacheHandler cacheHandler = Factories.createWebClientCacheHandler(new DiskCacheHandler());
	/**
	 * Count of per-viewer cache threads. dealBillViewerOverTime raises it only under the class
	 * lock, and it is also exposed through getGcThreadCount and setGcThreadCount.
	 */
	private static Integer gcThreadCount = 0;
	
	DiskCacheStrategy() {
	}
	
	@Override
	public void removeOvertimeCache() {	
		cacheHandler.removeOvertimeCaches();
	}
	
	@Override
	public IWebBillFormModelBean getBillFormModelBean(IWebClient client, IWebBillViewer viewer) {
		try {
			if(viewer == null)
				return null;
			String viewID = viewer.getViewID();
			// A disk address equal to the view ID means saveToDisk has written this viewer. Any
			// other value, including null, means there is nothing to load and null is returned.
			if(!viewID.equals(viewer.getDiskAddress()))
				return null;
			String clientDisk = client.getDiskAddress();
			if(StringUtil.isBlankOrNull(clientDisk))
				return null;
			String clientID = client.getClientID();
			// Example: client "c1" and view "v9" give "c1/v9" with a slash separator, the same key
			// saveToDisk writes under.
			String address = clientID + File.separator + viewID;
			IWebBillFormModelBean modelBean = (IWebBillFormModelBean)cacheHandler.loadObject(address);
			return modelBean;
		} catch (Throwable e) {
			// sneakyThrow rethrows the original exception, checked or not, without wrapping it.
			throw sneakyThrow(e);
		}
	}
		
	@Override
	public void dealBillViewerOverTime(IWebBillViewer webBillViewer) {
		// The unlocked check is only a fast exit. The count is checked again under the class lock
		// before it is raised, so this method never raises it past five.
		if(gcThreadCount >= 5)
			return;
		if(webBillViewer == null)
			return;
		synchronized (webBillViewer) {
			if(webBillViewer.getBillViewer() == null)	//已为null，说明已经被清理了
				return;
			if(webBillViewer.getDiskAddress() != null)
				return;	//已经在磁盘中了
			ViewerCacheTask task = new ViewerCacheTask(this, webBillViewer);
			synchronized (DiskCacheStrategy.class) {
				if(gcThreadCount >= 5)
					return;
				gcThreadCount += 1;
				DebugUtil.debug("%%%%%% 当前gc线程数:" + gcThreadCount);
			}
			Thread thread = new Thread(task);
			thread.start();
		}
	}
	
	private void saveToDisk(IWebBillViewer webBillViewer) throws Throwable {
		if(webBillViewer == null)
			return;
		synchronized (webBillViewer) {
			try{
				if(webBillViewer.getBillViewer() != null){
					if(webBillViewer.getDiskAddress() != null)
						return;	//已经在磁盘中了
					IBillViewer billViewer = webBillViewer.getBillViewer();
					IWebBillFormModelBean modelBean = new BillViewerState(billViewer);
					// The snapshot is stored before writing, and the viewer is cleared only after
					// saveObject, because clear also drops the form model being saved.
					webBillViewer.setBillFormModel(modelBean);
					// Once the disk address is set, later calls to isBillViewerOverTime,
					// dealBillViewerOverTime and saveToDisk skip this viewer, and
					// getBillFormModelBean can find it.
					webBillViewer.setDiskAddress(webBillViewer.getViewID());
					webBillViewer.setActiveTime();
					String clientID = webBillViewer.getClientID();
					String viewID = webBillViewer.getViewID();
					String address = clientID + File.separator + viewID;
					cacheHandler.saveObject(address, webBillViewer.getBillFormModel());
					webBillViewer.clear();
				}
			}catch(Throwable e){
				// On any failure the viewer is removed from the provider before the error is
				// rethrown, so a half-saved viewer does not stay registered.
				WebBillViewerContainer.getProvider().removeWebBillViewer(webBillViewer.getClientID(), webBillViewer.getViewID());
				throw e;
			}
		}
	}

	@Override
	public boolean isClientOverTime(IWebClient client) {
		if(client == null)
			return true;	//如果已经被销毁了，当然应该定义为超时
		if(System.currentTimeMillis() - client.getActiveTime() > WebBillViewerProvider.OVERTIME_CLIENT)
			return true;
		return false;
	}

	@Override
	public void dealClientOverTime(IWebClient client) {
		String[] keyArray;
		synchronized (client) {
			// As in client expiry elsewhere, keys are copied under the client lock and each viewer
			// is saved outside it. A failure on one viewer is logged, and the rest are still
			// saved.
			keyArray = client.getKeySets().toArray(new String[0]);
		}
		for(String key : keyArray) {
			if(StringUtil.isBlankOrNull(key))
				continue;
			try{
				IWebBillViewer viewer = client.get(key, false);
				saveToDisk(viewer);
			} catch (Throwable e) {
				DebugUtil.error(e);
			}
		}
	}
	
	@Override
	public boolean isBillViewerOverTime(IWebBillViewer webBillViewer) {
		if(webBillViewer == null)
			return false;
		IBillViewer billViewer = webBillViewer.getBillViewer();
		if(billViewer == null)	//如果已经被销毁了，当然应该定义为不超时
			return false;
		if(webBillViewer.getDiskAddress() != null)
			return false;	//已经在磁盘中了
		long dv = System.currentTimeMillis() - webBillViewer.getActiveTime();
		if(dv > WebBillViewerProvider.OVERTIME) {
			// A viewer past OVERTIME counts as over time only if releaseIfIdle allows saving it;
			// otherwise it stays in memory and false is returned.
			if(!releaseIfIdle(webBillViewer, dv)) 
				return false;
			return true;
		}
		return false;
	}
	
	private static boolean releaseIfIdle(IWebBillViewer webBillViewer, long dv) {
		IBillViewer billViewer = webBillViewer.getBillViewer();
		if (billViewer == null) {
			return false;
		}
		// Viewers with delayed expressions, an operation stack, or the SetRoleRight meta key are
		// never saved to disk. Once idle more than 900000 ms (15 minutes), they are closed and
		// removed from the provider instead, and false is still returned.
		if (billViewer.hasDelayExp() || billViewer.hasOptStack()
				|| "SetRoleRight".equalsIgnoreCase(billViewer.getMetaKey())) {
			if (dv > 900000L) {
				try {
					billViewer.close();
				} catch (Throwable ef) {
					DebugUtil.error(ef);
				}
				webBillViewer.setBillViewer(null);
				WebBillViewerContainer.getProvider().removeWebBillViewer(webBillViewer.getClientID(), webBillViewer.getViewID());
			}
			return false;
		}
		return true;
	}
	
	@Override
	public void registBillViewerOverTime(IWebBillViewer webBillViewer) {
		synchronized (pendingViewers) {
			// The queue holds at most five viewers; extra registrations are dropped, and a viewer
			// already queued is not added twice.
			if(pendingViewers.size() >= 5)
				return;
			if(!pendingViewers.contains(webBillViewer))
				pendingViewers.add(webBillViewer);
		}
		// The loop fills gcThreads[4] last, so a non-null last slot means all five workers exist.
		// The check is repeated under the lock so two callers cannot both start them.
		if(gcThreads[4] == null){
			synchronized (gcThreads) {
				if(gcThreads[4] == null){
					for(int i=0;i<5;i++){
						if(gcThreads[i] == null){
							gcThreads[i] = new Thread(worker);
							gcThreads[i].start();
						}
					}
				}
			}
		}
	}
	@Override
	public void unregistBillViewerOverTime(IWebBillViewer webBillViewer) {
		synchronized (pendingViewers) {
			pendingViewers.remove(webBillViewer);
		}
	}

	// 供缓存任务访问
	public static void saveViewerToDisk(DiskCacheStrategy strategy, IWebBillViewer webBillViewer) throws Throwable {
		strategy.saveToDisk(webBillViewer);
	}

	public static Integer getGcThreadCount() {
		return gcThreadCount;
	}

	public static synchronized Integer setGcThreadCount(Integer count) {
		DiskCacheStrategy.gcThreadCount = count;
		return count;
	}

	/**
	 * Returns the list itself; users of it lock on the list, as register and unregister do.
	 */
	public static ArrayList getPendingViewers(DiskCacheStrategy strategy) {
		return strategy.pendingViewers;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Viewers waiting for the worker threads; this class touches it only while holding its lock.
	 */
	private ArrayList pendingViewers = new ArrayList();
	private final Runnable worker = new ViewerCacheWorker(this);
	/**
	 * Five slots, filled once by registBillViewerOverTime and never replaced here.
	 */
	private Thread[] gcThreads = new Thread[5];
}
