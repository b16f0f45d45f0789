/*
 * Action listener that closes the owning SortFieldDialog by disposing it, leaving its fieldKeys
 * untouched.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener10 implements ActionListener {
   private SortFieldDialog owner;

   CancelListener10(SortFieldDialog dialog) {
      super();
      this.owner = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      SortFieldDialog dialog = this.owner;
      dialog.dispose();
   }
}
