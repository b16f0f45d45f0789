/*
 * Flips the orientation of the split panel that holds the panel with a given key. That is the
 * panel itself if it is type 0 and split, otherwise its parent if the parent is split. doCmd and
 * undoCmd run identical steps because a second toggle restores the first orientation. Each call
 * looks the panel up by key again, revalidates the form after a toggle, and returns false when no
 * panel or split panel is found.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class SplitPanelCmd implements IBaseCmd
{
    private BillForm form;
    private String panelKey;

    public SplitPanelCmd(final BillForm form, final String key) {
        this.form = null;
        this.panelKey = null;
        this.form = form;
        this.panelKey = key;
    }

    @Override
    public final boolean doCmd() {
        final PanelContainer c = this.form.getPanelContainer();
        final IBillFormPanel panel = c.getPanel(this.panelKey);
        if (panel != null) {
            BillFormPanel splitPanel = null;
            // Type 0 is required only of the panel itself; the parent only has to be split.
            if (panel.getPanelType() == 0 && panel.isSplitted()) {
                splitPanel = (BillFormPanel)panel;
            }
            else {
                final IBillFormPanel parentPanel = panel.getParentPanel();
                if (parentPanel != null && parentPanel.isSplitted()) {
                    splitPanel = (BillFormPanel)parentPanel;
                }
            }
            if (splitPanel != null) {
                splitPanel.toggleOrientation();
                this.form.revalidate();
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean undoCmd() {
        // Repeats doCmd's lookup; toggling again returns the orientation to what it was before
        // doCmd.
        final PanelContainer c = this.form.getPanelContainer();
        final IBillFormPanel panel = c.getPanel(this.panelKey);
        if (panel != null) {
            BillFormPanel splitPanel = null;
            if (panel.getPanelType() == 0 && panel.isSplitted()) {
                splitPanel = (BillFormPanel)panel;
            }
            else {
                final IBillFormPanel parentPanel = panel.getParentPanel();
                if (parentPanel != null && parentPanel.isSplitted()) {
                    splitPanel = (BillFormPanel)parentPanel;
                }
            }
            if (splitPanel != null) {
                splitPanel.toggleOrientation();
                this.form.revalidate();
                return true;
            }
        }
        return false;
    }
}
