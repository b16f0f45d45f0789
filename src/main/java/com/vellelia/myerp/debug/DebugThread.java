/*
 * Tracks one debugged Java thread: its stack of expression evaluaters, its stack of trace nodes,
 * and the step state set by trace nodes. pushTrace lines the trace stack up with the new node's
 * Java stack trace, popping nodes that no longer match and inserting JavaDebugFrame nodes for
 * frames of indexed classes, and listeners are told of each push and pop. suspendThread blocks the
 * caller on the Java thread's monitor, and notifyUpdate starts the UI update and unlocks the
 * viewer.
 */
package com.vellelia.myerp.debug;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.exp.debug.ExpEvaluaterDebug;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.util.ArrayList;
import java.util.Stack;

import javax.swing.SwingUtilities;

import unnamed.BillBlurLayer;
import unnamed.BillDialogBase;
import unnamed.BillViewerRegistry;
import unnamed.ClassIndex;
import unnamed.DebugThreadJoinNotifier;
import unnamed.DebugThreadNotifier;
import unnamed.DebugThreadResumer;
import unnamed.DebugTraceNode;
import unnamed.JavaDebugFrame;
import unnamed.StepController;

/**
 * 调试线程：被调试的java线程及其表达式求值引擎栈和调试跟踪栈
 */
public class DebugThread {

	/**
	 * 所属java线程
	 */
	public final Thread thread;

	/**
	 * Billviewer UI对象
	 */
	public IBillViewer billViewer;

	/**
	 * 当前执行的表达式求值引擎栈
	 */
	public Stack evaluaterStack = new Stack();

	/**
	 * 调试跟踪栈，入栈出栈时通知调试线程监听器
	 */
	public Stack traceStack = new Stack();

	public StepController debugState = new StepController();

	public DebugThread parentThread = null;

	/**
	 * Both arguments are ignored, so thread and billViewer stay null and getName returns the name
	 * field.
	 */
	public DebugThread(Thread javaThread) {
		this.thread = null;
		this.billViewer = null;

		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
	}

	public DebugThread(Thread javaThread, IBillViewer viewer) {
		this.thread = javaThread;
		this.billViewer = viewer;
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
	}

	public void pushTrace(DebugTraceNode traceNode) {
		StackTraceElement[] leftStackTrace = traceNode.stackTrace;

		// 根据stackTrace判断是否需要push java的trace node，去掉第一个元素
		if (leftStackTrace.length > 1) {
			StackTraceElement[] stackTrace = new StackTraceElement[leftStackTrace.length - 1];
			System.arraycopy(leftStackTrace, 1, stackTrace, 0, leftStackTrace.length - 1);
			int traceCount = this.traceStack.size();
			int i = 0;
			// The trimmed copy is compared with existing nodes starting from the bottom of the
			// stack, and i ends at the first node that does not match.
			for (i = 0; i < traceCount; i++) {
				// 逐一比较 stack trace，找到最长的相同的stack trace
				DebugTraceNode existTraceNode = this.getTraceNode(i);
				if (!existTraceNode.matchesStackTrace(stackTrace)) {
					break;
				}
			}
			// Pops every node above the matching prefix; each pop notifies listeners with a null
			// stack trace string.
			while (i < traceCount) {
				// 应该删除的trace node
				this.popTrace(null);
				i++;
			}
			StackTraceElement[] exclStackTrace = null;
			DebugTraceNode existTraceNode = this.peekTrace();
			if (existTraceNode != null) {
				exclStackTrace = existTraceNode.stackTrace;
			}
			// 为已登记类的新栈帧补充java trace node
			try {
				// ind counts the frames beyond those of the current top node. For example, 10
				// frames over a top node with 7 give ind 3, so j runs 2, 1, 0: outer frames are
				// pushed first, each with the trace from j to the end (8, 9, then 10 frames).
				int ind = stackTrace.length - (exclStackTrace == null ? 0 : exclStackTrace.length);
				int indLeft = ind - 1;
				for (int j = indLeft; j >= 0; j--) {
					StackTraceElement el = stackTrace[j];
					String className = el.getClassName();
					if (ClassIndex.instance.hasClass(className)) {
						StackTraceElement[] partialStackTrace = new StackTraceElement[stackTrace.length - j];
						System.arraycopy(stackTrace, j, partialStackTrace, 0, stackTrace.length - j);
						this.traceStack.push(new JavaDebugFrame(this, partialStackTrace));
					}
				}
			} catch (Throwable ex) {
				// A failure here is logged, and the node is still pushed.
				DebugUtil.error(ex);
			}
		}
		this.traceStack.push(traceNode);
		for (IDebugThreadListener listener : (ArrayList<IDebugThreadListener>) DebugThreadManager.instance
				.getDebugThreadListeners()) {
			listener.pushTrace(this, traceNode);
		}
	}

	public void popTrace(String stackTrace) {
		// Stack.pop throws EmptyStackException on an empty stack.
		DebugTraceNode traceNode = (DebugTraceNode) this.traceStack.pop();
		for (IDebugThreadListener listener : (ArrayList<IDebugThreadListener>) DebugThreadManager.instance
				.getDebugThreadListeners()) {
			listener.popTrace(this, stackTrace, traceNode);
		}
	}

	public final DebugTraceNode getTraceNode(int index) {
		// An index outside the stack gives null instead of an exception.
		try {
			return (DebugTraceNode) this.traceStack.get(index);
		} catch (ArrayIndexOutOfBoundsException ex) {
			return null;
		}
	}

	public final DebugTraceNode peekTrace() {
		if (this.traceStack.isEmpty()) {
			return null;
		} else {
			return (DebugTraceNode) this.traceStack.peek();
		}
	}

	/**
	 * Lookup order is the top of evaluaterStack; else the newest StringTraceNode whose viewer is
	 * an MBillContext, with errors skipped; else the bill viewer's UI evaluater; else null.
	 */
	public final ExpEvaluaterDebug getCurrentEvaluater() {
		if (!this.evaluaterStack.isEmpty()) {
			return (ExpEvaluaterDebug) this.evaluaterStack.peek();
		} else {
			if (this.traceStack != null) {
				for (int i = this.traceStack.size() - 1; i >= 0; i--) {
					DebugTraceNode node = (DebugTraceNode) this.traceStack.get(i);
					if (node != null && node instanceof StringTraceNode) {
						StringTraceNode me = (StringTraceNode) node;
						if (me.viewer instanceof MBillContext) {
							try {
								return (ExpEvaluaterDebug) ((MBillContext) me.viewer).getMidExp();
							} catch (Throwable ex) {
							}
						}
					}
				}
			}
			if (billViewer != null) {
				return (ExpEvaluaterDebug) ((BillViewer) billViewer).getUIExp();
			}
		}
		return null;
	}

	public ExpEvaluaterDebug popDebugingEvaluater() {
		return (ExpEvaluaterDebug) this.evaluaterStack.pop();
	}

	public ExpEvaluaterDebug pushDebugingEvaluater(ExpEvaluaterDebug evaluater) {
		return (ExpEvaluaterDebug) this.evaluaterStack.push(evaluater);
	}

	public final String getName() {
		if (this.thread != null) {
			return this.thread.getName();
		} else {
			return name;
		}
	}

	String name;

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * 暂停直到唤醒
	 */
	public void suspendThread() {
		// Queues DebugThreadResumer on the dispatch thread and refreshes the UI before blocking.
		DesignerUtil.runInDispatchThread(new DebugThreadResumer(this));
		// reset debug state
		this.debugState.reset();
		try {
			DesignerUtil.refreshAll();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		Thread toSuspend = this.thread;
		// wait requires holding the thread object's monitor, and the caller stays blocked until
		// something notifies on that object. An interrupt only prints its trace and returns.
		synchronized (toSuspend) {
			try {
				toSuspend.wait();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 通知界面更新，并解除viewer的锁定
	 */
	public final void notifyUpdate() {
		// Outside a debug thread the notifier is queued on the Swing event thread; inside one, a
		// new thread runs DebugThreadJoinNotifier with the current thread. Either way the viewer
		// is unlocked afterwards.
		if (!DebugThreadManager.instance.isInDebugThread()) {
			javax.swing.SwingUtilities.invokeLater(new DebugThreadNotifier(this));
		} else {
			Thread worker = Thread.currentThread();
			final Thread finalWorker = worker;
			Thread unlocker = new Thread(new DebugThreadJoinNotifier(this, finalWorker));
			unlocker.start();
		}
		updateViewer(false);
	}

	/**
	 * 设置viewer的锁定状态
	 */
	public final void updateViewer(boolean locked) {
		if (billViewer == null) {
			return;
		}
		try {
			// Locks or unlocks the blur layer of the dialog showing this viewer; a missing dialog
			// or layer is skipped, and errors are printed.
			BillDialogBase dialog = BillViewerRegistry.instance.findViewer(billViewer);
			if (dialog != null) {
				BillBlurLayer blurlayer = dialog.getBlurLayer();
				if (blurlayer != null) {
					blurlayer.setLocked(locked);
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

}
