/*
 * Lets bill-form panels be used as tabs by passing each panel's Swing component, from toComponent,
 * to the matching method of the inherited tabbed pane. Lookups go the other way: a tab's component
 * is cast to a panel host, and the panel it holds is returned.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.IPanelHostImpl;
import com.vellelia.myerp.billform.panel.ITabPanel;
import com.vellelia.myerp.ui.override.JYIGOTabbedPane;

import javax.swing.Icon;

public final class BillFormTabPane extends JYIGOTabbedPane implements ITabPanel {

    @Override
    public final void setSelectedComponent(IBillFormPanel scrollPanel) {
        super.setSelectedComponent(scrollPanel.toComponent());
    }

    @Override
    public final void remove(IBillFormPanel scrollPanel) {
        super.remove(scrollPanel.toComponent());
    }

    @Override
    public final void add(String defaultLabel, IBillFormPanel scrollPanel) {
        super.add(defaultLabel, scrollPanel.toComponent());
    }

    @Override
    public final void insertTab(String defaultTitle, Icon defaultIcon, IBillFormPanel panel, String defaultTip, int index) {
        // The icon and tip arguments are ignored and null is passed for both, so tabs added here
        // show only their title.
        super.insertTab(defaultTitle, null, panel.toComponent(), null, index);
    }

	@Override
	public final int getPanelCount() {
		return this.getComponentCount();
	}

	@Override
	public final IBillFormPanel getPanelAt(int i) {
		// Precondition: the component at index i must be an IPanelHostImpl, or the cast throws
		// ClassCastException.
		IPanelHostImpl panelHost = (IPanelHostImpl) this.getComponentAt(i);
		return panelHost.getPanel();
	}
}
