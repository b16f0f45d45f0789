/*
 * Connects the program's breakpoint list to the Java debug manager. Loading the class creates the
 * single instance, whose constructor registers four callbacks: three with the debug manager and
 * one on the breakpoint list. Those hooks therefore exist as soon as any static method here is
 * first used. The static methods forward to the manager; the breakpoint ones first resolve a class
 * name and drop requests that cannot be placed.
 */
package unnamed;

import com.vellelia.myerp.dev.URLClassLoaderWithTag;
import com.vellelia.myerp.exp.debug.BreakPoints;
import com.vellelia.myerp.uicontroldesign.debug.pub.ClassLineRange;
import com.vellelia.myerp.uicontroldesign.debug.pub.JavaDebugManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JavaDebugBridge {
    public static JavaDebugBridge instance;

    static  {
        JavaDebugBridge.instance = new JavaDebugBridge();
    }

    private JavaDebugBridge() {
        super();
        // The callbacks get this instance directly, because the static field is assigned only
        // after the constructor returns.
        JavaDebugManager.instance.setJavaSourceDebugListener(new DebugSourceListener(this));
        JavaDebugManager.instance.setSourceClassProvider(new SourceClassProvider(this));
        JavaDebugManager.instance.setThreadInfoProvider(new DebugThreadFilter(this));
        BreakPoints.getInstance().addChangeListener(new BreakPointChangeListener2(this));
    }

    public static void startTrace() {
        JavaDebugManager.instance.startTrac();
    }

    public static void hotReplaceCode(List list) {
        JavaDebugManager.instance.doHotCodeReplace(list);
    }

    /**
     * The manager is told the loader's tag, not the loader, so only tagged loaders can be expired;
     * null or any other loader is ignored without error.
     */
    public static void expireClassLoader(ClassLoader classLoader) {
        if(classLoader == null) {
            return;
        }

        if(!(classLoader instanceof URLClassLoaderWithTag)) {
            return;
        }

        JavaDebugManager.instance.markClassLoaderExpired(URLClassLoaderWithTag.class.cast(classLoader).tag);
    }

    /**
     * Nothing is added when the breakpoint is disabled, when the global skip-all flag is on, or
     * when no class name can be found for it.
     */
    public static void addBreakpointIfEnabled(JavaSourceBreakPoint javaSourceBreakPoint) {
        if(!(((AbstractConfigItem) javaSourceBreakPoint).enabled)) {
            return;
        }

        if(BreakPoints.getInstance().skipAll) {
            return;
        }

        String className = javaSourceBreakPoint.findClassName();
        if(className == null) {
            return;
        }

        JavaDebugManager.instance.addBreakpoint(className, javaSourceBreakPoint.lineNumber);
    }

    /**
     * Unlike adding, removal ignores the enabled and skip-all flags, so a disabled breakpoint is
     * still removed from the manager.
     */
    public static void removeBreakpoint(JavaSourceBreakPoint javaSourceBreakPoint) {
        String className = javaSourceBreakPoint.findClassName();
        if(className == null) {
            return;
        }

        JavaDebugManager.instance.removeBreakpoint(className, javaSourceBreakPoint.lineNumber);
    }

    public static void removeAllBreakpoints() {
        JavaDebugManager.instance.removeAllBreakpoint();
    }

    /**
     * Re-sends every enabled Java source breakpoint in the shared list to the manager and passes
     * over other item types. The list must be an ArrayList, or the cast throws ClassCastException.
     */
    public final void syncBreakpoints() {
        if(BreakPoints.getInstance().skipAll) {
            return;
        }

        Iterator<AbstractConfigItem> iter = ((ArrayList<AbstractConfigItem>) BreakPoints.getInstance().breakPoints).iterator();
        while (iter.hasNext()) {
            AbstractConfigItem item = iter.next();
            if (item instanceof JavaSourceBreakPoint) {
                this.addBreakpointIfEnabled((JavaSourceBreakPoint) item);
            }
        }
    }

    public static Object invokeInJavaFrame(ClassLoader clazz, Method method, Object obj, Object[] params, boolean the) {
        return JavaDebugManager.instance.invokeInJavaFrame(clazz, method, obj, params, the);
    }

    public static ClassLineRange[] getClassLineRanges(String className) {
        return JavaDebugManager.instance.getClassLineRange(className);
    }

    public static void clearClassBreakpoints() {
        JavaDebugManager.instance.clearClassBreakPoint();
    }
}
