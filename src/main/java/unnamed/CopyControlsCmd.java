/*
 * Copies the selected controls of the active panel into a shared clipboard slot, cloning each
 * control together with its inner label and its field metadata. It acts only when the active panel
 * is of type 0, is not split and has a non-empty selection. doCmd returns false on every path, and
 * undoCmd only returns true.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIInnerLabel;
import com.vellelia.myerp.billui.mod.ModBillFormFunction;

import java.util.Iterator;

public final class CopyControlsCmd implements IBaseCmd {
  private BillForm form = null;

  public CopyControlsCmd(final BillForm biform) {
    this.form = biform;
  }

  @Override
  public final boolean doCmd() {
    final IBillFormPanel panel;
    // Only an unsplit panel of type 0 is handled; it is cast to BillFormPanel for the refresh
    // below.
    if ((panel = this.form.getActivePanel()) != null && panel.getPanelType() == 0 && !panel.isSplitted()) {
      final BillFormPanel billPanel = (BillFormPanel)panel;
      final ElementContainer elContainer;
      final BaseBillFormSelectionModel selectionModel;
      if (!(selectionModel = (elContainer = this.form.getElementContainer()).getSelectionModel()).isEmpty()) {
        final Iterator selList = selectionModel.iterator();
        final ControlList controlList;
        (controlList = new ControlList()).changed = false;
        while (selList.hasNext()) {
          IBillFormControl current;
          // Grids and buddy controls are skipped. A buddy is copied through its major control
          // instead, so selecting both a field and its label gives one copy, not two.
          if ((current = (IBillFormControl)selList.next()).isGrid() || current.isBuddyControl()) {
            continue;
          }
          final ControlUnit majorControl = (ControlUnit)current.cloneControl();
          if (current.getBuddyControl() != null) {
            // The cloned label and the cloned control are linked both ways, so the copy keeps its
            // label pairing without sharing objects with the source.
            final ControlUnit buddyControl = (ControlUnit)current.getBuddyControl().cloneControl();
            majorControl.setInnerLabel(buddyControl);
            buddyControl.setMajorControl(majorControl);
          }
          final Object metaField;
          if ((metaField = current.getRelationMetaField()) != null) {
            final BillMetaField field;
            // The field metadata is deep-cloned and set on the copy. The label's metadata is then
            // built from the new field rather than cloned on its own.
            final BillMetaField newField = (BillMetaField)(field = (BillMetaField)metaField).deepClone();
            majorControl.setRelationMetaField(newField);
            if (majorControl.getBuddyControl() != null) {
              final BillMetaUIInnerLabel metaInnerLabel = ModBillFormFunction.getMetaUIInnerLabel(newField);
              majorControl.getBuddyControl().setRelationMetaField(metaInnerLabel);
            }
          }
          controlList.addControl(majorControl);
        }
        // Slot 1 of the shared holder gets the list and replaces what was there, even when every
        // selected control was skipped and the list is empty.
        SlotHolder.INSTANCE.setSlot(1, controlList);
        billPanel.refreshPanel();
        return false;
      }
    }
    return false;
  }

  @Override
  public final boolean undoCmd() {
    return true;
  }
}
