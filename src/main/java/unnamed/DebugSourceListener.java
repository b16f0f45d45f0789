/*
 * Reacts to Java source debugger events by updating the designer UI. On a breakpoint hit it
 * refreshes the designer, syncs the thread's trace nodes, queues a DebugThreadRunner on the
 * dispatch thread and opens the source pane at the hit line. On resume it clears that state again.
 * It also reloads every registered bill dialog when class redefinition fails, and it reports
 * whether a live instance of a class was loaded by a loader carrying a given tag.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.dev.URLClassLoaderWithTag;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.debug.pub.IJavaSourceDebugListener;
import com.vellelia.myerp.uicontroldesign.debug.pub.JavaSourceTrace;
import com.vellelia.myerp.uicontroldesign.debug.pub.ThreadReferenceWrap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

final class DebugSourceListener
        implements IJavaSourceDebugListener {
    private JavaDebugBridge owner;

    DebugSourceListener(JavaDebugBridge bridge) {
        owner = bridge;
    }

    /**
     * Starting a trace pushes the current breakpoints to the debugger through the bridge.
     */
    public final void startTrac() {
        owner.syncBreakpoints();
    }

    public final void breakpoint(ThreadReferenceWrap wrap) {
        // A refresh failure is printed and swallowed, so the trace nodes and the source line still
        // update.
        try {
            DesignerUtil.refreshAll();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        DebugThreadManager.instance.syncTraceNodes(wrap);
        DebugThread debugThread = DebugThreadManager.instance.findDebugThreadByName(wrap);
        // Only the thread view update is queued on the dispatch thread; the source pane below is
        // opened from the calling thread.
        DesignerUtil.runInDispatchThread(new DebugThreadRunner(this, debugThread));
        JavaSourceTrace[] traces = wrap.getSourceTraceNode();
        if (traces.length > 0) {
            // show the innermost frame's source at the line that was hit
            JavaSourceTrace trace = traces[(traces.length - 1)];
            SourceFileInfo sourceFile = ClassIndex.instance.findClass(trace.getClassName());
            try {
                PerspectiveManager.instance.openFormPane(sourceFile, true, true).setDebuggerLine(trace.getLineNumber() - 1);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public final void run(ThreadReferenceWrap wrap) {
        DebugThread debugThread;
        if ((debugThread = DebugThreadManager.instance.findDebugThreadByName(wrap)) != null)
            debugThread.updateViewer(false);
        // The injected traces and the editor's debugger line marker are cleared even when no debug
        // thread was found for this reference.
        DebugThreadManager.instance.clearInjectedTraces(wrap);
        SourceFileEditorTab.clearDebuggerLine();
    }

    public final void redefineClassFailed(List classes) {
        // The list of failed classes is not consulted. Every registered viewer is reloaded, and
        // each failure is caught separately so the remaining dialogs still reload.
        Iterator viewers = BillViewerRegistry.instance.getViewers().iterator();
        while (viewers.hasNext()) {
            BillDialogBase dialog = (BillDialogBase) viewers.next();
            try {
                dialog.reload();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the open dialogs' dynamic class instances first, then the custom actions of each
     * context from the debug thread manager, and returns true at the first match.
     */
    public final boolean hasClassTypeInstance(String className, String tag) {
        Iterator viewers = BillViewerRegistry.instance.getViewers().iterator();
        while (viewers.hasNext()) {
            BillDialogBase dialog = (BillDialogBase) viewers.next();
            BillViewer billViewer;
            if (dialog.getBlurLayer() != null && (billViewer = dialog.getBlurLayer().billViewer) != null
                    && isTaggedInstance(billViewer.dynamicClsInstance, className, tag))
                return true;
        }
        Iterator contexts = DebugThreadManager.instance.getContextIterator();
        while (contexts.hasNext()) {
            MBillContext context = (MBillContext) contexts.next();
            if (isTaggedInstance(context.customActions, className, tag))
                return true;
        }
        return false;
    }

    private static boolean isTaggedInstance(HashMap instances, String className, String tag) {
        if (instances == null)
            return false;
        Object instance = instances.get(className);
        ClassLoader classLoader;
        // An instance whose class loader is not a URLClassLoaderWithTag never matches, whatever
        // its class name.
        if ((instance != null) && ((classLoader = instance.getClass().getClassLoader()) instanceof URLClassLoaderWithTag))
            return ((URLClassLoaderWithTag) classLoader).tag.equals(tag);
        return false;
    }
}
