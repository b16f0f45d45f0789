/*
 * Tracks the designer's debug threads in one shared list and runs RunnableThrow and
 * RunnableNoThrow jobs so that their work is traced. In new-designer mode, a job started on the
 * event dispatch thread or the main thread goes to a fresh high-priority thread, where the job's
 * own run method registers and unregisters its DebugThread. On any other thread, the job runs
 * inline between a push and a pop of a StringTraceNode on the caller's DebugThread. Listeners hear
 * of every DebugThread added to or removed from the list, and syncTraceNodes and
 * clearInjectedTraces keep a thread's trace stack in step with the frames reported for it by
 * ThreadReferenceWrap.
 */
package com.vellelia.myerp.debug;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.exp.debug.BreakPoints;
import com.vellelia.myerp.uicontroldesign.debug.pub.ThreadReferenceWrap;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.BillViewerRegistry;
import unnamed.ClassIndex;
import unnamed.DebugThreadExceptionHandler;
import unnamed.DebugTraceNode;
import unnamed.JavaDebugBridge;
import unnamed.JavaDebugFrame;
import unnamed.ThreadExceptionHandler;
import unnamed.VariablePanel;

/**
 * 调试线程管理器
 *
 */
public class DebugThreadManager {

	/**
	 * Single shared instance; the constructor is private, so every caller reaches the same threads
	 * and listeners.
	 */
	public static DebugThreadManager instance = new DebugThreadManager();

	/**
	 * DebugThread entries; every read or write of this list in this class synchronizes on it.
	 */
	private ArrayList debugThreads = new ArrayList();
	private ArrayList threadListeners = new ArrayList();

	/**
	 * Maps a class-and-method key to the DebugThread given to registerMethodThread; writes
	 * synchronize on the map.
	 */
	private HashMap threadsByMethod = new HashMap();

	private DebugThreadManager() {
	}

	/**
	 * Traces rt only in new-designer mode and only when rt has no viewer or its viewer is still
	 * registered; otherwise runThrows is simply called on the caller. On the dispatch or main
	 * thread this returns as soon as the new thread starts, so errors from the job never reach
	 * this caller.
	 */
	public void runInDebugThread(final RunnableThrow rt) throws Throwable {
		IBillViewer uiObject = rt.uiObject;
		// A null viewer counts as valid; a non-null one must still be found in the
		// BillViewerRegistry.
		boolean validUI = uiObject == null || BillViewerRegistry.instance.findViewer(uiObject) != null;

		if (DataConstant.isNewDesigner && validUI) {
			if (EventQueue.isDispatchThread() || Thread.currentThread().getName().equals("main")) {
				// Thread names come from newMapName: __MAP_1, __MAP_2 and so on.
				Thread thread = new Thread(rt, newMapName());

				thread.setPriority(Thread.MAX_PRIORITY);
				thread.setUncaughtExceptionHandler(new ThreadExceptionHandler(this));

				thread.start();
			} else {

				// On any other thread the caller's DebugThread, if it has one, carries a trace
				// node for this job only for the length of the call.
				DebugThread thread = getDebugThread();

				if (thread != null) {

					// The stack trace of a new exception records where this call was made from.
					StringTraceNode node = new StringTraceNode(thread, rt.getTraceInfo(), uiObject, new RuntimeException().getStackTrace());

					thread.pushTrace(node);
				}

				try {
					if (uiObject == null) {
						rt.runThrows();
					} else {
						// Jobs on the same viewer object run one at a time here, because each one
						// holds the viewer's monitor.
						synchronized (uiObject) {
							rt.runThrows();
						}
					}
				} catch (Throwable e) {
					// The node is popped before rethrowing, so a failed job leaves no stale trace
					// node; the success path pops below.
					if (thread != null) {
						thread.popTrace(null);
					}

					throw e;
				}

				if (thread != null) {
					thread.popTrace(null);
				}
			}
		} else {
			rt.runThrows();
		}

	}

	/**
	 * Works like runInDebugThread for RunnableThrow, with two differences. If inWpThread is false,
	 * or the registry lookup throws, runNoThrows is called plainly on the caller. The inline path
	 * pops its node in finally, so the node goes whether or not runNoThrows throws.
	 */
	final public void runNoThrowInDebugThread(final RunnableNoThrow rnt, boolean inWpThread) {
		IBillViewer uiObject = rnt.uiObject;
		boolean validUI = false;
		try {
			validUI = uiObject == null || BillViewerRegistry.instance.findViewer(uiObject) != null;
		} catch (Throwable e) {
		}

		if (DataConstant.isNewDesigner && validUI && inWpThread) {
			if (EventQueue.isDispatchThread() || Thread.currentThread().getName().equals("main")) {
				Thread thread = new Thread(rnt, newMapName());

				thread.setPriority(Thread.MAX_PRIORITY);
				thread.setUncaughtExceptionHandler(new DebugThreadExceptionHandler(this));

				thread.start();
			} else {

				DebugThread thread = getDebugThread();

				StringTraceNode node = new StringTraceNode(thread, rnt.getTraceInfo(), uiObject, new RuntimeException().getStackTrace());

				if (thread != null) {
					thread.pushTrace(node);
				}
				try {
					if (uiObject == null) {
						rnt.runNoThrows();
					} else {
						synchronized (uiObject) {
							rnt.runNoThrows();
						}
					}
				} finally {
					if (thread != null) {
						thread.popTrace(null);
					}
				}
			}
		} else {
			rnt.runNoThrows();
		}
	}

	/**
	 * Always allows the worker-thread or inline-tracing paths, because inWpThread is true.
	 */
	public void runInDebugThread(final RunnableNoThrow rnt) {
		runNoThrowInDebugThread(rnt, true);
	}

	/**
	 * 停止与该界面对象关联的调试线程
	 * 
	 * @param uiObject
	 */
	final public void terminateThreadsOf(Object uiObject) {

		if (uiObject == null) {
			return;
		}

		// Matches are collected under the lock first, so interrupting and resuming happen without
		// holding debugThreads. A thread matches by reference equality with billViewer, not by
		// equals.
		List debugThreadsToTerminate = new ArrayList();

		synchronized (debugThreads) {
			for (DebugThread thread : (ArrayList<DebugThread>) debugThreads) {
				if (thread.billViewer == uiObject) {
					debugThreadsToTerminate.add(thread);
				}
			}
		}

		if (debugThreadsToTerminate.size() > 0) {
			// While skipAll is set and all breakpoints are removed, the released threads meet no
			// breakpoint. If skipAll was already true, nothing is changed here and nothing is
			// restored afterwards.
			boolean oldSkipAll = BreakPoints.getInstance().skipAll;
			if (!oldSkipAll) {
				BreakPoints.getInstance().skipAll = true;
				JavaDebugBridge.removeAllBreakpoints();
			}

			for (final DebugThread debugThread : (List<DebugThread>) debugThreadsToTerminate) {

				// Each thread is interrupted, resumed by name through ThreadReferenceWrap, and
				// then has updateViewer called with false.
				debugThread.thread.interrupt();
				ThreadReferenceWrap.resumeThread(debugThread.thread.getName());

				debugThread.updateViewer(false);
			}

			if (!oldSkipAll) {
				BreakPoints.getInstance().skipAll = false;
				JavaDebugBridge.instance.syncBreakpoints();
			}
		}

		// Removal and listener notification come only after every matched thread has been
		// released. The variable panel is cleared even when no thread matched.
		for (DebugThread debugThread : (List<DebugThread>) debugThreadsToTerminate) {
			synchronized (debugThreads) {
				debugThreads.remove(debugThread);
			}

			for (IDebugThreadListener listener : (ArrayList<IDebugThreadListener>) threadListeners) {
				listener.removeDebugThread(debugThread);
			}
		}

		VariablePanel.getOrCreateInstance().clear();
	}

	/**
	 * Called from RunnableNoThrow.run once the DebugThread holds its first trace node.
	 */
	public void registerDebugThread(Thread thread, DebugThread debugThread) {
		addDebugThread(debugThread);
	}

	private void addDebugThread(DebugThread debugThread) {
		synchronized (debugThreads) {
			debugThreads.add(debugThread);
		}

		// Listeners are notified outside the debugThreads lock, in the order they were added.
		for (IDebugThreadListener listener : (ArrayList<IDebugThreadListener>) threadListeners) {
			listener.addDebugThread(debugThread);
		}
	}

	/**
	 * A thread that was never registered is ignored.
	 */
	public void unregisterDebugThread(Thread thread) {
		DebugThread dt = findDebugThreadOf(thread);
		if (dt == null) {
			return;
		}

		removeDebugThread(dt);
	}

	private void removeDebugThread(DebugThread debugThread) {
		synchronized (debugThreads) {
			debugThreads.remove(debugThread);
		}

		for (IDebugThreadListener listener : (ArrayList<IDebugThreadListener>) threadListeners) {
			listener.removeDebugThread(debugThread);
		}

		VariablePanel.getOrCreateInstance().clear();
	}

	public DebugThread getDebugThread() {
		return findDebugThreadOf(Thread.currentThread());
	}

	/**
	 * Matches by Thread identity and returns the first match, or null.
	 */
	private DebugThread findDebugThreadOf(Thread thread) {
		synchronized (debugThreads) {
			for (DebugThread debugThread : (ArrayList<DebugThread>) debugThreads) {
				if (debugThread.thread == thread) {
					return debugThread;
				}
			}
		}
		return null;
	}

	final public Iterator threadIterator() {
		synchronized (debugThreads) {
			// The iterator walks a copy, so callers can iterate without holding the lock while
			// threads are added or removed.
			return new ArrayList(debugThreads).iterator();
		}
	}

	public boolean isInDebugThread() {
		return getDebugThread() != null;
	}

	final public void addDebugThreadListener(IDebugThreadListener listener) {
		// Duplicates, as judged by equals, are skipped.
		if (!this.threadListeners.contains(listener)) {
			this.threadListeners.add(listener);
		}
	}

	/**
	 * Returns the live list itself, not a copy.
	 */
	final public ArrayList getDebugThreadListeners() {
		return threadListeners;
	}

	/**
	 * If the current thread has no DebugThread, the node is built and then dropped.
	 */
	public void pushTrace(String title, Object debugObject, StackTraceElement[] traceElems) {
		DebugThread dt = getDebugThread();
		StringTraceNode node = new StringTraceNode(dt, title, debugObject, traceElems);

		dt = getDebugThread();
		if (dt != null) {
			dt.pushTrace(node);
		}
	}

	public void popTrace() {
		DebugThread dt = getDebugThread();
		if (dt != null) {
			dt.popTrace(null);
		}
	}

	/**
	 * 跟进持类名和方法名，在代码中生成一一隐射，放入hashMap中
	 * 
	 * @param midClassName
	 * @param midMethodName
	 * @param d
	 */
	final public void registerMethodThread(MidClassName midClassName, MidMethodName midMethodName, DebugThread d) {
		// In old-designer mode nothing is recorded; a later call with the same class and method
		// replaces the earlier thread.
		if (!DataConstant.isNewDesigner) {
			return;
		}

		synchronized (threadsByMethod) {
			threadsByMethod.put(midClassName.content + '_' + midMethodName.content, d);
		}
	}

	private static int mapCounter = 0;

	private static String newMapName() {
		// Pre-increment, so the first name is __MAP_1.
		return "__MAP_" + (++mapCounter);
	}

	/**
	 * Compares the debugger thread's name with each DebugThread's name and returns the first
	 * match, or null.
	 */
	final public DebugThread findDebugThreadByName(ThreadReferenceWrap tr) {
		DebugThread debugThread = null;
		synchronized (debugThreads) {
			for (DebugThread dt : (ArrayList<DebugThread>) debugThreads) {
				if (tr.name().equals(dt.getName())) {
					debugThread = dt;
					break;
				}
			}
		}
		return debugThread;
	}

	final public void syncTraceNodes(ThreadReferenceWrap tr) {

		// A thread with no matching name gets a new DebugThread with no Java thread, registered
		// under the debugger's name.
		DebugThread debugThread = findDebugThreadByName(tr);

		if (debugThread == null) {
			debugThread = new DebugThread(null);
			debugThread.name = tr.name();
			addDebugThread(debugThread);
		}

		StackTraceElement[] currentTraceElements = tr.getStackTraceElements();
		// sync class+method...
		int t = 0;
		// u is fixed before popping. From the first node that no longer matches the current stack,
		// popTrace is called once for each remaining index up to u - 1, and then the scan stops.
		int u = debugThread.traceStack.size();
		for (; t < u; t++) {
			if (!debugThread.getTraceNode(t).matchesStackTrace(currentTraceElements)) {
				for (; t < u; t++) {
					debugThread.popTrace(null);
				}

				break;
			}
		}

		// append traces
		DebugTraceNode topNode = debugThread.peekTrace();

		StackTraceElement[] topTraceElements = null;
		if (topNode != null) {
			topTraceElements = topNode.stackTrace;
		}

		// Only elements beyond the length of the top node's trace are new. For example, 10 current
		// elements and a top trace of 6 start i at 3, and i runs down to 0, so the element at 3 is
		// pushed before the one at 2. For i = 3 the frame gets the 7-element suffix from i to the
		// end and source node index 10 - 3 - 1 = 6.
		for (int i = currentTraceElements.length - (topTraceElements == null ? 0 : topTraceElements.length) - 1; i >= 0; --i) {

			if (currentTraceElements[i] != null) {

				String className = currentTraceElements[i].getClassName();
				// Elements whose class is unknown to ClassIndex get no frame.
				if (ClassIndex.instance.hasClass(className)) {

					StackTraceElement[] traceElems = new StackTraceElement[currentTraceElements.length - i];
					System.arraycopy(currentTraceElements, i, traceElems, 0, currentTraceElements.length - i);

					JavaDebugFrame frame = new JavaDebugFrame(debugThread, tr.getSourceTraceNode(currentTraceElements.length - i - 1), traceElems);

					debugThread.pushTrace(frame);
				}
			}
		}
	}

	/**
	 * Pops JavaDebugFrame nodes from the top until a node of another kind is reached, so the
	 * string nodes stay. A thread whose stack ends up empty is removed from the list, and
	 * listeners are told.
	 */
	final public void clearInjectedTraces(ThreadReferenceWrap tr) {

		DebugThread debugThread = findDebugThreadByName(tr);

		if (debugThread == null) {
			return;
		}

		for (int i = debugThread.traceStack.size() - 1; i >= 0; i--) {
			if (debugThread.getTraceNode(i) instanceof JavaDebugFrame) {
				debugThread.popTrace(null);
			} else {
				break;
			}
		}

		if (debugThread.traceStack.size() == 0) {
			removeDebugThread(debugThread);
		}
	}

	/**
	 * IContext objects added through addContext; getContextIterator walks this set directly, not a
	 * copy.
	 */
	private Set contexts = new HashSet();

	final public void addContext(IContext ctx) {
		contexts.add(ctx);
	}

	final public void removeContext(IContext ctx) {
		contexts.remove(ctx);
	}

	final public Iterator getContextIterator() {
		return contexts.iterator();
	}

}
