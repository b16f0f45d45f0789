/*
 * Opens a TabPagePropertyDialog for the right-clicked tab. It looks up the right-clicked panel by
 * name in the host's form and runs the dialog through the host's command history.
 */
package unnamed;

import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BillFormOpenListener
    implements ActionListener
{

    BillFormOpenListener(BillMetaContext context)
    {
    	 host = context;
    }

    public final void actionPerformed(ActionEvent event)
    {
        PanelContainer panelContainer;
        IBillFormPanel panel;
        // The panel name comes from the static BillMetaContext.rightClickPanel. If no panel has
        // that name, the click does nothing.
        if((panel = (panelContainer = host.billForm.getPanelContainer()).getPanel(BillMetaContext.rightClickPanel.getPanelName())) != null)
        {
            // The cast assumes the named panel is a tab panel; any other panel type throws
            // ClassCastException.
            BillFormTabPanel tabPanel = (BillFormTabPanel)panel;
            TabPagePropertyDialog dialog = new TabPagePropertyDialog(host,tabPanel,host.rightClickTab);
            host.commandHistory.execute(dialog,host);
        }
    }

    private BillMetaContext host;
}
