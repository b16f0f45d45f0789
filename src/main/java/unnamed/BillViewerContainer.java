/*
 * Keeps per-session view state in static concurrent maps and hands control between a session's
 * calling thread and its task threads. startBillTask records the calling thread and chains any
 * running task as parent of a new TaskRunner. It then starts the task and parks until the task
 * finishes or wakes it. handleUiOption makes the given view active. For "ShowMultil" it activates
 * a per-session child view and switches threads through unpark/park. For "UICloseOnly" it
 * reactivates the parent view, resumes the task or its parent, and drops the closed view. Views
 * are keyed by their code, and a view without a code receives a generated one.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKError;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

public final class BillViewerContainer
{
	/**
	 * View code to NodeRecord. It holds every view bound to any session until "UICloseOnly"
	 * removes it.
	 */
	private static transient Map viewsById;
	
	/**
	 * Session id to the view currently active for that session. Each bind overwrites the previous
	 * entry.
	 */
	private static transient Map sessionViews;
	
	/**
	 * Session id to the newest task started for that session. Earlier tasks stay reachable through
	 * parentTask.
	 */
	static transient Map activeTasks;
	
	/**
	 * Session id to the thread that last called startBillTask for that session.
	 */
	private static transient Map taskThreads;
	
	static {
		BillViewerContainer.viewsById = new ConcurrentHashMap();
		BillViewerContainer.sessionViews = new ConcurrentHashMap();
		BillViewerContainer.activeTasks = new ConcurrentHashMap();
		BillViewerContainer.taskThreads = new ConcurrentHashMap();
	}
	
	BillViewerContainer() {
		super();
	}
	
	static void handleUiOption(final NodeRecord view, final String uiOption, final String sid) {
		// The incoming view is registered and made active first, so even the default branch leaves
		// it as the session's active view.
		bindSessionView(sid, view);
		if ("ShowMultil".equalsIgnoreCase(uiOption)) {
			// The child id depends only on the session id, so repeated "ShowMultil" calls in one
			// session reuse the same child view through hasView.
			final String viewId = "2_" + sid;
			NodeRecord activeView;
			if (hasView(viewId)) {
				activeView = getViewById(viewId);
			}
			else {
				(activeView = new NodeRecord()).code = viewId;
				// The parent link is what "UICloseOnly" later follows to reactivate the suspended
				// view.
				activeView.parent = view;
			}
			bindSessionView(sid, activeView);
			final String sessionId = sid;
			if (StringUtil.isBlankOrStrNull(sid)) {
				throw new RuntimeException("SID Lost");
			}
			final CacheLoadThread task;
			// When a task is running for the session, the thread waiting in startBillTask is woken
			// and the calling thread parks, with the task recorded as the blocker.
			if ((task = (CacheLoadThread)BillViewerContainer.activeTasks.get(sessionId)) != null) {
				LockSupport.unpark((Thread)BillViewerContainer.taskThreads.get(sessionId));
				LockSupport.park(task);
			}
			System.out.println("UIOpt:" + uiOption);
			System.out.println("suspend.viewID:" + view.code);
			System.out.println("active.viewID:" + activeView.code);
		}
		else if ("UICloseOnly".equalsIgnoreCase(uiOption)) {
			if (view.parent != null) {
				final NodeRecord parentView = view.parent;
				bindSessionView(sid, parentView);
				final String sessionId = sid;
				if (StringUtil.isBlankOrStrNull(sid)) {
					throw new RuntimeException("SID Lost");
				}
				final CacheLoadThread task;
				if ((task = (CacheLoadThread)BillViewerContainer.activeTasks.get(sessionId)) != null) {
					final CacheLoadThread parentTask;
					if ((parentTask = task.parentTask) != null) {
						// With an unfinished parent task, the parent becomes this task's waiting
						// thread and the session's calling thread becomes the parent's waiting
						// thread. The calling thread is then suspended while the parent is still
						// unfinished.
						if (parentTask != null && !parentTask.finished) {
							task.waitingThread = parentTask;
							task.resume();
							parentTask.waitingThread = (Thread)BillViewerContainer.taskThreads.get(sessionId);
						}
						if (parentTask != null && !parentTask.finished) {
							((Thread)BillViewerContainer.taskThreads.get(sessionId)).suspend();
						}
					}
					else {
						// With no parent task, the task is resumed with the session's calling
						// thread as its waiting thread, and that thread is suspended if the task
						// has not finished.
						task.waitingThread = (Thread)BillViewerContainer.taskThreads.get(sessionId);
						task.resume();
						if (task != null && !task.finished) {
							((Thread)BillViewerContainer.taskThreads.get(sessionId)).suspend();
						}
					}
				}
				// The closed view is removed only after its parent has been bound as the session's
				// active view.
				BillViewerContainer.viewsById.remove(view.code);
				System.out.println("UIOpt:" + uiOption);
				System.out.println("resumed.viewID:" + parentView.code);
			}
		}
		else {
			System.out.println("DoSomeThing.viewID:" + view.code);
		}
	}
	
	public static void startBillTask(final NodeRecord view, final String uiOption, final String sid) {
		// Overwrites any earlier thread recorded for the session, so later handoffs target this
		// caller.
		BillViewerContainer.taskThreads.put(sid, Thread.currentThread());
		final CacheLoadThread task = new TaskRunner(view, uiOption, sid);
		if (BillViewerContainer.activeTasks.get(sid) != null) {
			// An existing task becomes the parent of the new one, forming a chain of nested tasks
			// per session.
			task.parentTask = (CacheLoadThread)BillViewerContainer.activeTasks.get(sid);
		}
		BillViewerContainer.activeTasks.put(sid, task);
		// The task is given the calling thread as the one it should wake.
		task.waitingThread = (Thread)BillViewerContainer.taskThreads.get(sid);
		task.start();
		// A wake that comes before the park is kept as the thread's permit, so it is not lost.
		if (!task.finished) {
			LockSupport.park(task);
		}
	}
	
	private static void bindSessionView(final String sid, final NodeRecord view) {
		// A view with a blank code gets a random UUID with '-' replaced by '_', for example
		// "123e4567-e89b-…" becomes "123e4567_e89b_…". It is stored under that code.
		if (StringUtil.isBlankOrNull(view.code)) {
			final NodeRecord newView = view;
			final String viewId = StringUtil.replaceAll(UUID.randomUUID().toString(), "-", "_");
			newView.code = viewId;
			putViewById(viewId, newView);
		}
		else {
			putViewById(view.code, view);
		}
		final NodeRecord boundView = view;
		final String sessionId = sid;
		// The view is already stored in viewsById before the session id is checked, so a blank sid
		// throws after registration.
		if (StringUtil.isBlankOrNull(sid)) {
			throw new BKError(12345, "WebBillViewerContainer", "SID lost");
		}
		synchronized (BillViewerContainer.sessionViews) {
			BillViewerContainer.sessionViews.put(sessionId, boundView);
		}
		System.out.println(">>>ActiveView.viewID: " + view.code);
	}
	
	/**
	 * Returns null when no view has been bound for the session.
	 */
	public static NodeRecord getActiveView(final String sid) {
		if (StringUtil.isBlankOrNull(sid)) {
			throw new BKError(12345, "WebBillViewerContainer", "SID lost");
		}
		synchronized (BillViewerContainer.sessionViews) {
			return (NodeRecord)BillViewerContainer.sessionViews.get(sid);
		}
	}
	
	/**
	 * A second put under the same id replaces the earlier view.
	 */
	public static void putViewById(final String viewId, final NodeRecord view) {
		if (StringUtil.isBlankOrNull(viewId)) {
			throw new BKError(12345, "WebBillViewerContainer", "viewID lost");
		}
		synchronized (BillViewerContainer.viewsById) {
			BillViewerContainer.viewsById.put(viewId, view);
		}
	}
	
	public static NodeRecord getViewById(final String viewId) {
		if (StringUtil.isBlankOrNull(viewId)) {
			throw new BKError(12345, "WebBillViewerContainer", "viewID lost");
		}
		synchronized (BillViewerContainer.viewsById) {
			return (NodeRecord)BillViewerContainer.viewsById.get(viewId);
		}
	}
	
	/**
	 * Used to decide whether a session's child view already exists before a new one is created.
	 */
	public static boolean hasView(final String viewId) {
		if (StringUtil.isBlankOrNull(viewId)) {
			throw new BKError(12345, "WebBillViewerContainer", "viewID lost");
		}
		synchronized (BillViewerContainer.viewsById) {
			return BillViewerContainer.viewsById.containsKey(viewId);
		}
	}
}
