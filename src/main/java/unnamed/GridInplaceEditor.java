/*
 * Adapts a ControlGrid2 to the IInplaceComponent contract by offering that control's grid as both
 * host and focus component. Most callbacks do nothing, and the data getters report no unit data
 * and no grid use. newInstance has to run before toComponent or toFocusComponent, because it is
 * the only place hostGrid is filled from controlGrid.grid.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;

import javax.swing.JComponent;

public final class GridInplaceEditor implements IInplaceComponent {

   private ControlGrid2 controlGrid;
   private BillFormGrid2 hostGrid;
   /**
    * Starts false and becomes true on the first stopEditing call; nothing in this class sets it
    * back to false.
    */
   private boolean editingStopped;

   @Override
   public void newInstance(String key, JComponent component, IRendererContext context, IUnitFocusListener listener, boolean forGrid) {
      // The grid is read only at this moment, so a later change to controlGrid.grid is not picked
      // up.
      this.hostGrid = this.controlGrid.grid;
   }

   @Override
   public void prepare(IRendererContext context, IUnitData data, IUnitListener listener, boolean forGrid) {
   }

   @Override
   public void pushData(IUnitData data) {
   }

   @Override
   public boolean notifyDataChanged() {
      return false;
   }

   @Override
   public boolean isEditingStopped() {
      return this.editingStopped;
   }

   @Override
   public IUnitData getUnitData() {
      return null;
   }

   @Override
   public boolean isForGrid() {
      return false;
   }

   @Override
   public void setData(Object data) {
   }

   @Override
   public void popupDropDown() {
   }

   @Override
   public void selectAll() {
   }

   @Override
   public void release() {
   }

   @Override
   public IHostComponent toComponent() {
      return this.hostGrid;
   }

   @Override
   public IHostComponent toFocusComponent() {
      // Throws NullPointerException if newInstance has not run yet, because hostGrid is still
      // null.
      return this.hostGrid.getInnerGrid();
   }

   @Override
   public void stopEditing(boolean flag, Object value) {
      this.editingStopped = true;
   }

   public GridInplaceEditor(ControlGrid2 controlGrid) {
      this.controlGrid = controlGrid;
      this.editingStopped = false;
   }
}
