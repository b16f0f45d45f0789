/*
 * Undoable design command that removes one page from a tab panel found by key in the bill form's
 * panel container. doCmd looks the page up by index and keeps it in a field. undoCmd puts that
 * same page back at the same index with its title, so undoCmd relies on an earlier doCmd.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.LinkedList;

import javax.swing.JOptionPane;

public final class RemovePanelCmd
  implements IBaseCmd
{
  private BillForm billForm = null;
  private String panelKey = null;
  private int tabIndex = -1;
  private IBillFormPanel panel = null;

  public RemovePanelCmd(BillForm billForm, String panelKey, int tabIndex)
  {
    this.billForm = billForm;
    this.panelKey = panelKey;
    this.tabIndex = tabIndex;
  }

  public final boolean doCmd() {
    PanelContainer panelContain = this.billForm.getPanelContainer();
    IBillFormPanel panel = panelContain.getPanel(this.panelKey);
    if (panel != null) {
      // The panel stored under panelKey must be a BillFormTabPanel, or this cast throws
      // ClassCastException.
      BillFormTabPanel tabPanel = (BillFormTabPanel)panel;
      this.panel = tabPanel.getPanelAt(this.tabIndex);
      IBillFormPanel curPanel = this.panel;

      boolean bG = false;
      LinkedList<IBillFormControl> ctlList = new LinkedList<IBillFormControl>();
      // Only grids matter here: a single grid control anywhere in the page's control list blocks
      // the removal.
      curPanel.getControlsByLocation(ctlList, false, false);
      for (IBillFormControl ctl : ctlList) {
        if (ctl.isGrid()) {
          bG = true;
          break;
        }
      }

      // Refuses with a message asking the user to delete the tab's grids first, and returns false;
      // the page stays in place.
      if (bG) {
        JOptionPane.showMessageDialog(this.billForm.toComponent(), "请先删除TAB中的表格!");
        return false;
      }

      tabPanel.removePanel(this.panel);
      return true;
    }

    // When no panel is stored under panelKey, nothing changes and false is returned; undoCmd
    // behaves the same way.
    return false;
  }

  public final boolean undoCmd()
  {
    PanelContainer panelContain = this.billForm.getPanelContainer();
    IBillFormPanel panel = panelContain.getPanel(this.panelKey);
    if (panel != null) {
      BillFormTabPanel tabPanel = (BillFormTabPanel)panel;
      tabPanel.addTabItem(this.panel.getTitle(), this.panel, this.tabIndex, true);
      return true;
    }
    return false;
  }
}
