/*
 * When the column-choice popup closes, copies each menu item's checked state into the grid model
 * and the grid, then redraws once. Each item's label holds a column index as text, which
 * VariantConvertor.toInt converts to an int.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class ColumnVisibilityPopupListener implements PopupMenuListener {
   private BillFormGridMouseListener owner;

   ColumnVisibilityPopupListener(BillFormGridMouseListener owner) {
      this.owner = owner;
   }

   public final void popupMenuCanceled(PopupMenuEvent event) {
   }

   public final void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
      BillFormTableModel2 model = this.owner.grid.getModel();

      for(int i = 0; i < this.owner.columnMenu.getItemCount(); ++i) {
         int column = VariantConvertor.toInt(this.owner.columnMenu.getItemLabel(i));
         boolean hidden = !this.owner.columnMenu.isItemChecked(i);
         // The model receives the visible state and the grid receives its inverse. For example, an
         // unchecked item labelled "3" marks column 3 not visible in the model and hidden in the
         // grid.
         model.setColumnUserDefVisible(column, !hidden);
         this.owner.grid.handleColumnHide(column, hidden);
      }

      this.owner.grid.redraw();
   }

   public final void popupMenuWillBecomeVisible(PopupMenuEvent event) {
   }
}
