/*
 * Undoable command that inserts or deletes one row of a meta-definition grid, where type picks the
 * entry kind: 0 expression formula, 1 status, 2 UI option group. The constructor fixes the row's
 * data object up front: a keyed copy or a fresh entry for an insert, or the row's existing
 * extended data for a delete. doCmd and undoCmd mirror each other, placing or removing the row,
 * storing the object in column 0 and its fields via fillRow, updating the callback's key map and
 * asking the callback to refresh that type.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaUIOptGroup;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;
import com.vellelia.myerp.uicontroldesign.opt.IGridCmdCallback;

import java.util.HashMap;

import javax.swing.JOptionPane;

public final class GridRowCommand implements IBaseCmd
{
    private BillFormGrid2 grid = null;
    /**
     * Entry kind: 0, 1 or 2; any other value matches no switch case, so an insert then carries
     * null data.
     */
    private int type = -1;
    /**
     * Target row; for inserts it is replaced by the index insertRow returns, so undo and redo
     * address the same row.
     */
    private int row = -1;
    /**
     * True for an insert command, false for a delete; it decides whether doCmd or undoCmd adds the
     * row and its key.
     */
    private boolean insert = true;
    private Object data = null;
    private IGridCmdCallback callback = null;
    
    public GridRowCommand(final BillFormGrid2 grid, final int type, final int rowIndex, final boolean insert, final boolean copySelected, final IGridCmdCallback callback) {
        this.grid = null;
        this.type = -1;
        this.row = -1;
        this.insert = true;
        this.data = null;
        this.callback = null;
        this.grid = grid;
        this.type = type;
        this.row = rowIndex;
        this.insert = insert;
        this.callback = callback;
        if (insert) {
            // Copy mode clones the grid's currently selected row, not rowIndex, and gives the
            // clone a fresh key so it cannot clash with the original.
            if (copySelected) {
                KeyPairObject data = null;
                final Object extendedData = this.grid.getExtendedData(this.grid.getSelectedRow(), 0);
                switch (this.type) {
                    case 1: {
                        // The selected row's column-0 data must be of the class matching type, or
                        // this cast throws ClassCastException.
                        final BillMetaStatus billMetaStatus = (BillMetaStatus) ((BillMetaStatus)extendedData).deepClone();
                        billMetaStatus.Key = this.uniqueKey(billMetaStatus.Key);
                        data = billMetaStatus;
                        break;
                    }
                    case 0: {
                        final BillMetaExpFormula billMetaExpFormula = (BillMetaExpFormula) ((BillMetaExpFormula)extendedData).deepClone();
                        billMetaExpFormula.Key = this.uniqueKey(billMetaExpFormula.Key);
                        data = billMetaExpFormula;
                        break;
                    }
                    case 2: {
                        final BillMetaUIOptGroup billMetaUIOptGroup = (BillMetaUIOptGroup) ((BillMetaUIOptGroup)extendedData).deepClone();
                        billMetaUIOptGroup.setKey(this.uniqueKey(billMetaUIOptGroup.getKey()));
                        data = billMetaUIOptGroup;
                        break;
                    }
                }
                this.data = data;
            }
            // Also reached when copy mode matched no type, so a default entry is built whose base
            // key gets a numeric suffix if already taken.
            if (this.data == null) {
                KeyPairObject data = null;
                switch (this.type) {
                    case 1: {
                        final BillMetaStatus billMetaStatus;
                        (billMetaStatus = new BillMetaStatus()).Key = this.uniqueKey("NewStatusKey");
                        data = billMetaStatus;
                        break;
                    }
                    case 0: {
                        final BillMetaExpFormula billMetaExpFormula;
                        (billMetaExpFormula = new BillMetaExpFormula()).Key = this.uniqueKey("NewExpFormula");
                        data = billMetaExpFormula;
                        break;
                    }
                    case 2: {
                        final BillMetaUIOptGroup billMetaUIOptGroup;
                        (billMetaUIOptGroup = new BillMetaUIOptGroup()).setKey(this.uniqueKey("NewUIOptGroupKey"));
                        data = billMetaUIOptGroup;
                        break;
                    }
                }
                this.data = data;
            }
        }
        else {
            // A delete keeps the row's data so undoCmd can put the same object back.
            this.data = grid.getExtendedData(rowIndex, 0);
        }
    }
    
    @Override
    public final boolean doCmd() {
        if (this.insert) {
            // The index insertRow returns is stored in row, so a later undo removes exactly this
            // row.
            this.row = this.grid.insertRow(-1, true);
            // The entry object lives as extended data in column 0; fillRow then copies its fields
            // into the visible columns.
            this.grid.setExtendedData(this.data, this.row, 0);
            this.fillRow();
            this.grid.setSelectedRow(this.row);
            this.grid.ensureVisible(this.row, 0);
        }
        else {
            // A delete built with a negative row index does nothing and reports failure.
            if (this.row < 0) {
                return false;
            }
            // The user must confirm; any answer other than OK (0) cancels and returns false,
            // leaving the grid and key map untouched.
            if (JOptionPane.showConfirmDialog(this.grid.toHostComponent(), "\u8bf7\u68c0\u67e5\u6b64\u6761\u76ee\u662f\u5426\u6b63\u88ab\u4f7f\u7528\uff01\n\u662f\u5426\u786e\u5b9a\u5220\u9664?", "\u63d0\u793a", JOptionPane.OK_CANCEL_OPTION) != 0) {
                return false;
            }
            this.grid.removeRow(this.row);
        }
        // Inserting adds the key and deleting removes it, so later uniqueKey calls see the keys
        // currently in the grid.
        this.updateKeyMap(this.insert);
        // The callback must be non-null, since both the key map and the refresh go through it.
        this.callback.refresh(this.type);
        return true;
    }
    
    @Override
    public final boolean undoCmd() {
        if (!this.insert) {
            // If the deleted row was the last one, its index now equals the row count, so it
            // becomes -1 before insertRow; e.g. after deleting row 4 of 5, four rows remain and
            // row 4 is turned into -1.
            if (this.row == this.grid.getRowCount()) {
                this.row = -1;
            }
            // The restored row's index replaces row, so redoing the delete removes the restored
            // row.
            this.row = this.grid.insertRow(this.row, false);
            this.grid.setExtendedData(this.data, this.row, 0);
            this.fillRow();
            this.grid.setSelectedRow(this.row);
            this.grid.ensureVisible(this.row, 0);
        }
        else {
            this.grid.removeRow(this.row);
        }
        // Passing !insert adds the key back when undoing a delete and removes it when undoing an
        // insert.
        this.updateKeyMap(!this.insert);
        this.callback.refresh(this.type);
        return true;
    }
    
    private void fillRow() {
        // Types 0 and 1 fill columns 1 to 3; type 2 fills only columns 1 and 2, with the option
        // keys joined by semicolons, e.g. keys A and B show as A;B.
        final BillFormTableModel2 model = this.grid.getModel();
        switch (this.type) {
            case 1: {
                final BillMetaStatus billMetaStatus = (BillMetaStatus)this.data;
                model.setValueAt(billMetaStatus.Key, this.row, 1);
                model.setValueAt(billMetaStatus.Caption, this.row, 2);
                model.setValueAt(billMetaStatus.Value, this.row, 3);
                return;
            }
            case 0: {
                final BillMetaExpFormula billMetaExpFormula = (BillMetaExpFormula)this.data;
                model.setValueAt(billMetaExpFormula.Key, this.row, 1);
                model.setValueAt(billMetaExpFormula.para, this.row, 2);
                model.setValueAt(billMetaExpFormula.Formula, this.row, 3);
                return;
            }
            case 2: {
                final BillMetaUIOptGroup billMetaUIOptGroup = (BillMetaUIOptGroup)this.data;
                model.setValueAt(billMetaUIOptGroup.getKey(), this.row, 1);
                model.setValueAt(StringUtil.join(billMetaUIOptGroup.getUIOptKeys(), ";"), this.row, 2);
                break;
            }
        }
    }
    
    private void updateKeyMap(final boolean add) {
        // Keys are stored with null values, so the map serves as a set; blank or null keys are
        // neither added nor removed.
        final HashMap keyMap = this.callback.getKeyMap(this.type);
        switch (this.type) {
            case 1: {
                final String key;
                if (!StringUtil.isBlankOrNull(key = ((BillMetaStatus)this.data).Key)) {
                    if (add) {
                        keyMap.put(key, null);
                        return;
                    }
                    keyMap.remove(key);
                    return;
                }
                break;
            }
            case 0: {
                final String key;
                if (!StringUtil.isBlankOrNull(key = ((BillMetaExpFormula)this.data).Key)) {
                    if (add) {
                        keyMap.put(key, null);
                        return;
                    }
                    keyMap.remove(key);
                    return;
                }
                break;
            }
            case 2: {
                final String key;
                if (!StringUtil.isBlankOrNull(key = ((BillMetaUIOptGroup)this.data).getKey())) {
                    if (add) {
                        keyMap.put(key, null);
                        return;
                    }
                    keyMap.remove(key);
                    return;
                }
                break;
            }
        }
    }
    
    // Appends an increasing number to the base key until it is not yet in the key map
    private String uniqueKey(final String baseKey) {
        // Suffix 0 tries the base key unchanged, then 1, 2 and so on; e.g. with NewStatusKey and
        // NewStatusKey1 taken, the loop returns NewStatusKey2.
        int suffix = 0;
        String candidate;
        do {
            String key;
            if (suffix == 0) {
                key = baseKey;
            }
            else {
                key = String.valueOf(baseKey) + suffix;
            }
            candidate = key;
            ++suffix;
        } while (this.callback.getKeyMap(this.type).containsKey(candidate));
        return candidate;
    }
}
