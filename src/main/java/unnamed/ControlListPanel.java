/*
 * Shows a labelled auto-search combo that lists the bill form's non-buddy controls, and selects
 * and reveals the control the user picks. The constructor fills in the combo's list model and
 * registers the panel as the element container's listener, so later add, change and delete events
 * come back here. rebuildControlList refills the model from the container and sets the initialized
 * flag. Events are ignored until it has run once, and nothing in this class calls it before then.
 * fireDataChanged treats the combo's selected value as a control key and looks that control up in
 * the container.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.IElementContainerListener;
import com.vellelia.myerp.billform.autocombo.IAutoSearchComboListener;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ControlListPanel extends JPanel implements IElementContainerListener, IAutoSearchComboListener {
   AutoSearchCombo combo = null;
   private FilterableListModel listModel = null;
   BillForm billForm = null;
   private boolean initialized = false;

   public ControlListPanel(BillForm form) {
      this.billForm = form;
      // Two columns: the label at its preferred width and the combo taking all remaining width, in
      // a single 25-pixel row.
      this.setLayout(new FormLayout("fill:pref:none,fill:0px:grow", "fill:25px:none"));
      this.listModel = new FilterableListModel();
      this.combo = new AutoSearchCombo(this, false);
      this.combo.setItemSource(this.listModel);
      this.combo.addSearchListener(this);
      JLabel label = new JLabel("控件列表  ");
      label.setOpaque(false);
      this.add(label, new CellConstraints(1, 1, 1, 1));
      this.add(this.combo, new CellConstraints(2, 1, 1, 1));
      this.setOpaque(false);
      this.billForm.getElementContainer().setListener(this);
   }

   @Override
   public final Dimension getMaximumSize() {
      Dimension size = super.getMaximumSize();
      // Only the width is capped, at 200 pixels; the inherited maximum height is kept, so layouts
      // that honour maximum size cannot stretch the panel wider.
      size.width = 200;
      return size;
   }

   @Override
   public final void fireDataChanged() {
      Object selected = this.combo.comboUi.getSelectedValue();
      if(selected != null) {
         String key = (String)selected;
         ElementContainer container = this.billForm.getElementContainer();
         IBillFormControl control;
         if((control = container.getControl(key)) != null) {
            IBillFormPanel ownerPanel;
            // The pick is applied only when the control has an owner panel of type 0 that is not
            // split; otherwise it is silently ignored.
            if((ownerPanel = control.getOwnerPanel()) != null && ownerPanel.getPanelType() == 0 && !ownerPanel.isSplitted()) {
               BaseBillFormSelectionModel selectionModel;
               (selectionModel = container.getSelectionModel()).clear();
               selectionModel.addControl(control);
               container.setCurrentControl(control);
               this.billForm.ensureVisible(control);
               this.billForm.repaint();
            }

         }
      }
   }

   public final void rebuildControlList() {
      // The selection and search text are reset before the items are cleared, so the combo does
      // not keep pointing at an entry that may be gone.
      this.combo.setSelectedValue(null);
      this.combo.setSearchText("");
      this.listModel.clearItems();
      ElementContainer container = this.billForm.getElementContainer();
      Iterator iterator = container.controlIterator();

      while(iterator.hasNext()) {
         IBillFormControl control;
         // Buddy controls are skipped. Each item holds the key, then the text "key,caption" twice;
         // key F1 with caption Name gives "F1,Name".
         if(!(control = (IBillFormControl)iterator.next()).isBuddyControl()) {
            String key = control.getKey();
            String caption = control.getCaption();
            LabelledValue item = new LabelledValue(key, key + "," + caption, key + "," + caption);
            this.listModel.addItem(item);
         }
      }

      this.initialized = true;
   }

   @Override
   public final void fireControlAdded(IBillFormControl control) {
      // Any single add, change or delete rebuilds the whole list instead of patching one entry.
      if(this.initialized) {
         this.rebuildControlList();
      }

   }

   @Override
   public final void fireControlChanged(IBillFormControl control) {
      if(this.initialized) {
         this.rebuildControlList();
      }

   }

   @Override
   public final void fireControlDeleted(IBillFormControl control) {
      if(this.initialized) {
         this.rebuildControlList();
      }

   }
}
