/*
 * On mouse press in the search field, runs a search in the owning find dialog unless the trimmed
 * text is empty. When searchPrevious is not selected, it runs a fresh dictionary query: it clears
 * the result table and id list, queries by code or name with the dialog's where clause, filter and
 * mask, removes duplicate ids, batch-loads them, adds a row for each id that passes matchesMask,
 * and shows the count. Otherwise it hands off to the dialog's search. Any error goes to an error
 * box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedHashSet;

import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

final class SearchFieldMouseListener implements MouseListener
{
    private JTextField searchField;
    private FindNodeDialog owner;

    SearchFieldMouseListener(FindNodeDialog owner, JTextField searchField) {
        this.owner = owner;
        this.searchField = searchField;
    }

    public final void mouseClicked(MouseEvent event) {
    }

    public final void mouseEntered(MouseEvent event) {
    }

    public final void mouseExited(MouseEvent event) {
    }

    public final void mousePressed(MouseEvent event) {
        try {
            if(this.searchField.getText().trim().length() == 0) {
               return;
            }

            FindNodeDialog dialog = this.owner;
            // The trimmed text is stored in searchText before either branch, so both the fresh
            // query and search() use it.
            dialog.searchText.refValue = this.searchField.getText().trim();
            if(!dialog.searchPrevious.isSelected()) {
               dialog = this.owner;
               ((DefaultTableModel)dialog.resultTable.getModel()).setRowCount(0);
               dialog.itemIds.clear();
               String fieldName = "Code";
               // Combo index 1 switches the queried field to Name; every other index, including no
               // selection, queries Code.
               if(dialog.fieldCombo.getSelectedIndex() == 1) {
                  fieldName = "Name";
               }

               dialog.itemIds.addAll(dialog.dictionary.blurQuery(dialog.searchText.getValue(), fieldName, dialog.dictionary.getWhereclause(), dialog.dicFilter, dialog.matchMask.getValue(), true));
               // drop duplicate ids while keeping their order
               LinkedHashSet uniqueIds = new LinkedHashSet();
               uniqueIds.addAll(dialog.itemIds);
               dialog.itemIds.clear();
               dialog.itemIds.addAll(uniqueIds);
               if(dialog.itemIds.size() > 0) {
                  // All unique ids are loaded in one batch before the per-id mask check and row
                  // adding.
                  dialog.dictionary.batchLoading(dialog.itemIds);
                  for(int index = 0; index < dialog.itemIds.size(); ++index) {
                      int itemId = ((Integer)dialog.itemIds.get(index)).intValue();
                      if(dialog.matchesMask(itemId)) {
                          dialog.addResultRow(itemId);
                      }
                  }
               }

               // The label shows the number of unique ids found, which can be larger than the rows
               // added when some ids fail matchesMask.
               dialog.countLabel.setText("" + dialog.itemIds.size());
            } else {
               this.owner.search();
            }
        } catch(Throwable e) {
            App.showErrorBox(e);
        }

    }

    public final void mouseReleased(MouseEvent event) {
    }
}
