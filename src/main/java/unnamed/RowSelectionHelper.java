package unnamed;

class RowSelectionHelper {
   final BillFormGridMouseListener host;

   // When an item is deselected and no other item remains selected, it is selected again.
   public void selectRow(int index, boolean selected) {
      // Only a deselection can leave the menu with nothing selected.
      if (!selected) {
         boolean noneSelected = true;

         for(int i = 0; i < this.host.columnMenu.getItemCount(); ++i) {
            if (this.host.columnMenu.isItemChecked(i)) {
               noneSelected = false;
               break;
            }
         }

         if (noneSelected) {
            // selected is always false here, so the item at index is selected again.
            this.host.columnMenu.setItemChecked(index, !selected);
         }
      }

   }

   RowSelectionHelper(BillFormGridMouseListener host) {
      this.host = host;
   }
}
