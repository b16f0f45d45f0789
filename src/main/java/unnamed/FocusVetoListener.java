/*
 * Watches vetoable focus changes and never throws a veto, so focus moves normally. Only focusOwner
 * events queue work with this listener, and that work runs after the current event has finished.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;

import javax.swing.SwingUtilities;

/**
 * 焦点所有者变化时，在事件线程上延后处理。
 */
final class FocusVetoListener implements VetoableChangeListener {
    /**
     * 处理其的面板管理器对象。
     */
    final PerspectiveManager dockingPane;

    /**
     * 构造方法。
     * 
     * @param manager
     *            处理其的面板管理器对象。
     */
    FocusVetoListener(PerspectiveManager manager) {
        this.dockingPane = manager;
    }

    @Override
    public final void vetoableChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("focusOwner")) {
            SwingUtilities.invokeLater(new UndoRunnable(this));
        }

    }
}
