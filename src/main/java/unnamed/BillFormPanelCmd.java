/*
 * Applies a batch of property changes to one named bill-form panel and can reverse them. doCmd
 * first checks any requested rename. It then writes each keyed value through a
 * BillFormPanelAccessor, saving the prior value, resizes the grid and rebuilds the layout. undoCmd
 * replays the saved values and restores clipped or removed controls. Both methods look the panel
 * up by its current name, so undoCmd depends on doCmd having filled originalValues.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class BillFormPanelCmd implements IBaseCmd, com.vellelia.myerp.uicontroldesign.base.IBaseCmd {
   private BillForm form = null;
   private String panelName = null;
   /**
    * Changes keyed by integer: 0 is a new panel name, 3 and 4 are the new row and column counts,
    * and 5 and 6 are the row-height and column-width arrays; any other key goes to the accessor by
    * index.
    */
   private HashMap values = null;
   /**
    * Values as they were just before doCmd overwrote them, keyed the same way; undoCmd feeds them
    * back.
    */
   private HashMap originalValues = null;
   private ArrayList spanRecords = null;

   public BillFormPanelCmd(BillForm form, IBillFormPanel panel, HashMap values) {
      this(form, panel.getPanelName(), values);
   }

   private BillFormPanelCmd(BillForm form, String panelName, HashMap values) {
      super();
      this.form = form;
      this.panelName = panelName;
      this.values = values;
   }

   public final boolean doCmd() {
      if (this.originalValues == null) {
         this.originalValues = new HashMap();
      } else {
         this.originalValues.clear();
      }

      Iterator iterator = this.values.keySet().iterator();

      while (iterator.hasNext()) {
         Integer key = (Integer)iterator.next();
         // Every rename is checked before anything is applied, so a rejected rename leaves the
         // panel untouched.
         if (key == 0) {
            PanelContainer container = this.form.getPanelContainer();
            String newName = (String)this.values.get(key);
            // a rename is allowed to a free, non-blank name or to the current name
            if (!StringUtil.isBlankOrStrNull(newName) && container.getPanel(newName) == null
                  || this.panelName.equalsIgnoreCase(newName)) {
               continue;
            }
            // This is reached for a blank name, or for a name the container already resolves,
            // unless it equals the current name ignoring case; for a panel named Main, MAIN
            // passes.
            return false;
         }
      }

      PanelContainer container = this.form.getPanelContainer();
      BillFormPanel panel = (BillFormPanel)container.getPanel(this.panelName);
      // The panel was looked up above under its old name, because applyValues may rename it; the
      // grid resize follows, then the layout is rebuilt and repainted.
      applyValues(new BillFormPanelAccessor(BillDesignSetting.getResourceResolver(), panel), this.values, false);
      applySpans(panel);
      panel.rebuildLayout();
      panel.refreshPanel();
      return true;
   }

   private void applySpans(BillFormPanel panel) {
      if (this.values.containsKey(3) && this.values.containsKey(4)) {
         int row = (Integer)this.values.get(3);
         int col = (Integer)this.values.get(4);
         double[] rowHeights = (double[])this.values.get(5);
         double[] colWidths = (double[])this.values.get(6);
         BillFormLitePaneModel model = panel.getModel();
         this.originalValues.put(5, model.getRowHeights());
         this.originalValues.put(6, model.getColumnWidths());
         // Only a shrink in either direction can leave controls outside the grid, so spans are
         // checked only then.
         if (row < panel.getRowCount() || col < panel.getColumnCount()) {
            if (this.spanRecords == null) {
               this.spanRecords = new ArrayList();
            } else {
               this.spanRecords.clear();
            }

            Iterator it = model.iterator();

            while (it.hasNext()) {
               IBillFormControl control = (IBillFormControl)it.next();
               // A control that starts inside the new grid but reaches past it is clipped: with
               // row 3, a control whose top is 1 and bottom is 4 gets row span 3 - 1 = 2, and its
               // old spans are recorded.
               if (control.getTop() < row && control.getLeft() < col) {
                  if (control.getBottom() >= row || control.getRight() >= col) {
                     this.spanRecords.add(new FormControlCell(this, control, control.getRowSpan(), control.getColumnSpan()));
                     if (control.getBottom() >= row) {
                        control.setRowSpan(row - control.getTop());
                     }

                     if (control.getRight() >= col) {
                        control.setColumnSpan(col - control.getLeft());
                     }
                  }
               } else {
                  this.spanRecords.add(new FormControlCell(this, control, true));
               }
            }

            // Removal waits until the model iteration is finished, so the model is not changed
            // while it is being iterated.
            it = this.spanRecords.iterator();

            while (it.hasNext()) {
               FormControlCell ctl = (FormControlCell)it.next();
               if (ctl.marked) {
                  panel.removeControl(ctl.control);
               }
            }
         }

         model.setRowHeights(rowHeights);
         model.setColumnWidths(colWidths);
         model.updateCachedPosition(0, 0, 0, 0);
      }
   }

   /**
    * With undo false, each prior value is read through the accessor and saved before the write;
    * with undo true nothing is saved, so replaying originalValues leaves it unchanged. Always
    * returns true.
    */
   private boolean applyValues(BillFormPanelAccessor accessor, HashMap values, boolean undo) {
      Iterator iterator = values.keySet().iterator();

      while (iterator.hasNext()) {
         Integer key = (Integer)iterator.next();
         if (key != 3 && key != 4 && key != 5 && key != 6) {
            Object value = values.get(key);
            if (!undo) {
               this.originalValues.put(key, accessor.getByIndex(key));
            }

            // A rename goes through the container and updates panelName, so later lookups, undoCmd
            // included, find the panel under its new name.
            if (key == 0) {
               PanelContainer container = this.form.getPanelContainer();
               IBillFormPanel panel = container.getPanel(this.panelName);
               container.renamePanel(panel, (String)value);
               this.panelName = (String)value;
            } else {
               accessor.setByIndex(key, value);
            }
         }
      }

      return true;
   }

   /**
    * Looks the panel up by the name current after doCmd and renames it back through a saved key 0.
    * It then restores the old sizes and undoes each span record before rebuilding.
    */
   public final boolean undoCmd() {
      PanelContainer container = this.form.getPanelContainer();
      BillFormPanel panel = (BillFormPanel)container.getPanel(this.panelName);
      applyValues(new BillFormPanelAccessor(BillDesignSetting.getResourceResolver(), panel), originalValues, true);
      BillFormLitePaneModel model = panel.getModel();
      double[] rowHeight = (double[])originalValues.get(5);
      double[] colWidths = (double[])originalValues.get(6);
      if (originalValues.containsKey(5) && originalValues.containsKey(6)) {
         model.setRowHeights(rowHeight);
         model.setColumnWidths(colWidths);
      }
      // Marked controls are added back at their stored position and spans; clipped ones get their
      // saved row and column spans back.
      if (this.spanRecords != null && this.spanRecords.size() > 0) {
         Iterator it = this.spanRecords.iterator();

         while (it.hasNext()) {
            FormControlCell ctl = (FormControlCell)it.next();
            IBillFormControl control = ctl.control;
            if (ctl.marked) {
               panel.addControl(control.getTop(), control.getLeft(), control.getRowSpan(), control.getColumnSpan(), control);
            } else {
               control.setRowSpan(ctl.row);
               control.setColumnSpan(ctl.column);
            }
         }
      }

      panel.rebuildLayout();
      panel.refreshPanel();
      return true;
   }
}
