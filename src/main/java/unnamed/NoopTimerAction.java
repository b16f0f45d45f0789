/*
 * Timer action whose doAction does nothing when the timer fires it.
 */
package unnamed;

import com.vellelia.myerp.common.time.ITimerAction;

/**
 * @注释 空定时器动作
 */
final class NoopTimerAction implements ITimerAction {

    private boolean active = false;

    public NoopTimerAction(int interval) {
    }

    @Override
    public final void doAction() {
    }
}
