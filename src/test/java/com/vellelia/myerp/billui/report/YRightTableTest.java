package com.vellelia.myerp.billui.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billform.prop.IPropertyTableListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import unnamed.PropertyCellPanel;

/**
 * The report designer's property panel: a value typed into a cell's row and left by selecting
 * another report cell (ReportDesignReport.refreshPropertyTable) reaches the cell it was typed for.
 */
class YRightTableTest {

    @Test
    void aPendingEditGoesToThePreviouslySelectedCell() {
        YRightTable right = new YRightTable();
        List<String> got = new ArrayList<String>();
        right.addPropListener(new IPropertyTableListener() {
            public void cellchanged(JTable table, String key, Object newValue) {
                got.add(key + "=" + newValue);
            }
            public Object doAction(String key, JTable table, Object value) {
                return null;
            }
            public String getCurrentBillkey() {
                return null;
            }
            public Object getMetaFieldCollection() {
                return null;
            }
        });
        int row = 0;
        while (!"cellValue".equals(right.getRowKey(row))) {
            row++;
        }
        right.editCellAt(row, 1);
        ((PropertyCellPanel) right.getEditorComponent()).textField.setText("Total");
        right.setElementToTable(new SelectObject());
        assertEquals(List.of("cellValue=Total"), got);
    }
}
