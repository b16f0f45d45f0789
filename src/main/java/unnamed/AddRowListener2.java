/*
 * Action listener that asks the owning SortFieldDialog to create a new row, then redraws its grid
 * so the row appears.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddRowListener2 implements ActionListener {
   private SortFieldDialog owner;

   AddRowListener2(SortFieldDialog dialog) {
      super();
      this.owner = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.owner.createNewRow();
      SortFieldDialog dialog = this.owner;
      dialog.grid.redraw();
   }
}
