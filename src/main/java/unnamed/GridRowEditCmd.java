/*
 * Undoable command that adds or deletes one row of a designer grid listing expression formulas
 * (type 0), statuses (type 1) or error descriptions (type 2). The constructor prepares the row
 * object up front: a copy of the selected row, a new default, or the existing row's object when
 * deleting. doCmd and undoCmd then insert or remove that same object. After each step the
 * callback's key map is updated to match, and the callback is asked to refresh the type.
 */
package unnamed;

import com.vellelia.myerp.billdesign.opt.IGridCmdCallback;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaErrDescription;
import com.vellelia.myerp.billmeta.BillMetaErrNode;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.common.StringUtil;

import java.util.HashMap;

import javax.swing.JOptionPane;

public final class GridRowEditCmd implements IBaseCmd {
    private BillFormGrid2 grid = null;
    /**
     * Kind of row, 0, 1 or 2; it picks the branch in every switch and which key map the callback
     * returns.
     */
    private int type = -1;
    /**
     * Grid row holding the object: set by insertRow when adding, given by the caller when
     * deleting.
     */
    private int row = -1;
    private boolean addMode = true;
    /**
     * The row object, kept across do and undo so the same instance is reinserted each time.
     */
    private Object data = null;
    private IGridCmdCallback callback = null;

    public GridRowEditCmd(BillFormGrid2 grid, int type, int row, boolean addMode, boolean copy, IGridCmdCallback callback) {
       this.grid = grid;
       this.type = type;
       this.row = row;
       this.addMode = addMode;
       this.callback = callback;
       if (addMode) {
          // Copy mode deep-clones the selected row's object and gives it a fresh key. Type 2 has
          // no copy case, so data stays null and a new default is created below.
          if (copy) {
             Object selectedData = this.grid.getExtendedData(this.grid.getSelectedRow(), 0);
             KeyPairObject copied = null;
             switch(this.type) {
             case 0:
                 BillMetaExpFormula formula;
                 (formula = (BillMetaExpFormula)((BillMetaExpFormula)selectedData).deepClone()).Key = this.generateKey(formula.Key);
                 copied = formula;
                 break;
             case 1:
                 BillMetaStatus status;
                 (status = (BillMetaStatus)((BillMetaStatus)selectedData).deepClone()).Key = this.generateKey(status.Key);
                 copied = status;
             }

             this.data = copied;
          }

          // Reached after a plain add and after a copy that produced nothing; formulas and
          // statuses get a default key made unique by generateKey.
          if (this.data == null) {
             XMLPropertyBagObject created = null;
             BillMetaExpFormula formula;
             BillMetaStatus status;
             switch(this.type) {
             case 0:
                 (formula = new BillMetaExpFormula()).Key = this.generateKey("NewExpFormula");
                 created = formula;
                 break;
             case 1:
                 (status = new BillMetaStatus()).Key = this.generateKey("NewStatusKey");
                 created = status;
                 break;
             case 2:
                 created = new BillMetaErrDescription();
             }

             this.data = created;
          }
       } else {
          // Delete mode keeps the existing object so undo can put it back.
          this.data = this.grid.getExtendedData(row, 0);
       }

    }

    public final boolean doCmd() {
       if (this.addMode) {
          // The index returned by insertRow is stored so undo removes exactly this row.
          this.row = this.grid.insertRow(-1, true);
          this.grid.setExtendedData(this.data, this.row, 0);
          this.fillRow();
          this.grid.setSelectedRow(this.row);
          this.grid.ensureVisible(this.row, 0);
       } else {
          // A delete without a valid row does nothing and reports failure.
          if (this.row < 0) {
             return false;
          }

          // Only OK (0) goes on to delete.
          if (JOptionPane.showConfirmDialog(this.grid.toHostComponent(), "请检查此条目是否正被使用！\n是否确定删除?", "提示", JOptionPane.OK_CANCEL_OPTION) != 0) {
             return false;
          }

          this.grid.removeRow(this.row);
       }

       // Adding registers the object's key in the key map, and deleting removes it.
       this.updateKeyMap(this.addMode);
       this.callback.refresh(this.type);
       return true;
    }

    public final boolean undoCmd() {
       if (!this.addMode) {
          // A row deleted from the end now has an index equal to the row count, so -1 is passed
          // instead. For example, deleting row 4 of 5 rows leaves 4 rows, and row 4 is re-added
          // with -1.
          if (this.row == this.grid.getRowCount()) {
             this.row = -1;
          }

          this.row = this.grid.insertRow(this.row, false);
          this.grid.setExtendedData(this.data, this.row, 0);
          this.fillRow();
          this.grid.setSelectedRow(this.row);
          this.grid.ensureVisible(this.row, 0);
       } else {
          this.grid.removeRow(this.row);
       }

       // Inverts the key-map action: undoing an add removes the key, and undoing a delete restores
       // it.
       this.updateKeyMap(!this.addMode);
       this.callback.refresh(this.type);
       return true;
    }

    /**
     * Copies the object's fields into grid columns 1 to 3 (1 to 2 for type 2); column 0 holds the
     * object itself as extended data.
     */
    private void fillRow() {
       BillFormTableModel2 model = this.grid.getModel();
       BillMetaExpFormula formula;
       BillMetaStatus status;
       BillMetaErrNode errNode;
       switch(this.type) {
       case 0:
          formula = (BillMetaExpFormula)this.data;
          model.setValueAt(formula.Key, this.row, 1);
          model.setValueAt(formula.para, this.row, 2);
          model.setValueAt(formula.Formula, this.row, 3);
          break;
       case 1:
          status = (BillMetaStatus)this.data;
          model.setValueAt(status.Key, this.row, 1);
          model.setValueAt(status.Caption, this.row, 2);
          model.setValueAt(status.Value, this.row, 3);
          break;
       case 2:
          errNode = (BillMetaErrNode)this.data;
          model.setValueAt(errNode.Description, this.row, 1);
          model.setValueAt(errNode.Formula, this.row, 2);
       default:
      }
    }

    /**
     * Only types 0 and 1 have keys. Blank or null keys are neither added nor removed, and the map
     * works as a set with null values.
     */
    private void updateKeyMap(boolean add) {
       HashMap keyMap = this.callback.getKeyMap(this.type);
       String key;
       switch(this.type) {
       case 0:
          if (!StringUtil.isBlankOrNull(key = ((BillMetaExpFormula)this.data).Key)) {
             if (add) {
                keyMap.put(key, null);
             } else {
                keyMap.remove(key);
             }
          }
          break;
       case 1:
          if (!StringUtil.isBlankOrNull(key = ((BillMetaStatus)this.data).Key)) {
             if (add) {
                keyMap.put(key, null);
             } else {
                keyMap.remove(key);
             }
          }
       default:
      }
    }

    // appends an increasing number to the base key until it is not yet used
    private String generateKey(String baseKey) {
       int suffix = 0;

       while(true) {
          // Suffix 0 means the bare key. With NewExpFormula and NewExpFormula1 taken, the loop
          // tries both and returns NewExpFormula2.
          String candidate = suffix == 0 ? baseKey : baseKey + suffix;
          if (!this.callback.getKeyMap(this.type).containsKey(candidate)) {
             return candidate;
          }

          ++suffix;
       }
    }
 }
