/*
 * Undoable command that moves the selected controls of a bill form, together with any unselected
 * buddy controls, to the lite pane under a drag point, keeping their offsets from the current
 * control. The first doCmd performs the move and records a history entry holding the source panel
 * name, the moved controls and clones taken before the move. The first undoCmd records the
 * controls' positions after the move as a second entry and replays the first. Later redo and undo
 * calls only move stepIndex and replay the entry it points to, so history never grows beyond two
 * entries.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

public final class MoveControlsCmd implements IBaseCmd {
   private BillForm billForm = null;
   private String panelKey = null;
   private Point dragPoint = null;
   /**
    * Counts the steps currently applied: 1 after a move or redo, 0 after an undo.
    */
   private int stepIndex = 0;
   /**
    * Each entry pairs a panel name with the controls and with snapshots in matching order;
    * replayStep puts the controls back into that panel at the snapshot positions.
    */
   private ArrayList history = new ArrayList();

   public MoveControlsCmd(BillForm panel, String panelKey, Point dragPoint) {
      this.billForm = panel;
      this.panelKey = panelKey;
      this.dragPoint = dragPoint;
   }

   @Override
   public final boolean doCmd() {
      PanelContainer pc = this.billForm.getPanelContainer();
      IBillFormPanel info = pc.getPanel(this.panelKey);
      BillFormPanel lfp = (BillFormPanel)info.panel();
      int nextStep = this.stepIndex;
      // A new move is made only when no replayable entry lies ahead, which happens on the very
      // first call.
      if (nextStep == this.history.size()) {
         Point point = this.dragPoint;
         int sx = (int)point.getX();
         int sy = (int)point.getY();
         IBillFormPanel tmp = this.billForm.hitTestPanel(sx, sy);
         // Only panel type 0 is accepted as a drop target; for any other type the command returns
         // false and changes nothing.
         if (tmp.getPanelType() != 0) {
            return false;
         }

         BillFormLitePane targetLfp = (BillFormLitePane)tmp;
         // The drag point is in bill form coordinates and is converted to the target pane's
         // coordinates before the grid lookup.
         Point p = SwingUtilities.convertPoint(this.billForm.toComponent(), point, targetLfp.toComponent());
         int dx = (int)p.getX();
         int dy = (int)p.getY();
         IControlMgr cm = targetLfp.getControlMgr();
         BaseBillFormSelectionModel cs = cm.getSelectionModel();
         LinkedList toMove = new LinkedList();

         Iterator iterator;
         for(iterator = cs.iterator(); iterator.hasNext(); ) {
            IBillFormControl control = (IBillFormControl)iterator.next();
            toMove.add(control);
            IBillFormControl buddyControl = control.getBuddyControl();
            // A buddy that is selected already comes from the selection iterator, so it is added
            // only when unselected; this keeps it from being moved twice.
            if (buddyControl != null && !buddyControl.isSelected()) {
               toMove.add(buddyControl);
            }
         }

         int idx = 0;
         int[] leftOffsets = new int[toMove.size()];
         int[] topOffsets = new int[toMove.size()];
         IBillFormControl control = cm.getCurrentControl();
         String srcPanelKey = control.getOwnerPanel().getPanelName();
         iterator = toMove.iterator();

         while(iterator.hasNext()) {
            IBillFormControl littleControl = (IBillFormControl)iterator.next();
            // Offsets are measured from the current control. For example, a control at left 5 with
            // the current control at left 3 gets offset 2, so a drop on column 10 places it at
            // column 12.
            leftOffsets[idx] = littleControl.getLeft() - control.getLeft();
            topOffsets[idx] = littleControl.getTop() - control.getTop();
            ++idx;
         }

         // findColumn and findRow turn the pixel position into the grid column and row where the
         // current control will land.
         int ml = targetLfp.getModel().findColumn(dx);
         int mt = targetLfp.getModel().findRow(dy);
         idx = 0;
         iterator = toMove.iterator();
         LinkedHashSet moved = new LinkedHashSet();
         ArrayList snapshots = new ArrayList();

         while(iterator.hasNext()) {
            IBillFormControl littleControl = (IBillFormControl)iterator.next();
            moved.add(littleControl);
            // The clone is taken before removal, so the snapshot keeps the position held before
            // the move, which the first undo restores.
            snapshots.add(littleControl.cloneControl());
            lfp.removeControl(littleControl);
            targetLfp.addControl(mt + topOffsets[idx], ml + leftOffsets[idx], littleControl.getRowSpan(), littleControl.getColumnSpan(), littleControl);
            ++idx;
         }

         // Both panes are refreshed, because one lost controls and the other gained them.
         lfp.onFocusLost();
         lfp.reset2();
         targetLfp.onFocusLost();
         targetLfp.reset2();
         cs.setPanel(tmp);
         this.history.add(new NamedSetHolder(srcPanelKey, moved, snapshots));
         ++this.stepIndex;
         return true;
      } else {
         ++this.stepIndex;
         return this.replayStep();
      }
   }

   @Override
   public final boolean undoCmd() {
      int nextStep = this.stepIndex;
      if (nextStep == this.history.size()) {
         // Runs only on the first undo after a fresh move. It snapshots each control where it now
         // sits, and the panel it now belongs to, so that a later redo can move it back there.
         Iterator iterator = ((NamedSetHolder)this.history.get(nextStep - 1)).values.iterator();
         LinkedHashSet controls = new LinkedHashSet();
         ArrayList snapshots = new ArrayList();
         String srcPanelKey = null;

         while(iterator.hasNext()) {
            IBillFormControl control = (IBillFormControl)iterator.next();
            controls.add(control);
            snapshots.add(control.cloneControl());
            srcPanelKey = control.getOwnerPanel().getPanelName();
         }

         this.history.add(new NamedSetHolder(srcPanelKey, controls, snapshots));
      }

      --this.stepIndex;
      return this.replayStep();
   }

   /**
    * Applies the entry at stepIndex. It removes every control from the panel that owns the first
    * control, resets each control's position from its snapshot and adds it to the panel named by
    * the entry. The two iterators advance together because the controls and snapshots were added
    * in the same order.
    */
   private boolean replayStep() {
      int currentStep = this.stepIndex;
      NamedSetHolder entry = (NamedSetHolder)this.history.get(currentStep);
      String panelKey = entry.name;
      PanelContainer pc = this.billForm.getPanelContainer();
      IBillFormPanel info = pc.getPanel(panelKey);
      BillFormLitePane lfp = (BillFormLitePane)info;
      Iterator controlIter = entry.values.iterator();
      Iterator snapshotIter = entry.items.iterator();
      IBillFormPanel srcPanel = null;
      BillFormLitePane srcLfp = null;

      while(controlIter.hasNext()) {
         IBillFormControl control = (IBillFormControl)controlIter.next();
         IBillFormControl boundary = (IBillFormControl)snapshotIter.next();
         if (srcPanel == null) {
            srcPanel = control.getOwnerPanel();
            srcLfp = (BillFormLitePane)srcPanel;
         }

         srcLfp.removeControl(control);
         control.setPosition(boundary.getTop(), boundary.getLeft(), boundary.getRowSpan(), boundary.getColumnSpan());
         lfp.addControl(boundary.getTop(), boundary.getLeft(), boundary.getRowSpan(), boundary.getColumnSpan(), control);
      }

      IControlMgr cm = lfp.getControlMgr();
      BaseBillFormSelectionModel cs = cm.getSelectionModel();
      // The whole form is revalidated and repainted, because both the source and target panes
      // changed.
      this.billForm.revalidate();
      this.billForm.repaint();
      cs.setPanel(info);
      return true;
   }
}
