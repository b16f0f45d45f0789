/*
 * Reacts to tab selection changes in the owning tab panel. It reads the previous panel's name,
 * activates the newly selected panel and restores its grid state, and reports the old and new
 * names to the panel listener. Only then does it store the new index, so currentIndex still points
 * at the old tab while the listener runs. Nothing happens while the panel's notifying flag is off.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormPanel;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener4 implements ChangeListener {

    // owner
    private ControlTabPanel tabPanel = null;

    TabChangeListener4(ControlTabPanel tabPanel) {
        super();
        this.tabPanel = tabPanel;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        if (this.tabPanel.notifying == false) {
            return;
        }
        int index = ((JTabbedPane) event.getSource()).getSelectedIndex();
        // A name stays empty when there is no previous panel in range or no new selection (-1);
        // the listener then receives the empty string.
        String oldPanelName = "";
        String newPanelName = "";
        // 原先激活的面板
        if (this.tabPanel.currentIndex >= 0 && this.tabPanel.currentIndex < this.tabPanel.getTabCount()) {
            oldPanelName = this.tabPanel.getPanelAt(this.tabPanel.currentIndex).getPanelName();
        }
        if (index != -1) {
            // 激活新面板
            IBillFormPanel newPanel = this.tabPanel.getPanelAt(index);
            newPanel.activate();
            newPanelName = newPanel.getPanelName();
            this.tabPanel.restoreGridStatus(index);
        }
        // 通知项目监听者
        if (this.tabPanel.notifying && this.tabPanel.panelListener != null) {
            this.tabPanel.panelListener.fireTabItemChanged(oldPanelName, newPanelName);
        }
        // 激活项
        this.tabPanel.currentIndex = index;
    }
}
