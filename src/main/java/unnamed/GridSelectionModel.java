/*
 * Adapts a grid's focus cell to Swing's ListSelectionModel, reporting its row or its column as the
 * minimum and lead index, depending on the axis chosen at construction. Every mutator is empty and
 * no listener is stored, so the model never fires events. Max and anchor are fixed at 0, the
 * selection is never reported empty, and no index reports as selected.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.GridSelectDelegate;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public final class GridSelectionModel implements ListSelectionModel {
   private GridSelectDelegate gridDelegate = null;
   // 0 selects by row, anything else by column
   private int selectionAxis = 0;

   /**
    * With focus at row 3, column 7, axis 0 reports 3 and any other axis reports 7.
    */
   public GridSelectionModel(GridSelectDelegate delegate, int axis) {
      this.gridDelegate = delegate;
      this.selectionAxis = axis;
   }

   public final void setSelectionInterval(int index0, int index1) {
   }

   public final void addSelectionInterval(int index0, int index1) {
   }

   public final void removeSelectionInterval(int index0, int index1) {
   }

   /**
    * Reads the delegate's focus cell on each call, so the value follows the grid without events;
    * it always equals the lead index.
    */
   public final int getMinSelectionIndex() {
      return this.selectionAxis == 0 ? this.gridDelegate.getFocusCell().rowIndex : this.gridDelegate.getFocusCell().columnIndex;
   }

   public final int getMaxSelectionIndex() {
      return 0;
   }

   public final int getAnchorSelectionIndex() {
      return 0;
   }

   public final int getLeadSelectionIndex() {
      return this.selectionAxis == 0 ? this.gridDelegate.getFocusCell().rowIndex : this.gridDelegate.getFocusCell().columnIndex;
   }

   public final void clearSelection() {
   }

   public final boolean isSelectedIndex(int index) {
      return false;
   }

   /**
    * Always false, even though isSelectedIndex reports false for every index.
    */
   public final boolean isSelectionEmpty() {
      return false;
   }

   public final void addListSelectionListener(ListSelectionListener listener) {
   }

   public final void removeListSelectionListener(ListSelectionListener listener) {
   }

   public final void setSelectionMode(int mode) {
   }

   public final int getSelectionMode() {
      // 0 is ListSelectionModel.SINGLE_SELECTION, and setSelectionMode cannot change it.
      return 0;
   }

   public final void setAnchorSelectionIndex(int index) {
   }

   public final void setLeadSelectionIndex(int index) {
   }

   public final void insertIndexInterval(int index, int length, boolean before) {
   }

   public final void removeIndexInterval(int index0, int index1) {
   }

   public final void setValueIsAdjusting(boolean adjusting) {
   }

   public final boolean getValueIsAdjusting() {
      return false;
   }
}
