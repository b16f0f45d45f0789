/*
 * Action listener that selects one tab index on an EclipseTabbedPaneUI when fired; both the pane
 * and the index are fixed at construction.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.EclipseTabbedPaneUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class TabSelectListener implements ActionListener
{
	private int tabIndex;
	private EclipseTabbedPaneUI tabbedPane;

	public TabSelectListener(EclipseTabbedPaneUI tabbedPane, int tabIndex)
	{
		this.tabbedPane = tabbedPane;
		this.tabIndex = tabIndex;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// The index is passed as stored, with no range check here.
		tabbedPane.selectTab(tabIndex);
	}
}
