/*
 * Undoable command that sets one row's height in a named bill-form panel from that row's mark plus
 * a signed delta. doCmd finds the panel by key, stores the previous height, writes the new one and
 * relayouts the panel. undoCmd writes the stored height back and relayouts again.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;

public final class AdjustValueCommand implements IBaseCmd {
  private BillForm form = null;
  private String panelKey = null;
  private int rowIndex = -1;
  private int delta = 0;
  private double oldValue = 0;

  public AdjustValueCommand(BillForm form, String panelKey, int rowIndex, int delta) {
    this.form = form;
    this.panelKey = panelKey;
    this.rowIndex = rowIndex;
    this.delta = delta;
  }

  public boolean doCmd() {
    PanelContainer container = form.getPanelContainer();
    IBillFormPanel panel = container.getPanel(panelKey);
    BillFormPanel billPanel=(BillFormPanel)panel;
    BillFormLitePaneModel panelModel = billPanel.getModel();
    // The height comes from rowMarks, not the current rowHeights, so running doCmd again gives the
    // same height. With mark 20 and delta -30 the sum -10 is clamped to 0.
    double mark = panelModel.rowMarks[rowIndex];
    double realVal = mark + delta;
    if (realVal < 0) {
      realVal = 0;
    }

    // Kept for undoCmd; an undo that runs before any doCmd writes the initial 0.
    oldValue = panelModel.rowHeights[rowIndex];
    panelModel.rowHeights[rowIndex] = realVal;
    billPanel.updateLayout();
    billPanel.refreshView();
    return true;
  }

  public boolean undoCmd() {
    PanelContainer container = form.getPanelContainer();
    IBillFormPanel panel = container.getPanel(panelKey);
    BillFormPanel billPanel=(BillFormPanel)panel;
    BillFormLitePaneModel panelModel = billPanel.getModel();
    panelModel.rowHeights[rowIndex] = oldValue;
    billPanel.updateLayout();
    billPanel.refreshView();
    return true;
  }
}
