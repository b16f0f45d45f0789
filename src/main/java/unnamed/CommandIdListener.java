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
     * @param arg0 the arg0
     */
    CommandIdListener(final ComponentToolBar arg0) {
        this.outer = arg0;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(final ActionEvent arg0) {
        // The event source must be a CmdToggleButton or the cast fails.
        CmdToggleButton popupmenudata = (CmdToggleButton) arg0.getSource();
        // 按钮状态
        int cmdId = popupmenudata.getCmdID();
        // The owning tool bar's current type becomes the chosen menu command's id.
        this.outer.selectedType = cmdId;
    }
}
