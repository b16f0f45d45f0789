/*
 * Swing table UI for the bill form grid. It hands all painting to the grid's internalPaint and,
 * when enabled, installs the grid's own mouse listener in place of the default one.
 */
package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.common.DebugUtil;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;

import unnamed.BillFormGridMouseListener;
import unnamed.GridSelectionState;

public class BillFormTableUI extends BasicTableUI {
    private JBillFormGrid grid = null;
    private GridSelectionState gridApi = null;
    private boolean customMouseEnabled = true;

    public BillFormTableUI(JBillFormGrid grid, GridSelectionState gridApi, boolean customMouseEnabled) {
        this.grid = grid;
        this.gridApi = gridApi;
        this.customMouseEnabled = customMouseEnabled;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // Any error while painting is logged and swallowed, so it does not propagate out of the
        // Swing paint call.
        try {
            this.grid.internalPaint(g);
        } catch (Throwable e) {
            DebugUtil.error(e);
        }
    }

    @Override
    protected MouseInputListener createMouseInputListener() {
        if (this.customMouseEnabled) {
            return new BillFormGridMouseListener(this, this.grid, this.gridApi);
        }
        return super.createMouseInputListener();
    }

    /**
     * Static access to the protected table field; all three accessors return the same table.
     */
    public static JTable getTable(BillFormTableUI ui) {
        return ui.table;
    }

    public static JTable getTableForUI(BillFormTableUI ui) {
        return ui.table;
    }

    public static JTable getTableForPaint(BillFormTableUI ui) {
        return ui.table;
    }
}
