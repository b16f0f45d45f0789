/*
 * Forwards selection changes of an EclipseTabbedPane to an ITabbedPaneListener as the selected
 * index. A change that leaves the selected index negative, meaning no tab is selected, is dropped
 * instead of being forwarded.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.ITabbedPaneListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class TabSelectionListener
    implements ChangeListener
{

    public TabSelectionListener(EclipseTabbedPane pane, ITabbedPaneListener paneListener)
    {
        tabbedPane = pane;
        listener = paneListener;
    }

    public final void stateChanged(ChangeEvent e)
    {
        // The selected index is read again for the call, so the listener receives the pane's
        // current selection.
        if(tabbedPane.getSelectedIndex() >= 0)
            listener.selectTab(tabbedPane, tabbedPane.getSelectedIndex());
    }

    private EclipseTabbedPane tabbedPane;
    private ITabbedPaneListener listener;
}
