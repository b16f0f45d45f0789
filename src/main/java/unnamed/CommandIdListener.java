package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 按钮状态变化，更新相应的类型.
 */
final class CommandIdListener implements ActionListener {

    /** The outer. */
    private ComponentToolBar outer;

    /**
     * Instantiates a new command id listener.
     *
     * @param outer the outer
     */
    CommandIdListener(final ComponentToolBar outer) {
        this.outer = outer;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(final ActionEvent e) {
        // The event source must be a CmdToggleButton or the cast fails.
        CmdToggleButton button = (CmdToggleButton) e.getSource();
        // 按钮状态
        int cmdId = button.getCmdID();
        // The owning tool bar's current type becomes the chosen menu command's id.
        this.outer.selectedType = cmdId;
    }
}
