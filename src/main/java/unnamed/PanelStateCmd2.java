/*
 * Undoable command that deletes the row at tabIndex from a panel's layout model and can put it
 * back. doCmd records the row heights, the item keys of rows from that index on and the controls
 * on that row, then removes the row. undoCmd feeds those three records back into the model, so it
 * must run only after doCmd has filled them. Both methods finish by rebuilding the layout and
 * refreshing the panel.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.util.LinkedList;

public final class PanelStateCmd2 implements IBaseCmd {
   private BillForm billForm = null;
   private String panelKey = null;
   private int tabIndex = -1;
   private double[] savedData = null;
   private LinkedList savedRows = null;  // 删除的行的信息
   private HashMapKeyIgnoreCase savedKeys = null;

   public PanelStateCmd2(BillForm billForm, String panelKey, int tabIndex) {
      super();
      this.billForm = billForm;
      this.panelKey = panelKey;
      this.tabIndex = tabIndex;
   }

   public final boolean doCmd() {
      PanelContainer container = this.billForm.getPanelContainer();
      IBillFormPanel panel;
      BillFormPanel formPanel;
      // The panel looked up by panelKey is cast to BillFormPanel, so any other panel type fails
      // with a ClassCastException.
      BillFormLitePaneModel model = (formPanel = (BillFormPanel)(panel = container.getPanel(this.panelKey))).getModel();
      // All three records are taken before removeRow, so they describe the layout with the row
      // still in place.
      this.savedData = model.getRowHeights();  // 保存所有行高
      this.savedKeys = model.snapshotRowsFrom(this.tabIndex);  // 保存删除行后所有行的 ItemKey
      this.savedRows = model.removeRowControls(this.tabIndex);  // 保存该行上所有控件的信息
      model.removeRow(this.tabIndex);  // 删除控件所在的行
      // The control selection is emptied before the layout is rebuilt.
      formPanel.getControlMgr().getSelectionModel().clear();
      formPanel.rebuildLayout();
      formPanel.refreshPanel();
      return true;
   }

   public final boolean undoCmd() {
      PanelContainer container = this.billForm.getPanelContainer();
      IBillFormPanel panel;
      BillFormPanel formPanel;
      BillFormLitePaneModel model;
      (model = (formPanel = (BillFormPanel)(panel = container.getPanel(this.panelKey))).getModel()).setRowHeights(this.savedData);
      model.addControls(this.savedRows);
      model.restorePositions(this.savedKeys);
      formPanel.rebuildLayout();
      formPanel.refreshPanel();
      return true;
   }
}
