/*
 * Tracks which controls on a bill form are selected, and keeps every selected control in a single
 * owner panel. Adding a control from a different panel first deselects and drops the current
 * selection, so a selection never spans two panels. Each call that changes the selection updates
 * the controls' own selected flags and then calls the form's fireSelectionChanged, so listeners
 * see the list as it is after the change.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;

import java.util.ArrayList;
import java.util.Iterator;

public final class BillFormSelection implements BaseBillFormSelectionModel {
   private IBillFormPanel ownerPanel = null;
   private BillForm form = null;
   private ArrayList selectedControls = new ArrayList();

   public BillFormSelection(BillForm form) {
      this.form = form;
   }

   /**
    * A panel different from the stored owner starts a new selection. When the selection is empty,
    * ownerPanel is null and the clearing loop has nothing to do. A control already in the list is
    * not added twice, but the change is still fired.
    */
   public final void addControl(IBillFormControl control) {
      IBillFormPanel panel = control.getOwnerPanel();
      if (panel != this.ownerPanel) {
         Iterator iterator = this.selectedControls.iterator();

         while(iterator.hasNext()) {
            ((IBillFormControl)iterator.next()).setSelected(false);
         }

         this.selectedControls.clear();
      }

      control.setSelected(true);
      if (!this.selectedControls.contains(control)) {
         this.selectedControls.add(control);
      }

      this.ownerPanel = panel;
      this.form.fireSelectionChanged();
   }

   public final void clear() {
      Iterator iterator = this.selectedControls.iterator();

      while(iterator.hasNext()) {
         IBillFormControl control = (IBillFormControl)iterator.next();
         control.setSelected(false);
      }

      // Clearing also resets the form's current control. removeControl does not do this, even when
      // it empties the list.
      this.form.getElementContainer().setCurrentControl((IBillFormControl)null);
      this.selectedControls.clear();
      this.ownerPanel = null;
      this.form.fireSelectionChanged();
   }

   public final void removeControl(IBillFormControl control) {
      this.selectedControls.remove(control);
      control.setSelected(false);
      // The owner panel is forgotten only when the last control is removed, so the next addControl
      // from any panel starts fresh without clearing.
      if (this.selectedControls.isEmpty()) {
         this.ownerPanel = null;
      }

      this.form.fireSelectionChanged();
   }

   public final int getSelectedCount() {
      return this.selectedControls.size();
   }

   public final Iterator iterator() {
      return this.selectedControls.iterator();
   }

   public final IBillFormControl getControl(int index) {
      return (IBillFormControl)this.selectedControls.get(index);
   }

   public final IBillFormPanel getPanel() {
      return this.ownerPanel;
   }

   /**
    * Changes the owner without touching the list. The next addControl compares against this value
    * to decide whether to clear the existing selection.
    */
   public final void setPanel(IBillFormPanel panel) {
      this.ownerPanel = panel;
   }

   public final boolean isEmpty() {
      return this.selectedControls.isEmpty();
   }
}
