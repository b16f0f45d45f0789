/*
 * Focus listener for one control inside a grid: on gain it may end the previous control's edit,
 * runs the grid's initial focus once and makes this control current; on loss it ends the grid edit
 * unless focus stays within the grid.
 */
package unnamed;

import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;

import java.awt.Component;
import java.awt.event.FocusEvent;

public final class GridFocusListener2 implements IUnitFocusListener {
   private IBillFormControl control;
   private NAControlGrid2 grid;

   public GridFocusListener2(NAControlGrid2 grid, IBillFormControl control) {
      this.grid = grid;
      this.control = null;
      this.control = control;
   }

   @Override
   public final void focusGained(FocusEvent event) {
      IBillFormControl current = null;
      if (this.grid.controlMgr != null) {
         current = this.grid.controlMgr.getCurrentControl();
      }

      Component opposite;
      IHostComponent host;
      // The previous control's edit ends only when focus arrives from a non-container host
      // component, this control can take focus, and a different lite control is current.
      if ((opposite = event.getOppositeComponent()) != null && opposite instanceof IHostComponent && this.control.isVisible() && this.control.isFocusable() && current != null && current != this.control && !(host = (IHostComponent)opposite).isContainer() && current.isLiteComponent()) {
         current.endEdit(true, false, null);
      }

      // initFocusMark is cleared whether or not initFocus is called, so the initial focus runs at
      // most once per mark.
      if (this.grid.initFocusMark && !this.grid.grid.isEditing() && event.getComponent() == this.grid.grid.toFocusComponent()) {
         if (opposite != this.grid.grid.toHostComponent() && !this.grid.grid.isPartComposite(opposite)) {
            this.grid.grid.initFocus();
         }

         this.grid.initFocusMark = false;
      }

      if (this.grid.controlMgr != null) {
         this.grid.controlMgr.setCurrentControl(this.control);
      }

   }

   @Override
   public final void focusLost(FocusEvent event) {
      Component opposite = event.getOppositeComponent();
      if (!this.grid.grid.isPartComposite(opposite)) {
         this.grid.grid.gridEndEdit();
      }

   }
}
