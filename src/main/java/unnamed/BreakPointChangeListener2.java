/*
 * Forwards breakpoint change notifications to JavaDebugBridge, handling only Java source
 * breakpoints and ignoring every other config item. Adds, removes and clears go to static bridge
 * methods, and only re-syncing uses the bridge instance passed in.
 */
package unnamed;

import com.vellelia.myerp.debug.IBreakPointChangeListener;

final class BreakPointChangeListener2
        implements IBreakPointChangeListener {
    private JavaDebugBridge owner;

    BreakPointChangeListener2(JavaDebugBridge bridge) {
        owner = bridge;
    }

    @Override
    public final void addBreakPoint(AbstractConfigItem item) {
        if ((item instanceof JavaSourceBreakPoint))
            JavaDebugBridge.addBreakpointIfEnabled((JavaSourceBreakPoint) item);
    }

    @Override
    public final void removeBreakPoint(AbstractConfigItem item) {
        if ((item instanceof JavaSourceBreakPoint))
            JavaDebugBridge.removeBreakpoint((JavaSourceBreakPoint) item);
    }

    @Override
    public final void removeAll() {
        JavaDebugBridge.removeAllBreakpoints();
    }

    @Override
    public final void SkipAllBreakPointChanged(boolean skipAll) {
        // Turning skip-all on drops every breakpoint, and turning it off re-adds them by syncing
        // with the bridge.
        if (skipAll)
            JavaDebugBridge.removeAllBreakpoints();
        else
            owner.syncBreakpoints();
    }
}
