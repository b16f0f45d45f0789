/*
 * A scroll pane that stores the bill-form panel given to its constructor and returns it from
 * getPanel, so callers can reach the panel through its host.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.IPanelHostImpl;
import com.vellelia.myerp.ui.override.JYIGOScrollPane;

public final class BillFormScrollPane extends JYIGOScrollPane implements IPanelHostImpl
{

    public BillFormScrollPane(IBillFormPanel panel)
    {
        this.panel = null;
        this.panel = panel;
    }

    public IBillFormPanel getPanel()
    {
        return panel;
    }

    private IBillFormPanel panel;
}
