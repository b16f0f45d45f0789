/*
 * Classifies threads by name prefix: "http-8080-1" counts as both a debug and a mid debug thread,
 * while "__MAP_1" counts only as a debug thread.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.debug.pub.IThreadInfoProvider;

final class DebugThreadFilter implements IThreadInfoProvider {
    DebugThreadFilter(JavaDebugBridge bridge) {
    }

    public final boolean isDebugThread(String threadName) {
        return (threadName.startsWith("__MAP_")) || (threadName.startsWith("http-"));
    }

    public final boolean isMidDebugThread(String threadName) {
        return threadName.startsWith("http-");
    }
}
