/*
 * Refills the combo box in grid column 3 of the mapping dialog whenever the value in column 2
 * changes, using the field items the dialog returns for that value.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.IGridDataListener;

import java.util.HashMap;

final class ComboDataListener implements IGridDataListener {
    /** 所属owner */
    private MapRelationDialog owner = null;

    ComboDataListener(MapRelationDialog owner) {
        this.owner = owner;
    }

    public void fireCellDataChanged(int aRow, int aColumn) {
        // Only column 2 triggers a refill; edits in other columns, and a null column-2 value,
        // leave column 3's items as they were.
        if (aColumn == 2) {
            Object obj = owner.feedBackGrid.getCell(aRow, aColumn).getUnitData().getData();
            if (obj != null) {
                HashMap fieldItemsMap = owner.getFieldItems(obj.toString());
                AutoSearchComboBoxType comboBox = (AutoSearchComboBoxType) owner.feedBackGrid.getModel().getColumnType(3);

                comboBox.setEditable(true);
                // The old items are cleared first so that items from an earlier column-2 value do
                // not stay in the list.
                comboBox.items.clear();
                for (java.util.Iterator iterator = fieldItemsMap.entrySet().iterator(); iterator.hasNext();) {
                    java.util.Map.Entry entrySet = (java.util.Map.Entry) iterator.next();
                    // Each map entry becomes one item built from its key, its value and the text
                    // "key,value"; a HashMap gives the entries in no fixed order.
                    comboBox.addItem((String) entrySet.getKey(), (String) entrySet.getValue(), entrySet
                            .getKey()
                            + "," + entrySet.getValue());
                }
            }
        }
    }
}
