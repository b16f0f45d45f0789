package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Lists the items of the chosen dictionary, depth-first from the root (0), as initial value
 * choices. A dictionary that cannot be opened leaves the list empty.
 */
final class InitTableListener implements ActionListener {
   private AttributeEditDialog dialog;

   InitTableListener(AttributeEditDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.dialog.initFieldCombo.removeAllItems();
      BillMetaTable table = (BillMetaTable) this.dialog.initTableCombo.getSelectedItem();
      if (table == null) {
         return;
      }
      try {
         IDictionary dictionary = BKDictionarys.INSTANCE.getDictionaryInstance(App.getGlobalEnv(), table.Key);
         this.dialog.addDictionaryItems(dictionary, 0);
      } catch (Throwable ex) {
         ex.printStackTrace();
      }
   }
}
