/*
 * Runnable that, when run, calls updateViewer(true) on the DebugThread given to its constructor,
 * for example when queued to another thread.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThread;

final class DebugThreadRunner implements Runnable {
    DebugThreadRunner(DebugSourceListener listener, DebugThread thread) {
        this.debugThread = thread;
    }

    @Override
    public final void run() {
        this.debugThread.updateViewer(true);
    }

    private DebugThread debugThread;
}
