/*
 * Keeps a registry of web bill viewers for each client and runs as a background sweeper over it.
 * Callers pass a client ID plus a view or context ID. The provider creates a WebClient for that ID
 * on demand under a class-wide lock and forwards the call, so the state of each view lives in
 * WebClient. The run loop wakes every minute, copies the client IDs, drops entries that map to no
 * client and asks each remaining client to check its own time-outs. One cache strategy is chosen
 * on first use and handed to every WebClient created afterwards; it decides what counts as
 * overtime and how spilled data is reloaded.
 */
package com.vellelia.myerp.mid.web.billui;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IWebBillViewer;
import com.vellelia.myerp.common.intf.IWebBillViewerProvider;
import com.vellelia.myerp.common.intf.IWebClient;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.exception.BKException;

import java.util.Map;

/**
 * 说明： Desc：实现Web方式下Viewer的cache
 */
public class WebBillViewerProvider implements IWebBillViewerProvider, Runnable {
	// web操作的缓存维护.
	private transient Map<String, IWebClient> webClientCache = new WebClientCache(1024, 0.9f);

	/**
	 * Shared by all provider instances and by every WebClient they create; it is only assigned
	 * inside getCacheStrategy.
	 */
	protected static IClientCacheStrategy STRATEGY;

	/**
	 * Synchronized so that concurrent first calls build a single strategy. A factory-configured
	 * implementation wins; otherwise a non-zero cache strategy mark selects the disk strategy and
	 * zero selects the default one.
	 */
	protected static synchronized IClientCacheStrategy getCacheStrategy() {
		if (STRATEGY == null) {
			STRATEGY = (IClientCacheStrategy) Factories.create("intf.IClientCacheStrategy");
			if (STRATEGY == null) {
				Integer cacheStrategyMark = SharedBundle.getCacheStrategyMark();
				if (cacheStrategyMark != 0)
					STRATEGY = new DiskCacheStrategy();
				else
					STRATEGY = new DefaultCacheStrategy();
			}
		}
		return STRATEGY;
	}

	/**
	 * The counter in run grows by one per one-minute check, so the full overtime sweep runs once
	 * every 102400 checks, which is about 71 days.
	 */
	private static final int MAXCACHE = 1024 * 100;

	/**
	 * Pause between sweeps in run, 60,000 ms.
	 */
	static long CHECKTIME = 1000 * 60;// 1分钟

	static long OVERTIME = 1000 * 60 * 60;// 1小时

	/**
	 * Two hours, 7,200,000 ms.
	 */
	static long OVERTIME_CLIENT = OVERTIME * 2;// 2小时
	
	/**
	 * Twenty-four hours, 86,400,000 ms.
	 */
	public static long CACHE_OVERTIME = OVERTIME * 24;// 24小时

	// 定时检查客户端并清理超时的缓存
	@Override
	public void run() {
		// One overtime sweep runs at start-up, and its failure is only logged, so the loop below
		// still starts.
		IClientCacheStrategy cacheStrategy = getCacheStrategy();
		try {
			cacheStrategy.removeOvertimeCache();
		} catch (Throwable ex) {
			DebugUtil.error(ex);
		}
		int counter = 0;
		while (true) {
			try {
				// An interrupted sleep is only printed. The counter is not advanced for that
				// round, but the client check still runs.
				Thread.sleep(CHECKTIME);
				counter++;
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			try {
				if (counter >= MAXCACHE) {
					cacheStrategy.removeOvertimeCache();
					counter = 0;
				}

				// 检查超期的客户端
				String[] keys = null;
				// Copying the keys under the same lock that initClient takes gives the loop a
				// fixed array, while clients can still be added or removed during iteration.
				synchronized (WebBillViewerProvider.class) {
					keys = getWebClientCache().keySet().toArray(new String[0]);
				}
				for (String clientID : keys) {
					try {
						if (StringUtil.isBlankOrNull(clientID))
							continue;

						// Each client is handled in its own try block, so one failing client does
						// not stop the others.
						IWebClient webClient = getClient(clientID);
						// 已经被删除，直接清理
						if (null == webClient) {
							// A key whose value is gone is dropped through removeClient, which
							// skips closing when the client is null.
							removeClient(clientID);
							continue;
						}
						// The client itself decides whether it has expired as a whole or only some
						// of its viewers have.
						webClient.checkOverTime();
					} catch (Throwable ex) {
						DebugUtil.error(ex);
					}
				}
			} catch (Throwable ex) {
				DebugUtil.error(ex);
			}
		}
	}

	protected Map<String, IWebClient> getWebClientCache() {
		return webClientCache;
	}

	@Override
	public void clearClient(String clientID) {
		// Unknown clients are ignored. A known client keeps its map entry and only has its own
		// maps emptied.
		if (!this.containsKey(clientID))
			return;
		IWebClient webClient = getClient(clientID);
		webClient.clearClient();
	}

	@Override
	public IWebClient removeClient(String clientID) {
		// Empties the client's maps before dropping the entry. Returns the removed client, or null
		// when there was none.
		IWebClient webClient = getClient(clientID);
		if (webClient != null)
			webClient.closeClient();
		return this.getWebClientCache().remove(clientID);
	}

	@Override
	public boolean containsKey(String clientID) {
		boolean b = this.getWebClientCache().containsKey(clientID);
		return b;
	}

	@Override
	public void setClient(String clientID, IWebClient webClient) {
		this.getWebClientCache().put(clientID, webClient);
	}

	@Override
	public IWebClient getClient(String clientID) {
		return this.getWebClientCache().get(clientID);
	}

	protected void initClient(String clientID) {
		// Double-checked: the unlocked test keeps the common path free of locking, and the locked
		// re-test stops two threads from each putting a new WebClient, which would lose one
		// thread's state.
		if (!this.containsKey(clientID)) {
			synchronized (WebBillViewerProvider.class) {
				if (!this.containsKey(clientID))
					this.setClient(clientID, new WebClient(getCacheStrategy(), clientID));
			}
		}
	}

	@Override
	public boolean containsKey(String clientID, String viewID) {
		// Returns false for any null ID instead of passing null into the maps.
		return (clientID != null && viewID != null && this.containsKey(clientID) && this.getClient(clientID)
				.containsKey(viewID));
	}

	@Override
	public IWebBillViewer removeWebBillViewer(String clientID, String viewID) {
		// Goes through WebClient.remove, which also clears the focus entry and schedules the
		// delayed destruction of the view.
		if (this.containsKey(clientID, viewID)) {
			IWebClient webClient = this.getClient(clientID);
			return webClient.remove(viewID);
		}
		return null;
	}

	@Override
	public boolean isDestroyed(String clientID, String viewID) {
		// A client that is not registered reports all of its views as destroyed.
		if (this.containsKey(clientID)) {
			IWebClient webClient = this.getClient(clientID);
			return webClient.isDestroyed(viewID);
		}
		return true;
	}

	@Override
	public void closeContext(String clientID, String viewID) {
		if (!this.containsKey(clientID))
			return;
		IWebClient webClient = this.getClient(clientID);
		webClient.closeContext(viewID);
	}

	@Override
	public String removeNewDialogContext(String clientID, String contextID) {
		if (clientID != null && contextID != null && this.containsKey(clientID)) {
			IWebClient webClient = this.getClient(clientID);
			return webClient.removeNewDialogContext(contextID);
		}
		return null;
	}

	@Override
	public void addNewDialogContext(String clientID, String contextID, String newContextID) {
		// Any null argument makes this a no-op. Otherwise the client is created on demand and the
		// new context ID is queued behind earlier ones for contextID.
		if (!(clientID != null && contextID != null && newContextID != null)) {
			return;
		}
		this.initClient(clientID);
		IWebClient webClient = this.getClient(clientID);
		// Guards the case where the map still holds no client after initClient.
		if (webClient == null) {
			throw new BKException("addNewDialogContext时WebClient为空，请检查intf.IWebBillViewerProvider的设置.");
		}
		webClient.addNewDialogContext(contextID, newContextID);
	}

	@Override
	public String removeNewTabContext(String clientID, String contextID) {
		if (clientID != null && contextID != null && this.containsKey(clientID)) {
			IWebClient webClient = this.getClient(clientID);
			return webClient.removeNewTabContext(contextID);
		}
		return null;
	}

	@Override
	public void addNewTabContext(String clientID, String contextID, String newContextID) {
		if (!(clientID != null && contextID != null && newContextID != null)) {
			return;
		}
		this.initClient(clientID);
		IWebClient webClient = this.getClient(clientID);
		if (webClient == null) {
			throw new BKException("addNewTabContext时WebClient为空，请检查intf.IWebBillViewerProvider的设置.");
		}
		webClient.addNewTabContext(contextID, newContextID);
	}

	@Override
	public String removeChangeTabContext(String clientID, String contextID) {
		if (clientID != null && contextID != null && this.containsKey(clientID)) {
			IWebClient webClient = this.getClient(clientID);
			return webClient.removeChangeTabContext(contextID);
		}
		return null;
	}

	@Override
	public void addChangeTabContext(String clientID, String contextID, String newContextID) {
		if (!(clientID != null && contextID != null && newContextID != null)) {
			return;
		}
		this.initClient(clientID);
		IWebClient webClient = this.getClient(clientID);
		if (webClient == null) {
			throw new BKException("addChangeTabContext时WebClient为空，请检查intf.IWebBillViewerProvider的设置.");
		}
		webClient.addChangeTabContext(contextID, newContextID);
	}

	@Override
	public void changeViewerID(IBillViewer viewer, String clientID, String contextID, String newViewID) {
		if (!(viewer != null && clientID != null && contextID != null && newViewID != null)) {
			return;
		}
		this.initClient(clientID);
		IWebClient webClient = this.getClient(clientID);
		if (webClient == null) {
			throw new BKException("changeViewerID时WebClient为空，请检查intf.IWebBillViewerProvider的设置.");
		}
		// Locking the client keeps the move from the old view ID to the new one atomic against
		// other code that locks the same client.
		synchronized (webClient) {
			IWebBillViewer wb;
			String oldViewID = viewer.getViewID();

			// An existing wrapper is re-pointed at this viewer and kept, so its state carries
			// over; removing it also schedules a destroy task under the old ID. Otherwise a fresh
			// wrapper is made.
			if (webClient.containsKey(oldViewID)) {
				wb = webClient.remove(oldViewID);
				wb.setBillViewer(viewer);
			} else {
				wb = new WebBillViewer(viewer);
			}

			// Must come before the store and before setFocusViewer, which looks the viewer up by
			// its current ID. Because the wrapper is already stored under newViewID,
			// setFocusViewer finds it and does not register a second wrapper.
			viewer.setViewID(newViewID);

			webClient.set(newViewID, wb);
			this.setFocusViewer(clientID, contextID, viewer);
		}
	}

	@Override
	public String removeFocusViewer(String clientID, String contextID) {
		if (clientID != null && this.containsKey(clientID)) {
			IWebClient webClient = this.getClient(clientID);
			return webClient.removeFocusViewer(contextID);
		}
		return null;
	}

	@Override
	public void setFocusViewer(String clientID, String contextID, IBillViewer viewer) {
		if (!(clientID != null && contextID != null && viewer != null)) {
			return;
		}

		this.initClient(clientID);
		IWebClient webClient = this.getClient(clientID);
		if (webClient == null) {
			throw new BKException("setFocusViewer时WebClient为空，请检查intf.IWebBillViewerProvider的设置.");
		}
		webClient.setFocusViewer(contextID, viewer);
		// Registers the viewer only when its ID is absent or get returns null; get also returns
		// null when spilled data cannot be reloaded.
		if (!webClient.containsKey(viewer.getViewID()) || webClient.get(viewer.getViewID()) == null)
			this.registViewer(clientID, viewer);
	}

	@Override
	public IWebBillViewer getFocusViewer(String clientID, String contextID) {
		if (clientID != null && this.containsKey(clientID)) {
			IWebClient webClient = this.getClient(clientID);
			return webClient.getFocusViewer(contextID);
		}
		return null;
	}

	@Override
	public IWebBillViewer getWebBillViewer(String clientID, String viewID) {
		if (clientID != null && viewID != null && this.containsKey(clientID)) {
			IWebClient webClient = this.getClient(clientID);
			// get may reload spilled data and can still return null if that reload fails.
			if (webClient.containsKey(viewID)) {
				return webClient.get(viewID);
			}
			return null;
		}
		return null;
	}

	@Override
	public void registViewer(String clientID, IBillViewer viewer) {
		if (!(clientID != null && viewer != null)) {
			return;
		}
		this.initClient(clientID);
		IWebClient webClient = this.getClient(clientID);
		if (webClient == null) {
			throw new BKException("registViewer时WebClient为空，请检查intf.IWebBillViewerProvider的设置.");
		}
		// Replaces any wrapper already stored under the viewer's ID.
		IWebBillViewer wbv = new WebBillViewer(viewer);
		webClient.set(viewer.getViewID(), wbv);
	}

}
