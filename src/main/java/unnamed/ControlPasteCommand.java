/*
 * Pastes the controls held in clipboard slot 1 of SlotHolder into the active form panel as an
 * undoable command, and can undo or redo that paste. A first doCmd clones each non-grid control
 * under a new "_Copy" key with a cloned meta field, moves grid controls in directly, and places
 * everything relative to the panel model's lastRow and lastColumn while keeping each control's
 * offset from the first clipboard control. Each such paste appends one NamedSetHolder to history,
 * holding the panel key, the pasted controls and clones of the grids. undoCmd and later doCmd
 * calls move cursor over history and call restoreControls to remove or re-add the recorded
 * controls.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIInnerLabel;
import com.vellelia.myerp.billui.mod.ModBillFormFunction;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public final class ControlPasteCommand implements IBaseCmd, com.vellelia.myerp.billform.common.IBaseCmd {
   private BillForm form = null;
   /**
    * Index into history of the entry that the next redo would apply; it equals history.size() when
    * nothing has been undone.
    */
   private int cursor = 0;
   /**
    * One NamedSetHolder per fresh paste, appended in paste order and never removed here.
    */
   private ArrayList history = new ArrayList();

   /**
    * Grid copies are left as they are; any other copy gets a key that is not yet in the container,
    * made by appending "_Copy" until it is free. For example, with "Name" and "Name_Copy" both
    * taken, the result is "Name_Copy_Copy". Its buddy becomes key + "_InnerLabel", and its meta
    * field becomes a deepClone of the original's field with Key set to the new key.
    */
   private void copyControl(ElementContainer container, IBillFormControl copy, IBillFormControl original) {
      if (!copy.isGrid()) {
         String key;
         // The loop body is empty; the update clause builds the candidate key.
         for(key = copy.getKey() + "_Copy"; container.containts(key); key = key + "_Copy") {
         }

         copy.setKey(key);
         IBillFormControl buddy;
         if ((buddy = copy.getBuddyControl()) != null) {
            buddy.setKey(key + "_InnerLabel");
         }

         Object metaField;
         if ((metaField = original.getRelationMetaField()) != null) {
            BillMetaField fieldCopy;
            (fieldCopy = (BillMetaField)((BillMetaField)metaField).deepClone()).Key = key;
            copy.setRelationMetaField(fieldCopy);
            // The buddy label's meta is derived from the cloned field, so it follows the new key.
            if (copy.getBuddyControl() != null) {
               BillMetaUIInnerLabel innerLabel = ModBillFormFunction.getMetaUIInnerLabel(fieldCopy);
               copy.getBuddyControl().setRelationMetaField(innerLabel);
            }
         }

      }
   }

   public ControlPasteCommand(BillForm form) {
      this.form = form;
   }

   /**
    * Returns false with nothing recorded when there is no active panel, the panel type is not 0,
    * the panel is split, or the clipboard slot is empty. Otherwise it pastes and returns true.
    */
   @Override
   public final boolean doCmd() {
      // A cursor below the history size means entries were undone, so the command replays the
      // stored entry instead of reading the clipboard again.
      if (this.cursor == this.history.size()) {
         IBillFormPanel activePanel;
         if ((activePanel = this.form.getActivePanel()) != null && activePanel.getPanelType() == 0 && !activePanel.isSplitted()) {
            ControlList clipboard;
            if ((clipboard = (ControlList)SlotHolder.INSTANCE.getSlot(1)) == null) {
               return false;
            } else {
               BillFormPanel panel = (BillFormPanel)activePanel;
               Iterator offsetIterator = clipboard.controls.iterator();
               int index = 0;
               // position of each copied control relative to the first one
               int[] leftOffsets = new int[clipboard.controls.size()];
               int[] topOffsets = new int[clipboard.controls.size()];
               IBillFormControl first = null;

               // Example: if the first control is at left 3, top 2 and the second is at left 5,
               // top 4, the offsets come out as (0,0) and (2,2).
               while(offsetIterator.hasNext()) {
                  IBillFormControl control;
                  if (index == 0) {
                     first = control = (IBillFormControl)offsetIterator.next();
                  } else {
                     control = (IBillFormControl)offsetIterator.next();
                  }

                  leftOffsets[index] = control.getLeft() - first.getLeft();
                  topOffsets[index] = control.getTop() - first.getTop();
                  ++index;
               }

               int pasteIndex = 0;
               ElementContainer container;
               BaseBillFormSelectionModel selection;
               (selection = (container = this.form.getElementContainer()).getSelectionModel()).clear();
               Iterator pasteIterator = clipboard.controls.iterator();
               // Inner labels already pasted together with their major control go in here, so that
               // if the clipboard also lists that label, it is skipped rather than pasted twice.
               LinkedList handledLabels = new LinkedList();
               LinkedHashSet pasted = new LinkedHashSet();
               ArrayList gridCopies = new ArrayList();

               while(pasteIterator.hasNext()) {
                  IBillFormControl source;
                  if (!handledLabels.contains(source = (IBillFormControl)pasteIterator.next())) {
                     if (!source.isGrid()) {
                        ControlUnit sourceUnit = (ControlUnit)source;
                        ControlUnit labelCopy = null;
                        IBillFormControl innerLabel;
                        // The label is cloned separately and then linked both ways with the unit
                        // copy through setInnerLabel and setMajorControl.
                        if ((innerLabel = sourceUnit.getInnerLabel()) != null) {
                           labelCopy = (ControlUnit)innerLabel.cloneControl();
                        }

                        ControlUnit unitCopy;
                        (unitCopy = (ControlUnit)source.cloneControl()).setInnerLabel(labelCopy);
                        if (labelCopy != null) {
                           labelCopy.setMajorControl(unitCopy);
                        }

                        this.copyControl(container, unitCopy, source);
                        pasted.add(unitCopy);
                        // Example: with lastRow 5 and a top offset of 2, the copy goes to row 7.
                        int row = panel.getModel().lastRow + topOffsets[pasteIndex];
                        int column = panel.getModel().lastColumn + leftOffsets[pasteIndex];
                        if (labelCopy != null) {
                           // The label keeps the same offset from its major control as in the
                           // source. For example, a label one column left of its source lands one
                           // column left of the copy.
                           panel.addControlExpandingGrid(row + innerLabel.getTop() - source.getTop(), column + innerLabel.getLeft() - source.getLeft(), innerLabel.getRowSpan(), innerLabel.getColumnSpan(), labelCopy);
                           handledLabels.add(sourceUnit.getInnerLabel());
                           pasted.add(labelCopy);
                        }

                        panel.addControlExpandingGrid(row, column, source.getRowSpan(), source.getColumnSpan(), unitCopy);
                        selection.addControl(unitCopy);
                     } else {
                        // Grid controls are not cloned for pasting: the source itself is placed,
                        // and a clone is saved in gridCopies. On redo, restoreControls reads top,
                        // left and spans from that clone. Grids are not added to the selection.
                        panel.addControlExpandingGrid(panel.getModel().lastRow + topOffsets[pasteIndex], panel.getModel().lastColumn + leftOffsets[pasteIndex], source.getRowSpan(), source.getColumnSpan(), source);
                        pasted.add(source);
                        gridCopies.add(source.cloneControl());
                     }
                  }

                  // The index advances even for skipped labels, so it stays in line with the
                  // offset arrays built in clipboard order.
                  ++pasteIndex;
               }

               // When the clipboard is marked changed, its slot is emptied, so the next fresh
               // doCmd returns false until something new is copied.
               if (clipboard.changed) {
                  SlotHolder.INSTANCE.setSlot(1, (Object)null);
               }

               // The entry is keyed by the panel's default key, which restoreControls uses to find
               // the panel again through the form's panel container.
               this.history.add(new NamedSetHolder(panel.getDefaultKey(), pasted, gridCopies));
               ++this.cursor;
               panel.refreshLayout();
               panel.refreshControls();
               return true;
            }
         } else {
            return false;
         }
      } else {
         this.restoreControls(false);
         ++this.cursor;
         return true;
      }
   }

   /**
    * Steps cursor back before restoring, so it addresses the entry last done. It may only follow a
    * successful doCmd; at cursor 0 the history lookup would throw.
    */
   @Override
   public final boolean undoCmd() {
      --this.cursor;
      this.restoreControls(true);
      return true;
   }

   // undo removes the pasted controls again, redo puts them back
   private boolean restoreControls(boolean undo) {
      NamedSetHolder entry;
      String panelKey = (entry = (NamedSetHolder)this.history.get(this.cursor)).name;
      IBillFormPanel panel;
      BillFormLitePane pane = (BillFormLitePane)(panel = this.form.getPanelContainer().getPanel(panelKey));
      IControlMgr controlMgr;
      BaseBillFormSelectionModel selection;
      (selection = (controlMgr = pane.getControlMgr()).getSelectionModel()).clear();
      LinkedHashSet controls = entry.values;
      ArrayList gridCopies = entry.items;
      Iterator controlIterator = controls.iterator();
      Iterator gridIterator = gridCopies.iterator();

      while(controlIterator.hasNext()) {
         IBillFormControl control = (IBillFormControl)controlIterator.next();
         if (undo) {
            pane.removeControl(control);
         } else {
            if (!control.isGrid()) {
               pane.addControl(control.getTop(), control.getLeft(), control.getRowSpan(), control.getColumnSpan(), control);
            } else {
               // gridIterator advances only for grid controls. Because the LinkedHashSet keeps
               // insertion order, the nth grid in the set pairs with the nth clone in gridCopies.
               IBillFormControl gridCopy = (IBillFormControl)gridIterator.next();
               pane.addControl(gridCopy.getTop(), gridCopy.getLeft(), gridCopy.getRowSpan(), gridCopy.getColumnSpan(), control);
            }

            selection.addControl(control);
         }
      }

      selection.setPanel(panel);
      this.form.repaint();
      return true;
   }
}
