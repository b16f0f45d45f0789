/*
 * Dissolves the tab panel (type 3) that directly contains a type-0 panel, putting that panel's
 * wrapper where the tab panel was. The other tabs are kept so undoCmd can rebuild a tab panel
 * around them. doCmd records the tab panel's name, title, every tab and the wrapper's index.
 * undoCmd relies on that state, so it must follow a doCmd that returned true.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;

/**
 * 撤销选定面板所在的页签分组，只保留该面板
 */
public final class TabGroupCmd implements IBaseCmd
{
    private BillForm form;
    private String panelKey;
    private String panelName;
    private String panelTitle;
    /**
     * Tabs in their original order. The wrapper's slot holds null until undoCmd fills it with the
     * current wrapper.
     */
    private IBillFormPanel[] savedPanels;
    private int wrapperIndex;

    public TabGroupCmd(final BillForm form, final String key) {
        this.form = null;
        this.panelKey = null;
        this.panelName = null;
        this.panelTitle = null;
        this.savedPanels = null;
        this.wrapperIndex = -1;
        this.form = form;
        this.panelKey = key;
    }

    @Override
    public final boolean doCmd() {
        final PanelContainer c = this.form.getPanelContainer();
        final IBillFormPanel panel = c.getPanel(this.panelKey);
        if (panel != null && panel.getPanelType() == 0) {
            final IBillFormPanel parentPanel = panel.getParentPanel();
            if (parentPanel != null && parentPanel.getPanelType() == 3) {
                final IBillFormPanel wrapperPanel = panel.getWrapperPanel();
                final BillFormTabPanel sourcePanel = (BillFormTabPanel)parentPanel;
                this.panelName = sourcePanel.getPanelName();
                this.panelTitle = sourcePanel.getTitle();
                final int tabCount = sourcePanel.getTabCount();
                this.savedPanels = new IBillFormPanel[tabCount];
                // Walks from the last tab to the first, so each removal leaves the lower indexes
                // still to be read unchanged.
                for (int i = tabCount - 1; i >= 0; --i) {
                    final IBillFormPanel currentPanel = sourcePanel.getPanelAt(i);
                    if (currentPanel != wrapperPanel) {
                        this.savedPanels[i] = currentPanel;
                    }
                    else {
                        this.savedPanels[i] = null;
                        this.wrapperIndex = i;
                    }
                    parentPanel.removePanel(currentPanel);
                }
                // If the tab panel was the root, the wrapper becomes the main panel; otherwise it
                // takes the tab panel's slot in the grandparent.
                final IBillFormPanel grandParent = parentPanel.getParentPanel();
                if (grandParent == null) {
                    c.setMainPanel(wrapperPanel);
                }
                else {
                    grandParent.replacePanel(parentPanel, wrapperPanel);
                }
                this.form.revalidate();
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean undoCmd() {
        final PanelContainer c = this.form.getPanelContainer();
        final IBillFormPanel panel = c.getPanel(this.panelKey);
        // Falls back to the panel itself when it has no wrapper.
        IBillFormPanel wrapperPanel = panel.getWrapperPanel();
        if (wrapperPanel == null) {
            wrapperPanel = panel;
        }
        final IBillFormPanel parentPanel = panel.getParentPanel();
        final int count = this.savedPanels.length;
        // Example: tabs A, W, B with wrapperIndex 1 are saved as [A, null, B] and become [A, W',
        // B], where W' is the current wrapper.
        this.savedPanels[this.wrapperIndex] = wrapperPanel;
        final String[] titles = new String[count];
        for (int i = 0; i < count; ++i) {
            titles[i] = this.savedPanels[i].getTitle();
        }
        if (parentPanel == null) {
            // At the root the new tab panel is named "main_container". The recorded name and title
            // are reused only when it is nested.
            final BillFormTabPanel tabPanel = c.createTabPanel("main_container");
            tabPanel.splitTab(this.savedPanels.length, titles, this.savedPanels);
            c.setMainPanel(tabPanel);
        }
        else {
            final BillFormTabPanel tabPanel = c.createTabPanel(this.panelName);
            parentPanel.replacePanel(wrapperPanel, tabPanel);
            tabPanel.setTitle(this.panelTitle);
            tabPanel.splitTab(this.savedPanels.length, titles, this.savedPanels);
        }
        // Every tab, including the wrapper, is registered with the container after the new tab
        // panel is built.
        for (int j = 0; j < count; ++j) {
            c.addPanel(this.savedPanels[j]);
        }
        this.form.revalidate();
        this.form.repaint();
        return true;
    }
}
