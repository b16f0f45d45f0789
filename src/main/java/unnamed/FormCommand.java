/*
 * Undoable command that sets one indexed property of a named panel in a bill form. doCmd looks up
 * the panel, saves the value at the index, writes the new value, then relayouts and refreshes.
 * undoCmd writes the saved value back the same way. It needs doCmd to have run first, because the
 * old value is captured only there.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class FormCommand implements IBaseCmd {
   private BillForm form = null;
   /**
    * The panel is kept by name and looked up again on each do and undo, rather than held as an
    * object.
    */
   private String panelName = null;
   private int index = 0;
   private Object newValue = null;
   private Object oldValue = null;

   public FormCommand(BillForm billForm, IBillFormPanel billFormPanel, int idx, Object obj) {
      this(billForm, billFormPanel.getPanelName(), idx, obj);
   }

   private FormCommand(BillForm billForm, String panelName, int idx, Object value) {
      this.form = billForm;
      this.panelName = panelName;
      this.index = idx;
      this.newValue = value;
   }

   public final boolean doCmd() {
      PanelContainer panelContainer = this.form.getPanelContainer();
      // Fails with ClassCastException if the named panel is not a BillFormPanel.
      BillFormPanel formPanel = (BillFormPanel) panelContainer.getPanel(this.panelName);
      BillFormPanelPropertyAccessor propertyAccessor = new BillFormPanelPropertyAccessor(formPanel);
      // The old value is captured again on every doCmd, so a redo after an undo saves the current
      // value afresh.
      this.oldValue = propertyAccessor.getValue(this.index);
      propertyAccessor.setValue(this.index, this.newValue);
      // Layout is recomputed before repainting so the refresh shows the new geometry.
      formPanel.relayout();
      formPanel.refresh();
      return true;
   }

   public final boolean undoCmd() {
      PanelContainer panelContainer = this.form.getPanelContainer();
      BillFormPanel formPanel = (BillFormPanel) panelContainer.getPanel(this.panelName);
      BillFormPanelPropertyAccessor propertyAccessor = new BillFormPanelPropertyAccessor(formPanel);
      propertyAccessor.setValue(this.index, this.oldValue);
      formPanel.relayout();
      formPanel.refresh();
      return true;
   }
}
